/*
 * Carries a user key and secret for posting Fitbit credentials, plus the authentication that must
 * pass first. validate stops at the first stage that reports anything, and only then checks that
 * both key and secret are present, so two missing fields yield two entries.
 */
package com.evtarix.azync.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class AzyncPostFitbitTokenModel {

	private String requestTag = this.getClass().getName();

	public String getRequestTag() {
		return this.requestTag;
	}

	public void setRequestTag(String requestTag) {
		this.requestTag = requestTag;
	}

	/**
	 * Lists the field names without their values, so the key and secret do not appear in log
	 * output.
	 */
	@Override
	public String toString() {
		String retval = "";
		retval = "AzyncPostFitbitTokenModel [userKey,userSecret]";
		return retval;
	}

	AzyncAuthentication authentication; 
	@SerializedName("user_key")
	@Expose
	String userKey;
	
	@SerializedName("user_secret")
	@Expose
	String userSecret;
	
	public String getUserKey() {
		return userKey;
	}

	public void setUserKey(String userKey) {
		this.userKey = userKey;
	}

	public String getUserSecret() {
		return userSecret;
	}

	public void setUserSecret(String userSecret) {
		this.userSecret = userSecret;
	}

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
				if(getUserKey() == null) errors.put("user_key", "user key is required");
				if(getUserSecret() == null) errors.put("user_secret", "user secret is required");
			}
		}
		return errors;
	}
}
