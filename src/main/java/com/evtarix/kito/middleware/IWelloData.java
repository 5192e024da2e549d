/*
 * Callback interface whose implementers receive dated sync ids, or an ECG id paired with its
 * SyncModel.
 */
package com.evtarix.kito.middleware;

import com.evtarix.azync.events.GetSyncIdsResponseEvent;
import com.evtarix.kito.middleware.db.SyncModel;

public interface IWelloData {
	
	void onSyncDataAvailable(GetSyncIdsResponseEvent.SyncIdsWithDate response);

	void onSyncDataReceived(String ecgId, SyncModel model);

}
