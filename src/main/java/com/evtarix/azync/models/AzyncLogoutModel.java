/*
 * Carries the authentication for a logout request and checks it: validate runs the shared null and
 * authentication checks first, and only an empty result from them lets it demand an access token
 * of exactly 30 characters.
 */
package com.evtarix.azync.models;

import java.util.Map;

public class AzyncLogoutModel {

	private String requestTag = this.getClass().getName();

	public String getRequestTag() {
		return this.requestTag;
	}

	public void setRequestTag(String requestTag) {
		this.requestTag = requestTag;
	}

	public String toString() {
		String retval = "";
		retval = "LogoutModel []";
		return retval;
	}
	
	private AzyncAuthentication authentication;
	
	public AzyncAuthentication getAuthentication() {
		return authentication;
	}

	public void setAuthentication(AzyncAuthentication authentication) {
		this.authentication = authentication;
	}
	
	public Map<String,Object> validate(){
		Map<String,Object> errors = AzyncAuthentication.isAuthenticationNull(this.authentication);
		if(errors.size()==0){
			errors = this.authentication.validateAuthentication();
			if(errors.size()==0){
				if(this.authentication.getAccessToken() == null) errors.put("access_token", "Access Token is required");
				// The size test stops here when the token was null, so length() never runs on
				// null; a 29-character token gets the invalid error instead.
				if(errors.size()==0 && this.authentication.getAccessToken().length() != 30) errors.put("access_token", "Access Token is invalid (Length: 30)");
			}
		}
		return errors;
	}
}
