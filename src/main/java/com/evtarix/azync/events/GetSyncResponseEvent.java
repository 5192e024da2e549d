package com.evtarix.azync.events;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One reading by its id: {"results":{"sync":{...}}}, with the keys of the endpoint's filter.
 */
public class GetSyncResponseEvent extends AzResponseEvent {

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
