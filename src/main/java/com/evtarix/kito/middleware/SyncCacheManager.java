package com.evtarix.kito.middleware;

import android.util.Log;

import com.evtarix.kito.middleware.db.SyncModel;

import de.greenrobot.event.EventBus;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.concurrent.ConcurrentSkipListMap;

/**
 * Sorted by date. Each date maps sync ids (as strings) to their records.
 */
public class SyncCacheManager extends ConcurrentSkipListMap<Date, Map<String, SyncModel>> {
	private static final long serialVersionUID = 1L;
	private static SyncCacheManager syncCache = null;
	private EventBus mapObservers = null;
	private Set<Object> syncCacheListeners = null;	//cache the listeners here to avoid registering them again and again

	private SyncCacheManager() {
		super();
		mapObservers = new EventBus();
		syncCacheListeners = new HashSet<Object>();
	}
	
	public static SyncCacheManager getInstance() {
		if(syncCache == null) {
			syncCache = new SyncCacheManager();
		}
		return syncCache;
	}
	
	protected void clearCache() {
		syncCache.clear();
	}
	
	/** 
	 * Registers the subscriber unless it is already registered.
	 * @param subscriber
	 */
	protected void registerSubscriber(Object subscriber) {
		// greenrobot EventBus rejects a second register of the same subscriber. This set guards
		// against that and also makes unregistering an unknown subscriber a no-op.
		if (!syncCacheListeners.contains(subscriber)) {
			mapObservers.register(subscriber);
			syncCacheListeners.add(subscriber);
		}
	}
	
	/**  
	 * Unregisters the subscriber if it is registered.
	 * @param subscriber
	 */
	protected void unregisterSubscriber(Object subscriber) {
		if(syncCacheListeners.contains(subscriber)) {
			mapObservers.unregister(subscriber);
			syncCacheListeners.remove(subscriber);
		}
	}
	
	/** 
	 * Clears the listeners in sync cache.
	 */
	protected void clearSubscribers() {
		for (Object subscriber : syncCacheListeners) {
			mapObservers.unregister(subscriber);
		}
		syncCacheListeners.clear();
	}
	
	protected void postDataAvailableEvent(DataAvailableEvent dataAvailableEvent) {
		// postSticky also keeps the latest event of this type in the bus, beyond delivering it to
		// current subscribers.
		mapObservers.postSticky(dataAvailableEvent);
	}
	
	public void postDataReceivedEvent(DataReceivedEvent dataReceivedEvent) {
		mapObservers.postSticky(dataReceivedEvent);
	}
	
	/**
	 * Merges into the existing map for the date. A record whose id is already present replaces the
	 * old one.
	 */
	public synchronized Map<String, SyncModel> put(Date key, SyncModel value) {
		Map<String, SyncModel> sModelMap = get(key);
		if(sModelMap == null) {
			sModelMap = new HashMap<String, SyncModel>();
		}
		Log.i("syncCache: ",value.getId()+", "+value.getDateTime());
		sModelMap.put(String.valueOf(value.getId()), value);
		// Returns the previous value, which is the same map instance when the date already
		// existed, or null otherwise.
		Map<String, SyncModel> cache = super.put(key, sModelMap);
		return cache;
	}
	
	//Should be called only if containsKey(Date key) condition is checked before.
	public int getRecordCountForADate(Date date) {
		return syncCache.get(date).size();
	}
	
	//This method tells whether a sync record exists between two dates by searching the sync cache. 
	public boolean checkIfRecordExistsBetweenDate(Date fromDate, Date toDate) {
		boolean isRecordAvailable = true;
		int recordCount = 0;
		try {
			// Both ends are inclusive. A fromDate later than toDate throws
			// IllegalArgumentException, which is reported as no record.
			SortedMap<Date, Map<String, SyncModel>> subMap = syncCache.subMap(fromDate, true, toDate, true);
			// This counts distinct dates in the range, not the records under them.
			recordCount = subMap.size();
			//subMap.size() itself accurately computes how many rows are there between the two given Date range.			
			if(recordCount <= 0) {
				isRecordAvailable = false;
			}
		} catch (IllegalArgumentException e) {
			Log.e("SyncCacheManager", e.getMessage());
			isRecordAvailable = false;
		} 
		return isRecordAvailable;
	}
	
	//This returns the earliest date in the cache, or null if the cache is empty.
	public Date getFirstEntryDate() {
		Entry<Date, Map<String, SyncModel>> firstEntry = firstEntry();
		return firstEntry==null?null:firstEntry.getKey();
	}
	
	//This returns the latest date in the cache, or null if the cache is empty.
	public Date getLastEntryDate() {
		Entry<Date, Map<String, SyncModel>> lastEntry = lastEntry();
		return lastEntry==null?null:lastEntry.getKey();
	}
	
	/**
	 * Checks whether a sync id exists for a date.
	 * @param azyncSyncId
	 * @param date
	 */
	public boolean searchIfSyncRecordExists(String azyncSyncId, Date date) {
		Map<String, SyncModel> syncModelMap = syncCache.get(date);
		// The id must be given in the same String.valueOf form that put uses as the key.
		return syncModelMap == null?false:syncModelMap.containsKey(azyncSyncId);
	}
}
