package com.evtarix.kito.middleware;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.evtarix.azync.constants.ResponseCode;
import com.evtarix.azync.constants.ResponseModel;
import com.evtarix.azync.events.GetSyncIdsResponseEvent;
import com.evtarix.azync.events.GetSyncIdsWithModelResponseEvent;
import com.evtarix.azync.events.GetSyncResponseEvent;
import com.evtarix.azync.models.AzyncGetSyncBetweenDateModel;
import com.evtarix.azync.models.AzyncGetSyncModel;
import com.evtarix.azync.sdk.WelloRequestManager;
import com.evtarix.azync.utils.AzTimestampUtils;
import com.evtarix.kito.middleware.constants.AzDateFormat;
import com.evtarix.kito.middleware.db.AzyncDAO;
import com.evtarix.kito.middleware.db.DBObjectHolder;
import com.evtarix.kito.middleware.db.SyncModel;
import com.evtarix.kito.middleware.exceptions.DBOperationException;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Entry to the in-memory cache of the current user's readings (SyncCacheManager), kept by day, and
 * to the readings of the backend that the phone lacks (SearchHistoryCache).
 */
public class DataManager {

	private static DataManager dataManager = null;
	private AzyncDAO azyncDAO = null;
	/** The user whose days SearchHistoryCache holds. */
	private String email = null;
	private final Map<IWelloData, WelloDataSubscriber> subscribers = new HashMap<IWelloData, WelloDataSubscriber>();

