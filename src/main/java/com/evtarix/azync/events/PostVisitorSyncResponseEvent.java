package com.evtarix.azync.events;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Answer to a visitor reading upload, shaped like a reading upload's: {"results":{"sync_id","message"}}.
 * It does not extend PostSyncResponseEvent, so subscribers of that class do not receive it.
 */
public class PostVisitorSyncResponseEvent extends AzResponseEvent {

	@Expose
	@SerializedName("results")
	private Results results;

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
	}

	public Results getResults() {
		return results;
	}
}
