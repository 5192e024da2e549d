package com.evtarix.kito.middleware;

import com.evtarix.kito.middleware.db.SyncModel;

/**
 * Posted on the sync cache's bus when the stored reading of one id is at hand
 * (IWelloData.onSyncDataReceived).
 */
public class DataReceivedEvent {

	private final String ecgId;
	private final SyncModel syncModel;

	public DataReceivedEvent(String ecgId, SyncModel syncModel) {
		this.ecgId = ecgId;
		this.syncModel = syncModel;
	}

	public String getEcgId() {
		return ecgId;
	}

	public SyncModel getSyncModel() {
		return syncModel;
	}
}
