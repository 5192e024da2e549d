/*
 * Carries the authentication for a token refresh, along with an untyped parameters object and a
 * ResponseModel held as nextRequest. validate runs the null and authentication checks and then
 * requires a refresh token of exactly 30 characters.
 */
package com.evtarix.azync.models;

import com.evtarix.azync.constants.ResponseModel;

import java.util.Map;

public class AzyncRefreshTokenModel {

	private String requestTag = this.getClass().getName();

	public String getRequestTag() {
		return this.requestTag;
	}

	public void setRequestTag(String requestTag) {
		this.requestTag = requestTag;
	}

	/**
	 * Neither this nor parameters carries Gson annotations; both are plain values set and read
	 * back through the accessors.
	 */
	ResponseModel nextRequest;
	public ResponseModel getNextRequest() {
		return nextRequest;
	}

	public void setNextRequest(ResponseModel nextRequest) {
		this.nextRequest = nextRequest;
	}
	
	Object parameters;
	public Object getParameters() {
		return parameters;
	}

	public void setParameters(Object parameters) {
		this.parameters = parameters;
	}

	@Override
	public String toString() {
		String retval = "";
		retval = "RefreshTokenModel []";
		return retval;
	}
	
	AzyncAuthentication authentication;
	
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
			if(this.authentication.getRefreshToken() == null) errors.put("refresh_token", "Refresh Token is required");
			// The leading size test skips the length check once a null token has added an error,
			// which avoids a NullPointerException; a 31-character token fails as invalid.
			if(errors.size()==0 && this.authentication.getRefreshToken().length() != 30) errors.put("refresh_token", "Refresh Token is invalid (Length: 30)");
		}}
		return errors;
	}
}
