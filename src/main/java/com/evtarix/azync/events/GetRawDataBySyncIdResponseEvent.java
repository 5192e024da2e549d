/*
 * Reads one reading's raw and session data; the "sync" object reuses
 * GetSyncIdsWithModelResponseEvent's AzyncSyncModelResponse, the same type GetSyncResponseEvent
 * uses, so both answers parse into one model.
 */
package com.evtarix.azync.events;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Raw and session data of one reading: {"results":{"sync":{"sync_id","raw_data","session_data"}}}.
 */
public class GetRawDataBySyncIdResponseEvent extends AzResponseEvent {

	@Expose
	@SerializedName("results")
	private Results results;

	public class Results {

		@Expose
		@SerializedName("sync")
		private GetSyncIdsWithModelResponseEvent.AzyncSyncModelResponse sync;

		public GetSyncIdsWithModelResponseEvent.AzyncSyncModelResponse getSync() {
			return sync;
		}
	}

	public Results getResults() {
		return results;
	}
}
