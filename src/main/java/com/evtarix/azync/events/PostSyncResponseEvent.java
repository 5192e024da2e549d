/*
 * Models the reply to a sync upload. Gson fills results from the JSON "results" object, whose
 * "message" and "sync_id" keys map to the inner fields. getResponse writes the whole event back
 * out as JSON text, and getResults returns null when the reply had no "results" key.
 */
package com.evtarix.azync.events;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;

public class PostSyncResponseEvent extends AzResponseEvent {

	public PostSyncResponseEvent() {
		super();
	}
	@Expose
	@SerializedName("results")
	private Results results;
	
	
	/**
	 * Non-static inner class, so each instance belongs to an enclosing event. Both string fields
	 * stay null when their keys are missing from the reply.
	 */
	public class Results {
		
		@Expose
		@SerializedName("message")
		private String message;
		@Expose
		@SerializedName("sync_id")
		private String syncId;
		
		public String getMessage() {
			return message;
		}
		public String getSyncId() {
			return syncId;
		}
		public void setMessage(String message) {
			this.message = message;
		}
		public void setSyncId(String syncId) {
			this.syncId = syncId;
		}
		
		@Override
		public String toString() {
			return "Results [message=" + message + ", syncId=" + syncId + "]";
		}
		
	}
	
	public Results getResults() {
		return results;
	}
	public void setResults(Results results) {
		this.results = results;
	}
	@Override
	public String toString() {
		return "PostSyncResponseEvent [responseCode=" + responseCode + ", responseType=" + responseType + ", responseModel=" + responseModel + "]";
	}
	/**
	 * Converts this event to JSON by handing a fresh Gson to New Relic's
	 * GsonInstrumentation.toJson on every call.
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
