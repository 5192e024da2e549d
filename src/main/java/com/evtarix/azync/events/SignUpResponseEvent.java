/*
 * Models the sign-up reply. Gson maps the JSON "results" object to Results, taking "user_id" and
 * "user_profile_id" as strings, and getResponse writes the event back out as JSON text.
 */
package com.evtarix.azync.events;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;

public class SignUpResponseEvent extends AzResponseEvent {

	public SignUpResponseEvent() {
		super();
	}

	@Expose
	@SerializedName("results")
	private Results results;
	
	public Results getResults() {
		return results;
	}

	public void setResults(Results results) {
		this.results = results;
	}

	public class Results {

		/**
		 * Package-private fields, so classes in this package can read them directly as well as
		 * through the getters. Both stay null when the key is absent.
		 */
		@Expose
		@SerializedName("user_id")
		String userID;
		@Expose
		@SerializedName("user_profile_id")
		String userProfileID;
		
		public String getUserID() {
			return userID;
		}
		public String getUserProfileID() {
			return userProfileID;
		}
		public void setUserID(String userID) {
			this.userID = userID;
		}
		public void setUserProfileID(String userProfileID) {
			this.userProfileID = userProfileID;
		}
		@Override
		public String toString() {
			return "SignUpResponseEvent.Results [userID=" + userID + ", userProfileID=" + userProfileID + "]";
		}
	}

	@Override
	public String toString() {
		return "SignUpResponseEvent [responseCode=" + responseCode + ", responseType=" + responseType + ", responseModel=" + responseModel + "]";
	}
	/**
	 * Builds JSON through GsonInstrumentation with a fresh Gson on each call.
	 */
	@Override
	public String getResponse() {
		Gson gson = new Gson();
		if (gson instanceof Gson) {
			return GsonInstrumentation.toJson(gson, this);
		} else {
			return gson.toJson(this);
		}
	}
}
