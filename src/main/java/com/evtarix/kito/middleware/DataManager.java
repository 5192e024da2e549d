package com.evtarix.kito.middleware;

import android.content.Context;

import com.evtarix.azync.utils.AzTimestampUtils;
import com.evtarix.kito.middleware.db.SyncModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Entry to the in-memory cache of the current user's readings (SyncCacheManager), kept by day.
 */
public class DataManager {

	private static DataManager dataManager = null;

	private DataManager() {
	}

	/**
	 * The context is not kept, so a service may pass itself from its constructor.
	 */
	public static synchronized DataManager getInstance(Context context) {
		if (dataManager == null) {
			dataManager = new DataManager();
		}
		return dataManager;
	}

	public SyncCacheManager getSyncCache() {
		return SyncCacheManager.getInstance();
	}

	/**
	 * Caches a stored reading under the start of its day.
	 */
	public void putRecordInCache(SyncModel syncModel) {
		getSyncCache().put(AzTimestampUtils.getStartDate(syncModel.getDateTime()), syncModel);
	}

	/**
	 * The cached readings by database id, oldest first. A reading cached under two keys (its id and
	 * its server sync id) appears once.
	 */
	public LinkedHashMap<Integer, SyncModel> getSyncDataInOrder() {
		LinkedHashMap<Integer, SyncModel> syncData = new LinkedHashMap<Integer, SyncModel>();
		for (Map<String, SyncModel> day : getSyncCache().values()) {
			List<SyncModel> records = new ArrayList<SyncModel>(day.values());
			Collections.sort(records);
			for (SyncModel record : records) {
				syncData.put(record.getId(), record);
			}
		}
		return syncData;
	}
}
