/*
 * Requests that sync records, named by their IDs, be shared with a list of email addresses, and
 * carries a timezone string. validate passes the authentication first, then checks both lists for
 * null, and checks them for emptiness only when neither is null.
 */
package com.evtarix.azync.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

public class AzyncSyncDataShareModel {
	private String requestTag = this.getClass().getName();

	public String getRequestTag() {
		return this.requestTag;
	}

	public void setRequestTag(String requestTag) {
		this.requestTag = requestTag;
	}
	
	@SerializedName("timezone")
	@Expose
	String timeZone;
	
	@SerializedName("sync_ids")
	@Expose
	List<String> syncIdList;
	
	@SerializedName("email_ids")
	@Expose
	List<String> emailList;
	
	public List<String> getEmailList() {
		return emailList;
	}

	public void setEmailList(List<String> emailList) {
		this.emailList = emailList;
	}

	public List<String> getSyncIdList() {
		return syncIdList;
	}

	public void setSyncIdList(List<String> syncIdList) {
		this.syncIdList = syncIdList;
	}

	public String getTimeZone() {
		return timeZone;
	}

	public void setTimeZone(String timeZone) {
		this.timeZone = timeZone;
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
				// Both null checks run, so each missing list gets its own entry.
				if(getEmailList() == null ) errors.put("email_ids", "emailList is null");
				if(getSyncIdList() == null ) errors.put("sync_ids", "syncIdList is null");
				// Emptiness is checked only when both lists are non-null, so size() never runs on
				// null; an empty email list with a null ID list reports only the sync_ids null
				// error.
				if(errors.size()==0) {
					if(getEmailList().size() == 0) errors.put("email_ids", "emailList is empty");
					if(getSyncIdList().size() == 0) errors.put("sync_ids", "syncIdList is empty");
				}
			}
		}
		return errors;
	}
}
