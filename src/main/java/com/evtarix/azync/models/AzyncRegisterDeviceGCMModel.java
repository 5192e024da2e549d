/*
 * Carries a device registration ID, sent under the JSON key reg_id, together with the
 * authentication needed to register it. validate checks the authentication first and then requires
 * the ID.
 */
package com.evtarix.azync.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class AzyncRegisterDeviceGCMModel {

	private String requestTag = this.getClass().getName();

	public String getRequestTag() {
		return this.requestTag;
	}

	public void setRequestTag(String requestTag) {
		this.requestTag = requestTag;
	}

	@SerializedName("reg_id")
	@Expose
	String registrationId;

	public String getRegistrationId() {
		return registrationId;
	}

	public void setRegistrationId(String registrationId) {
		this.registrationId = registrationId;
	}

	@Override
	public String toString() {
		String retval = "";
		// Prints the registration ID's value, so logging this object writes the ID out.
		retval = "AzyncRegisterDeviceGCMModel [registrationId=" + registrationId
				+ "]";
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
		// Reached only when the authentication stage reported nothing, so a missing ID is never
		// reported together with an authentication error.
		if(errors.size()==0){
			if(this.getRegistrationId() == null) errors.put("reg_id", "Registration id is required");
		}}
		return errors;
	}
}
