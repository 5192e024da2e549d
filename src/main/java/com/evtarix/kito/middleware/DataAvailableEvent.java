package com.evtarix.kito.middleware;

import com.evtarix.azync.events.GetSyncIdsResponseEvent;

/**
 * Posted on the sync cache's bus when the ids and dates of the readings are known
 * (IWelloData.onSyncDataAvailable).
 */
public class DataAvailableEvent {

	private final GetSyncIdsResponseEvent.SyncIdsWithDate syncIdsWithDate;

	public DataAvailableEvent(GetSyncIdsResponseEvent.SyncIdsWithDate syncIdsWithDate) {
		this.syncIdsWithDate = syncIdsWithDate;
	}

	public GetSyncIdsResponseEvent.SyncIdsWithDate getSyncIdsWithDate() {
		return syncIdsWithDate;
	}
}