	private DataManager() {
		WelloRequestManager.getInstance().registerSubscriber(this);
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

	/**
	 * Hands the sync cache's events to an IWelloData, on the main thread.
	 */
	public static class WelloDataSubscriber {
		private final IWelloData welloData;

		WelloDataSubscriber(IWelloData welloData) {
			this.welloData = welloData;
		}

		public void onEventMainThread(DataAvailableEvent event) {
			welloData.onSyncDataAvailable(event.getSyncIdsWithDate());
		}

		public void onEventMainThread(DataReceivedEvent event) {
			welloData.onSyncDataReceived(event.getEcgId(), event.getSyncModel());
		}
	}

	public void registerSubscriber(IWelloData welloData) {
		if (!subscribers.containsKey(welloData)) {
			subscribers.put(welloData, new WelloDataSubscriber(welloData));
		}
		getSyncCache().registerSubscriber(subscribers.get(welloData));
	}

	public void unregisterSubscriber(IWelloData welloData) {
		getSyncCache().unregisterSubscriber(subscribers.remove(welloData));
	}

	/**
	 * Asks the backend for the days from..to that were not fetched yet: their sync ids, then each
	 * reading the phone lacks, which is stored and handed to the subscribers (DataReceivedEvent).
	 */
	public void getSyncDataFromServer(Context context, String email, Date from, Date to) {
		azyncDAO = new AzyncDAO(DatabaseHelper.getInstance(context));
		SearchHistoryCache searchHistoryCache = SearchHistoryCache.getInstance();
		if (!TextUtils.equals(email, this.email)) {
			searchHistoryCache.clearCache();
			this.email = email;
		}
		searchHistoryCache.setCurrentSearch(from, to);
		for (SearchDateRange range : searchHistoryCache.searchIfAlreadyQueried()) {
			AzyncGetSyncBetweenDateModel model = new AzyncGetSyncBetweenDateModel();
			model.setRequestTag(getClass().getName());
			model.setFromTimestamp(range.getFrom());
			model.setToTimestamp(AzTimestampUtils.getEndDate(range.getTo()));
			model.setAuthentication(DBObjectHolder.getInstance().getAzyncAuthentication());
			WelloRequestManager.getInstance().getRequestFactory().createSyncRequest().getSyncIdsBetweenDates(model);
		}
	}

	public void onEventMainThread(GetSyncIdsResponseEvent event) {
		if (event.getResponseModel() != ResponseModel.GET_SYNC_IDS_BETWEEN_DATES
				|| !getClass().getName().equals(((AzyncGetSyncBetweenDateModel) event.getRequestObject()).getRequestTag())) {
			return;
		}
		AzyncGetSyncBetweenDateModel request = (AzyncGetSyncBetweenDateModel) event.getRequestObject();
		// NOT_FOUND: the backend holds no reading on those days.
		if (event.getResponseCode() == ResponseCode.OK || event.getResponseCode() == ResponseCode.NOT_FOUND) {
			SearchHistoryCache.getInstance().putTheSearchData(request.getFromTimestamp(), request.getToTimestamp());
		}
		if (event.getResponseCode() != ResponseCode.OK) {
			return;
		}
		for (GetSyncIdsResponseEvent.SyncIdsWithDate syncIdsWithDate : event.getResults().getSyncIdList()) {
			getSyncCache().postDataAvailableEvent(new DataAvailableEvent(syncIdsWithDate));
			try {
				if (azyncDAO.ifSyncRecordExistsByAzyncId(syncIdsWithDate.getSyncId()) == null) {
					AzyncGetSyncModel getSyncModel = new AzyncGetSyncModel();
					getSyncModel.setRequestTag(getClass().getName());
					getSyncModel.setSyncID(syncIdsWithDate.getSyncId());
					getSyncModel.setAuthentication(request.getAuthentication());
					WelloRequestManager.getInstance().getRequestFactory().createSyncRequest().getSyncRecord(getSyncModel);
				}
			} catch (DBOperationException e) {
				Log.e("DataManager", e.getMessage());
			}
		}
	}

	public void onEventMainThread(GetSyncResponseEvent event) {
		AzyncGetSyncModel request = (AzyncGetSyncModel) event.getRequestObject();
		if (event.getResponseCode() != ResponseCode.OK || !getClass().getName().equals(request.getRequestTag())) {
			return;
		}
		SyncModel syncModel = toSyncModel(event.getResults().getSync());
		try {
			// The same id may have been asked for twice.
			if (syncModel != null && azyncDAO.ifSyncRecordExistsByAzyncId(request.getSyncID()) == null) {
				azyncDAO.createSync(request.getAuthentication().getEmail(), syncModel);
				putRecordInCache(syncModel);
				getSyncCache().postDataReceivedEvent(new DataReceivedEvent(request.getSyncID(), syncModel));
			}
		} catch (DBOperationException e) {
			Log.e("DataManager", e.getMessage());
		}
	}

	/**
	 * A reading as the backend gives it, as a synced reading to store; null when its timestamp
	 * cannot be read.
	 */
	public static SyncModel toSyncModel(GetSyncIdsWithModelResponseEvent.AzyncSyncModelResponse reading) {
		SyncModel syncModel = new SyncModel();
		try {
			syncModel.setDateTime(new SimpleDateFormat(AzDateFormat.DATE_TIME_FORMAT_WITH_TIMEZONE.getFormat(), Locale.US)
					.parse(reading.getDateTimeWithTZ()));
		} catch (Exception e) {
			return null;
		}
		syncModel.setSyncID(reading.getSyncId());
		syncModel.setOffline(false);
		syncModel.setHeartRate(reading.getHeartRate());
		syncModel.setSpo2(reading.getSpo2());
		syncModel.setRespirationRate(reading.getRespirationRate());
		syncModel.setObjectTemperature(reading.getObjectTemperature());
		if (reading.getBloodPressure() != null) {
			syncModel.setSystolicBloodPressure(reading.getBloodPressure().getSystolicBloodPressure());
			syncModel.setDiastolicBloodPressure(reading.getBloodPressure().getDiastolicBloodPressure());
		}
		if (reading.getEcgFilter() != null) {
			syncModel.setEcgFilter(reading.getEcgFilter());
		}
		if (reading.getIsBPCalibrationReading() != null) {
			syncModel.setIsBPCalibrationReading(reading.getIsBPCalibrationReading());
		}
		return syncModel;
	}
}
