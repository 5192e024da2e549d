/*
 * Parses the ids-only listing of readings in a time range: each "sync" element becomes a
 * SyncIdsWithDate holding an id and a timestamp.
 */
package com.evtarix.azync.events;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Readings found in a time range, id and time only: {"results":{"sync":[{"sync_id","timestamp"}]}}.
 */
public class GetSyncIdsResponseEvent extends AzResponseEvent {

	@Expose
	@SerializedName("results")
	private Results results;

	public class Results {

		/**
		 * Null, not empty, when the key is absent, so check before iterating.
		 */
		@Expose
		@SerializedName("sync")
		private List<SyncIdsWithDate> syncIdList;

		public List<SyncIdsWithDate> getSyncIdList() {
			return syncIdList;
		}
	}

	public class SyncIdsWithDate {

		@Expose
		@SerializedName("sync_id")
		private String syncId;

		/**
		 * Kept as the server's raw string; nothing here parses it into a date.
		 */
		@Expose
		@SerializedName("timestamp")
		private String dateTimeWithTZ;

		public String getSyncId() {
			return syncId;
		}

		public String getDateTimeWithTZ() {
			return dateTimeWithTZ;
		}
	}

	public Results getResults() {
		return results;
	}
}
