/*
 * Uploads locally stored blood-pressure readings that have no server sync id, then posts offline
 * blood-pressure calibrations whose readings all have server ids, and then stops itself.
 * onStartCommand fills two parallel static queues, one of database ids and one of records, always
 * at matching indexes. It then starts a worker thread running syncDataRunnable, which posts the
 * head record through azyncService and passes the result to a handler that stores the returned id
 * and dequeues the record. When no offline record remains, or a request fails,
 * stopSyncReadingDataProcess clears the queues and starts the calibration phase. The onEvent
 * methods count calibration outcomes, and the service stops only after every posted calibration
 * has had one.
 */
package com.evtarix.kito.helpers.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.evtarix.azync.constants.ResponseCode;
import com.evtarix.azync.constants.ResponseModel;
import com.evtarix.azync.constants.ResponseType;
import com.evtarix.azync.events.GetSyncIdsResponseEvent;
import com.evtarix.azync.events.NetworkErrorEvent;
import com.evtarix.azync.events.PostBPCalibrationResponseEvent;
import com.evtarix.azync.events.PostSyncResponseEvent;
import com.evtarix.azync.interfaces.IAzyncServices;
import com.evtarix.azync.models.AzyncAuthentication;
import com.evtarix.azync.models.AzyncBloodCalibrationModel;
import com.evtarix.azync.models.AzyncGetSyncIdByTimestamp;
import com.evtarix.azync.models.AzyncSyncModel;
import com.evtarix.azync.sdk.AzyncBPCalibrationHandler;
import com.evtarix.azync.sdk.WelloRequestManager;
import com.evtarix.azync.utils.AzTimestampUtils;
import com.evtarix.kito.R;
import com.evtarix.kito.WelloAzyncResponseHandler;
import com.evtarix.kito.middleware.DataManager;
import com.evtarix.kito.middleware.DatabaseHelper;
import com.evtarix.kito.middleware.db.AzyncDAO;
import com.evtarix.kito.middleware.db.BPCalibration;
import com.evtarix.kito.middleware.db.DBObjectHolder;
import com.evtarix.kito.middleware.db.SyncModel;
import com.evtarix.kito.middleware.db.UserCredentials;
import com.evtarix.kito.middleware.db.Users;
import com.evtarix.kito.middleware.exceptions.DBOperationException;
import com.evtarix.kito.middleware.utils.AzStringUtils;
import com.evtarix.kito.utils.Constant;
import com.evtarix.kito.utils.Utils;
import com.evtarix.sense.BloodPressureCalibrationConstant;
import com.evtarix.sense.BloodPressureCalibrationModel;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/**
 * <h><b>SyncOfflineDataService.java</b></h>
 * </P>
 * This class is used to sync all bp reading data locally stored so in case of any
 * errors .offline data is not lost and server request is send when network is reachable
 * This syncOfflineDataService is called to sync reading and bpcalibration data.
 * </p>
 * {@link DataManager}, {@link android.app.Service}
 */

public class SyncOfflineDataService extends Service {

    /**
     * All three are set once in the constructor. dataManager holds the per-day sync cache that is
     * refreshed after a successful upload, azyncDAO does every local database read and write, and
     * welloRequestManager supplies the service client and the calibration handler.
     */
    private DataManager dataManager = null;
    private WelloRequestManager welloRequestManager = null;
    private AzyncDAO azyncDAO = null;

    /**
     * Number of calibrations chosen for upload by isCalibrationDataFoundOffline; stopService
     * compares it with onlineCalibrationDataCounter.
     */
    private int offlineCalibrationDataCounter = 0;
    /**
     * Incremented once per calibration outcome: a success, any other response code or a network
     * error. It reaches the offline count only after every posted calibration has answered.
     */
    private int onlineCalibrationDataCounter = 0;

    /**
     * Worker currently running syncDataRunnable. It is null before the first start and after
     * onDestroy, and onStartCommand starts a worker only while it is null.
     */
    private Thread syncThread = null;
    /**
     * Client whose postSync and getSyncIdByTimestamp calls return the response event directly. A
     * null result is treated as a network error.
     */
    private IAzyncServices azyncService = null;
    private static final String TAG = "SyncOfflineDataService";

    /**
     * When true, each successfully posted reading is announced with a local broadcast. It is
     * static, so callers can toggle it without a service instance.
     */
    private static boolean isSyncedRecordEventRegistered = false;
    public static void setSyncedRecordEventListener(boolean isRegister){
        isSyncedRecordEventRegistered = isRegister;
    }

    /**
     * Set true in the constructor and false in onDestroy or when reading sync ends. The sync loop
     * checks it before each record, so either stops the loop after the current request.
     */
    private static boolean isServiceRunning = false;

    /**
     * Records waiting to upload, in order; the head at index 0 is the one the worker is
     * processing. It is always changed together with databaseSyncIds under that list's lock, so
     * index i of both lists describes the same record. It is a copy-on-write list because the loop
     * reads its size and head without taking the lock.
     */
    private static List<SyncModel> syncModels = new CopyOnWriteArrayList<>();
    /**
     * Database ids of the queued records, parallel to syncModels. It is also the lock object for
     * every change to either queue. Both lists are static, so their contents outlive a single
     * service instance within the process.
     */
    private static List<Integer> databaseSyncIds = new ArrayList<>();

    /**
     * Runs on the worker thread. An empty queue is seeded from the first record returned by
     * getAllOfflineSync(1). Each loop pass handles the head and the handlers remove it, so the
     * loop advances only through those removals. When the queue drains while sync is still
     * running, a new worker is started to load the next offline record, and this repeats until
     * none is left.
     */
    Runnable syncDataRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if(databaseSyncIds.size() == 0){
                    List<SyncModel> syncModelList = azyncDAO.getAllOfflineSync(1);
                    // Nothing is left offline, so the reading phase ends and the calibration phase
                    // begins on this same thread.
                    if(syncModelList.size() == 0){
                        Log.i(TAG, "No any offline data found. So now checking offline calibration data now.");
                        stopSyncReadingDataProcess();
                        return;
                    }else {
                        synchronized (databaseSyncIds) {
                            databaseSyncIds.add(syncModelList.get(0).getId());
                            syncModels.addAll(syncModelList);
                        }
                    }
                }
                while(syncModels.size() > 0 && isServiceRunning){
                    SyncModel syncModel = syncModels.get(0);
                    Log.i(TAG, "checking condition for = " + syncModel.getId() + " " + syncModel.getDateTime().toString());
                    // A record not yet flagged as failed is posted directly. Posting sets the flag
                    // first, so a flagged record without a server id may have reached the server
                    // before the earlier attempt ended. It is looked up by timestamp instead of
                    // posted again, which avoids a duplicate upload.
                    if(!syncModel.isFailSync()){
                        //For never attempted and peding records
                        Log.i(TAG, "never attempted record = " + syncModel.getId());
                        syncDataToServer(syncModel);
                    }else {
                        //2nd Case. For previously failed sync request
                        if(syncModel.getSyncID() == null){
                            Log.i(TAG, syncModel.getId() + " record attempted to sync previously but failed");
                            getSyncDataByTimeStampFromServer(syncModel);
                        }
                    }
                }
                // This starts a new thread rather than looping again, and syncThread is replaced
                // by it.
                if(isServiceRunning){
                    startSync();
                }
            }catch (Exception e){
                Log.e(TAG, String.valueOf(e.getMessage()), e);
            }
        }
    };

    /**
     * Runs before onStartCommand. It registers this instance as a subscriber of the request
     * manager, whose events the onEvent methods below take (PostBPCalibrationResponseEvent and
     * NetworkErrorEvent), and it marks sync as running.
     */
    public SyncOfflineDataService() {
        Log.i(TAG, "SyncOfflineDataService constructor called");
        dataManager = DataManager.getInstance(this);
        azyncDAO = new AzyncDAO(DatabaseHelper.getInstance(this));
        welloRequestManager = WelloRequestManager.getInstance();
        welloRequestManager.registerSubscriber(this);
        azyncService = welloRequestManager.createAzyncService();
        isServiceRunning = true;
    }

    /**
     * Each start request queues one record. An intent carrying a database id under
     * KEY_INTENT_SYNCDBID asks for that record to go next. Without one, including the null intent
     * a sticky restart delivers, the first offline record from the database is queued if it is not
     * already present. START_STICKY asks the system to recreate the service if it is killed.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "onStartcommand called");
        int syncDbId = -1;
        if(intent != null && intent.getExtras() != null){
            syncDbId = intent.getIntExtra(Constant.KEY_INTENT_SYNCDBID, -1);
        }
        // Places the requested record at index 1, right behind the head the worker is processing,
        // so it uploads next without disturbing the current request. Example: queued ids [7, 9,
        // 12] and a request for 12 give index 2, and the queue becomes [7, 12, 9]. A request for
        // 7, at index 0, moves nothing.
        if(syncDbId != -1){
            try {
                SyncModel syncModel = azyncDAO.ifSyncRecordExistsById(syncDbId);
                synchronized (databaseSyncIds) {
                if(databaseSyncIds.contains(syncModel.getId())){
                    int index = databaseSyncIds.indexOf(syncModel.getId());
                    if(index != 0) {
                        // remove(int) returns the element it takes out. Both lists are moved with
                        // the same index, so they stay parallel.
                        databaseSyncIds.add(1, databaseSyncIds.remove(index));
                        syncModels.add(1, syncModels.remove(index));
                    }
                }else {
                    // add(1, ...) needs at least one element already present. With zero or one
                    // queued record, appending gives the head or the same index 1.
                    if(databaseSyncIds.size() > 1){
                        databaseSyncIds.add(1, syncModel.getId());
                        syncModels.add(1, syncModel);
                    }else {
                        databaseSyncIds.add(syncModel.getId());
                        syncModels.add(syncModel);
                    }
                }
                }
            } catch (DBOperationException e) {
                e.printStackTrace();
            }
        }else {
            try {
                List<SyncModel> syncModelList = azyncDAO.getAllOfflineSync(1);
                synchronized (databaseSyncIds) {
                    if(syncModelList.size() > 0 && !databaseSyncIds.contains(syncModelList.get(0).getId())){
                        databaseSyncIds.add(syncModelList.get(0).getId());
                        syncModels.add(syncModelList.get(0));
                    }
                }
            } catch (DBOperationException e) {
                e.printStackTrace();
            }
        }
        // A worker is started only if none has been created yet; once running, it picks up records
        // queued by later start requests.
        if(syncThread == null){
            startSync();
        }
        return Service.START_STICKY;
    }

    private void startSync(){
        syncThread = new Thread(syncDataRunnable);
        syncThread.setPriority(Thread.MAX_PRIORITY);
        syncThread.start();
    }

    /**
     * Synchronized on the service, so two uploads never build or post at the same time. The fail
     * flag is set and saved before the request, so a kill mid-request leaves the record marked,
     * and the next run checks the server by timestamp instead of posting again. Every outcome,
     * whether a response, null or an exception, becomes a PostSyncResponseEvent for
     * handleSyncedIdResponse, whose update step dequeues the record.
     */
    private synchronized void syncDataToServer(SyncModel offlineSyncModel){
        try {
            offlineSyncModel.setFailSync(true);
            azyncDAO.updateSync(offlineSyncModel);
            UserCredentials userCredentials = offlineSyncModel.getUserCredentials();
            // Credentials are reloaded by id, so the request uses the tokens currently stored
            // rather than those captured when the record was queued.
            userCredentials = azyncDAO.getUserById(userCredentials.getId());
            AzyncAuthentication azyncAuthentication = new AzyncAuthentication(userCredentials.getUserId(),
                    userCredentials.getEmail(),userCredentials.getAccessToken(), userCredentials.getExpiresIn(),userCredentials.getRefreshToken());
            final AzyncSyncModel syncPayload = new AzyncSyncModel();
            syncPayload.setAuthentication(azyncAuthentication);
            syncPayload.setRequestTag(this.getClass().getName());
            AzyncSyncModel.BloodPressure bloodPressure = Objects.requireNonNull(syncPayload).new BloodPressure();
            bloodPressure.setDiastolicBloodPressure(offlineSyncModel.getDiastolicBloodPressure());
            bloodPressure.setSystolicBloodPressure(offlineSyncModel.getSystolicBloodPressure());

            AzyncSyncModel.ExternalBloodPressure externalBloodPressure = syncPayload.new ExternalBloodPressure();
            externalBloodPressure.setDiastolicBloodPressure(offlineSyncModel.getExternalDiastolicBloodPressure());
            externalBloodPressure.setSystolicBloodPressure(offlineSyncModel.getExternalSystolicBloodPressure());
            syncPayload.setExternalBloodPressure(externalBloodPressure);

			syncPayload.setBloodPressure(bloodPressure);
            syncPayload.setDateTimeWithTZ(AzTimestampUtils.getISO8601StringForDate(offlineSyncModel.getDateTime()));
            // The record is read again from the database for its ECG graph, raw data and session
            // data; the queued copy supplies the other fields.
            SyncModel syncModelForEcgAndOxiGraph = azyncDAO.ifSyncRecordExistsById(offlineSyncModel.getId());
            // The stored ECG graph is a comma-separated string. It is split on commas and turned
            // into a list of doubles.
            List<Double> ecgList = AzStringUtils.getDoubleListFromStringList(TextUtils.split(syncModelForEcgAndOxiGraph.getEcgGraph(),","));
            syncPayload.setEcgGraph(ecgList);
            syncPayload.setHeartRate(offlineSyncModel.getHeartRate());

            syncPayload.setEcgFilter(offlineSyncModel.getEcgFilter());
            syncPayload.setId(offlineSyncModel.getId());
            syncPayload.setRespirationRate(offlineSyncModel.getRespirationRate());
            syncPayload.setSpo2(offlineSyncModel.getSpo2());
            syncPayload.setTimeZone(offlineSyncModel.getTimeZone());
            syncPayload.setObjectTemperature(offlineSyncModel.getObjectTemperature());
            syncPayload.setRawData(syncModelForEcgAndOxiGraph.getRawData());
            syncPayload.setIsBPCalibrationReading(offlineSyncModel.getIsBPCalibrationReading());
            Gson gson = new Gson();
            Type sessionDataType = new TypeToken<Map<String, Object>>() {
            }.getType();
            // Session data is stored as a JSON object and parsed into a generic map. Gson returns
            // null for a null or empty string, which is replaced by an empty map below, so the
            // payload always carries one.
            Map<String, Object> sessionData = gson.fromJson(syncModelForEcgAndOxiGraph.getSessionData(), sessionDataType);
            syncPayload.setSessionData(sessionData);

            String access_token = syncPayload.getAuthentication().getAccessToken();
            String authorization = "Bearer " + access_token;
            if(syncPayload.getSessionData() == null){
                syncPayload.setSessionData(new HashMap<String, Object>());
            }
            PostSyncResponseEvent postSyncResponseEvent;
            try{
                // A null result is recorded as NETWORK_ERROR, and a thrown exception is mapped to
                // a code by ResponseCode.getResonseCode, so every outcome reaches the handler in
                // the same form.
                postSyncResponseEvent = azyncService.postSync(authorization, syncPayload);
                if(postSyncResponseEvent != null){
                    Log.i(TAG, "Response received success for " + syncPayload.getId());
                    postSyncResponseEvent.setRequestObject(syncPayload);
                    postSyncResponseEvent.setResponseModel(ResponseModel.POST_SYNC);
                    postSyncResponseEvent.setResponseType(ResponseType.SUCCESS);
                    postSyncResponseEvent.setMessage("Success");
                    postSyncResponseEvent.setResponseCode(ResponseCode.OK);
                }else {
                    Log.i(TAG, "Response received with fail for " + syncPayload.getId());
                    postSyncResponseEvent = new PostSyncResponseEvent();
                    postSyncResponseEvent.setRequestObject(syncPayload);
                    postSyncResponseEvent.setResponseModel(ResponseModel.POST_SYNC);
                    postSyncResponseEvent.setResponseType(ResponseType.ERROR);
                    postSyncResponseEvent.setMessage("Fail");
                    postSyncResponseEvent.setResponseCode(ResponseCode.NETWORK_ERROR);
                }
            }catch (Exception e){
                Log.i(TAG, "syncDataToServer: Exception Server Response" + e.getMessage());
                postSyncResponseEvent = new PostSyncResponseEvent();
                ResponseCode responseCode = ResponseCode.getResonseCode(e);
                Log.i(TAG, "Response received with fail for " + syncPayload.getId());
                postSyncResponseEvent.setRequestObject(syncPayload);
                postSyncResponseEvent.setResponseModel(ResponseModel.POST_SYNC);
                postSyncResponseEvent.setResponseType(ResponseType.ERROR);
                postSyncResponseEvent.setMessage("Fail");
                postSyncResponseEvent.setResponseCode(responseCode);
            }
            handleSyncedIdResponse(postSyncResponseEvent);
        } catch (DBOperationException e) {
            e.printStackTrace();
            Log.i(TAG, "syncDataToServer: Exception DBOperation " + e.getMessage());
        }
    }

    /**
     * Only events whose request tag is this class name are handled. On OK or CREATED the server
     * sync id is stored. On any other code the record leaves the queue and reading sync ends (a
     * retry now would fail the same way, as offline); it keeps its fail flag and is looked up by
     * timestamp on the next run.
     */
    private void handleSyncedIdResponse(PostSyncResponseEvent postSyncResponseEvent){
        final AzyncSyncModel azyncSyncModel = (AzyncSyncModel)postSyncResponseEvent.getRequestObject();
        if(azyncSyncModel.getRequestTag().equalsIgnoreCase(this.getClass().getName())){
            switch (postSyncResponseEvent.getResponseCode()){
                case OK:
                case CREATED:
                    updateSyncRecordWithSyncIDFromServer(azyncSyncModel,postSyncResponseEvent.getResults().getSyncId());
                    Log.e("SyncOfflineDataService", "onEvent:PostSyncResponseEvent : isSyncedRecordEventRegistered = " + isSyncedRecordEventRegistered);
                    // The broadcast carries the database id as a String under KEY_INTENT_SYNCDBID
                    // and the server sync id under KEY_INTENT_AZYNCSYNCID.
                    if(isSyncedRecordEventRegistered){
                        Intent intent = new Intent("com.evtarix.kito.SYNC_ID_AVAILABLE");
                        intent.putExtra(Constant.KEY_INTENT_SYNCDBID, String.valueOf(azyncSyncModel.getId()));
                        intent.putExtra(Constant.KEY_INTENT_AZYNCSYNCID,postSyncResponseEvent.getResults().getSyncId());
                        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                    }
                break;
                default:
                    Log.e("SyncOfflineDataService" , "onEventMainThread : " + postSyncResponseEvent.getMessage());
                    // A null id only dequeues the record; the database row keeps its fail flag.
                    updateSyncRecordWithSyncIDFromServer(azyncSyncModel,null);
                    stopSyncReadingDataProcess();
                break;
            }
        }
    }
    /**
     * Stores the server sync id on the row, then dequeues the record; with a null id only the
     * dequeue happens. The in-memory day cache is refreshed only under three conditions: the
     * payload belongs to the user held by DBObjectHolder, validateSession accepts its
     * authentication, and a map for that reading's day already exists.
     */
    private void updateSyncRecordWithSyncIDFromServer(AzyncSyncModel syncPayload,String syncID){
        try {
            if(syncID != null){
                azyncDAO.updateSyncWithAzyncSyncID(syncPayload.getId(), syncID);
                if(DBObjectHolder.getInstance().getUserCredentials() != null && DBObjectHolder.getInstance().getUserCredentials().getUserId() != null){
                    if(syncPayload.getAuthentication().getUserId().equalsIgnoreCase(DBObjectHolder.getInstance().getUserCredentials().getUserId())) {
                        if (WelloAzyncResponseHandler.validateSession(syncPayload.getAuthentication())) {
                            SyncModel syncModel = azyncDAO.ifSyncRecordExistsById(syncPayload.getId());
                            // The cache is keyed by the start of the reading's day. Each day maps
                            // database ids, as strings, to records, so the refreshed row replaces
                            // the stale entry for the same id.
                            Date dateTime = AzTimestampUtils.getStartDate(syncModel.getDateTime());
                            Map<String, SyncModel> syncModelForThisDate = dataManager.getSyncCache().get(dateTime);
                            if (syncModelForThisDate != null) {
                                syncModelForThisDate.put(String.valueOf(syncPayload.getId()), syncModel);
                                dataManager.getSyncCache().put(dateTime,syncModelForThisDate);
                            }
                        }
                    }
                }
            }
            removeFromQueues(syncPayload.getId());
            Log.i(TAG, "Removed data of " + syncPayload.getId());
        } catch (DBOperationException e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the server for readings within one millisecond either side of this record's time, to
     * learn whether the earlier failed post actually landed. Example: a reading at 10:00:00.500 is
     * searched from 10:00:00.499 to 10:00:00.501. As in syncDataToServer, a null response becomes
     * NETWORK_ERROR and an exception is mapped to a code. If the user row cannot be loaded, the
     * record is only dequeued.
     */
    private void getSyncDataByTimeStampFromServer(SyncModel syncModel){
        UserCredentials userCredentials = syncModel.getUserCredentials();
        try {
            userCredentials = azyncDAO.getUserById(userCredentials.getId());
            AzyncAuthentication azAuthentication = new AzyncAuthentication(userCredentials.getUserId(),
                    userCredentials.getEmail(),userCredentials.getAccessToken(), userCredentials.getExpiresIn(),userCredentials.getRefreshToken());
            String access_token = userCredentials.getAccessToken();
            String authorization = "Bearer " + access_token;
            String fromTimestamp = AzTimestampUtils.getDateTimeWithTimeZone
                    (AzTimestampUtils.addMillisecondsToDate(syncModel.getDateTime(), -1));
            String toTimestamp = AzTimestampUtils.getDateTimeWithTimeZone
                    (AzTimestampUtils.addMillisecondsToDate(syncModel.getDateTime(), 1));
            // This object is not sent. It travels as the event's request object, so the handler
            // knows the database row and the tag the response belongs to.
            AzyncGetSyncIdByTimestamp getSyncIdByTimestamp = new AzyncGetSyncIdByTimestamp();
            getSyncIdByTimestamp.setDate(syncModel.getDateTime());
            getSyncIdByTimestamp.setAuthentication(azAuthentication);
            getSyncIdByTimestamp.setSyncDbId(syncModel.getId());
            getSyncIdByTimestamp.setRequestTag(this.getClass().getName());
            GetSyncIdsResponseEvent getSyncIdsResponseEvent;
            try{
                getSyncIdsResponseEvent = azyncService.getSyncIdByTimestamp(authorization, fromTimestamp, toTimestamp);
                if(getSyncIdsResponseEvent != null){
                    Log.i(TAG, "Response received success for " + syncModel.getId());
                    getSyncIdsResponseEvent.setResponseCode(ResponseCode.OK);
                    getSyncIdsResponseEvent.setResponseModel(ResponseModel.GET_SYNC_BY_TIMESTAMP);
                    getSyncIdsResponseEvent.setRequestObject(getSyncIdByTimestamp);
                    getSyncIdsResponseEvent.setResponseType(ResponseType.SUCCESS);
                    getSyncIdsResponseEvent.setMessage("Success");
                }else {
                    Log.i(TAG, "Response received with fail for " + syncModel.getId());
                    getSyncIdsResponseEvent = new GetSyncIdsResponseEvent();
                    getSyncIdsResponseEvent.setResponseType(ResponseType.ERROR);
                    getSyncIdsResponseEvent.setResponseCode(ResponseCode.NETWORK_ERROR);
                    getSyncIdsResponseEvent.setRequestObject(getSyncIdByTimestamp);
                    getSyncIdsResponseEvent.setResponseModel(ResponseModel.GET_SYNC_BY_TIMESTAMP);
                    getSyncIdsResponseEvent.setMessage("Fail");
                }
            }catch (Exception e){
                Log.i(TAG, "getSyncDataByTimeStampFromServer: Exception Server Response" + e.getMessage());
                getSyncIdsResponseEvent = new GetSyncIdsResponseEvent();
                ResponseCode responseCode = ResponseCode.getResonseCode(e);
                Log.i(TAG, "Response received with fail for " + syncModel.getId());
                getSyncIdsResponseEvent.setResponseType(ResponseType.ERROR);
                getSyncIdsResponseEvent.setResponseCode(responseCode);
                getSyncIdsResponseEvent.setRequestObject(getSyncIdByTimestamp);
                getSyncIdsResponseEvent.setResponseModel(ResponseModel.GET_SYNC_BY_TIMESTAMP);
                getSyncIdsResponseEvent.setMessage("Fail");
            }
            handleSyncDetailsByTimeStampResponse(getSyncIdsResponseEvent);
        } catch (DBOperationException e) {
            e.printStackTrace();
            Log.i(TAG, "getSyncDataByTimeStampFromServer: Exception DBOperation" + e.getMessage());
            removeFromQueues(syncModel.getId());
        }
    }

    /**
     * Exactly one match means the earlier post reached the server, so its id is stored. NOT_FOUND
     * means it did not, so the reading is posted again. Any other code drops the record from the
     * queue without an id and ends reading sync.
     */
    public void handleSyncDetailsByTimeStampResponse(GetSyncIdsResponseEvent getSyncIdsResponseEvent){
        AzyncGetSyncIdByTimestamp azyncGetSyncIdByTimestamp = (AzyncGetSyncIdByTimestamp)getSyncIdsResponseEvent.getRequestObject();
        if(azyncGetSyncIdByTimestamp.getRequestTag().equalsIgnoreCase(this.getClass().getName())){
            if(getSyncIdsResponseEvent.getResponseModel() == ResponseModel.GET_SYNC_BY_TIMESTAMP){
                if (getSyncIdsResponseEvent.getResponseCode() == ResponseCode.OK) {
                    // Success case from here
                    // from here  to save data in database
                    List<GetSyncIdsResponseEvent.SyncIdsWithDate> syncIdList = getSyncIdsResponseEvent.getResults().getSyncIdList();
                    // Zero or several matches cannot be tied to this one reading. The record is
                    // dropped from the queue without an id, and reading sync ends.
                    if (syncIdList.size() == 1) {
                        Log.i(TAG, "record = " + syncIdList.get(0) + " synced successfully.");
                        GetSyncIdsResponseEvent.SyncIdsWithDate syncIdsWithDate = syncIdList.get(0);
                        String syncId = syncIdsWithDate.getSyncId();
                        updateSyncRecordWithSyncIDFromServer((AzyncGetSyncIdByTimestamp)getSyncIdsResponseEvent.getRequestObject(),syncId);
                    } else {
                        Log.e("SyncOfflineDataService", "onEvent : " + getResources().getString(R.string.shared_card_something_wrong));
                        updateSyncRecordWithSyncIDFromServer((AzyncGetSyncIdByTimestamp) getSyncIdsResponseEvent.getRequestObject(),null);
                        stopSyncReadingDataProcess();
                    }
                } else if(getSyncIdsResponseEvent.getResponseCode() == ResponseCode.NOT_FOUND) {
                    Log.i(TAG, "alyaaa!!!! record = " + ((AzyncGetSyncIdByTimestamp) getSyncIdsResponseEvent.getRequestObject()).getSyncDbId() + " server par pan nathi. Mar tare sync request.");
                    try {
                        // The row is reloaded for a fresh post. syncDataToServer sets its fail
                        // flag again, and its handler dequeues it, since the record is still at
                        // the head.
                        SyncModel syncModel = azyncDAO.ifSyncRecordExistsById(((AzyncGetSyncIdByTimestamp) getSyncIdsResponseEvent.getRequestObject()).getSyncDbId());
                        syncDataToServer(syncModel);
                    } catch (DBOperationException e) {
                        e.printStackTrace();
                    }
                }else {
                    // any other server response then success
                    Log.e("SyncOfflineDataService", "onEvent : " + getResources().getString(R.string.shared_card_something_wrong));
                    updateSyncRecordWithSyncIDFromServer((AzyncGetSyncIdByTimestamp) getSyncIdsResponseEvent.getRequestObject(),null);
                    stopSyncReadingDataProcess();
                }
            }
        }
    }

    /**
     * Overload for timestamp lookups, where the database id comes from the request object. The
     * dequeue is in finally, so the record leaves the queues even when saving the id fails.
     */
    private void updateSyncRecordWithSyncIDFromServer(AzyncGetSyncIdByTimestamp azyncGetSyncIdByTimestamp,String syncID){
        try {
            if(syncID != null){
                azyncDAO.updateSyncWithAzyncSyncID(azyncGetSyncIdByTimestamp.getSyncDbId(), syncID);
            }
        } catch (DBOperationException e) {
            e.printStackTrace();
        }finally {
            removeFromQueues(azyncGetSyncIdByTimestamp.getSyncDbId());
            Log.i(TAG, "Removed data of " + azyncGetSyncIdByTimestamp.getSyncDbId());
        }
    }

    /**
     * Drops the record with this database id from both queues, at the same index.
     */
    private void removeFromQueues(int databaseSyncId) {
        synchronized (databaseSyncIds) {
            // The id must be queued, because otherwise indexOf returns -1 and remove(-1) throws
            // IndexOutOfBoundsException. indexToRemove is an int, so List.remove(int) removes by
            // position, not by Integer value.
            int indexToRemove = databaseSyncIds.indexOf(databaseSyncId);
            databaseSyncIds.remove(indexToRemove);
            syncModels.remove(indexToRemove);
        }
    }

    /**
     * Binding is refused by returning null.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Clearing isServiceRunning lets the loop exit after the current request and keeps the
     * runnable from starting another worker.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(syncThread != null){
            isServiceRunning = false;
            try{
                syncThread.interrupt();
                syncThread = null;
            }catch (Exception e){
            }
        }
        welloRequestManager.unregisterSubscriber(this);
        Log.i(TAG, "service get destroyed");
    }

    /**
     * Collects, per user, an offline calibration that is ready to upload. It must hold four
     * readings and be at most eight days old, and every reading's database row must already have a
     * server sync id. Each map value lists those four sync ids in reading order. Older
     * calibrations are deleted instead of uploaded, and users whose calibration is missing, online
     * or incomplete are skipped.
     */
    private HashMap<BPCalibration, List<String>> isCalibrationDataFoundOffline() {
        HashMap<BPCalibration, List<String>> offlineCalibrationList = new HashMap<>();
        try {
            //get all users
            List<Users> users = azyncDAO.getUsers();
            if (users != null && users.size() > 0) {
                for (int i = 0; i < users.size(); i++) {
                    //for each email get bp calibration offile account
                    //if null move to next else check whether data is fully synced or not
                    //if offline then add it to hashmap with correct email
                    BPCalibration bpCalibration = null;
                    try {
                        bpCalibration = azyncDAO.getBPCalibration(users.get(i).getEmail(), true);
                    } catch (DBOperationException notFound) {
                        // getBPCalibration throws when the user has none; that user is skipped
                    }
                    if(bpCalibration != null && bpCalibration.isOffline()){
                        List<BloodPressureCalibrationModel> calibrationList = bpCalibration.getBloodPressureCalibrationConstant().getCalibrationList();
                        List<String> syncedIdToServer = new ArrayList<>();
                        // a complete calibration holds 4 readings
                        if (calibrationList != null && calibrationList.size() == 4) {
                            long createdAtTimeStamp = bpCalibration.getBloodPressureCalibrationConstant().getCreatedAt();
                            long currentTimeStamp = System.currentTimeMillis();

                            long differenceBetweenTimeStamp = currentTimeStamp - createdAtTimeStamp;

                            // Eight days is 8 × 24 × 3600 × 1000 = 691,200,000 ms; createdAt is
                            // compared against System.currentTimeMillis as epoch milliseconds.
                            long millisecondsOf8Days = TimeUnit.MILLISECONDS.convert(8,  TimeUnit.DAYS);
                             if(differenceBetweenTimeStamp > millisecondsOf8Days){
                                     Log.i(TAG, "calibration gt 8 days");
                                     azyncDAO.deleteBloodCalibrationRecords(users.get(i).getEmail(), true);
                                }
                            else {
                                Log.i(TAG, "calibration lt 8 days");
                                // Stops at the first reading without a server id. The list then
                                // holds fewer than four ids, so the calibration is left for a
                                // later run.
                                for (int j = 0; j < calibrationList.size(); j++) {
                                    String databaseId = calibrationList.get(j).getDbSyncId();
                                    SyncModel syncModel = azyncDAO.ifSyncRecordExistsById(Integer.valueOf(databaseId));
                                    String azyncSyncId = syncModel.getSyncID();
                                    if (azyncSyncId != null) {
                                        syncedIdToServer.add(azyncSyncId);
                                    } else {
                                        break;
                                    }
                                }
                                if (syncedIdToServer.size() == 4) {
                                    // The key's credential is replaced with one holding only the
                                    // email, which syncCalibrationDataToServer uses to reload the
                                    // full user.
                                    UserCredentials userCredentials = new UserCredentials();
                                    userCredentials.setEmail(users.get(i).getEmail());
                                    bpCalibration.setUserCredential(userCredentials);
                                    offlineCalibrationList.put(bpCalibration, syncedIdToServer);
                                }
                            }
                        }
                    }
                    // Set from the map size after each user, so it ends equal to the number of
                    // calibrations to be posted. When none qualify, it keeps its earlier value.
                    if (offlineCalibrationList.size() > 0) {
                        offlineCalibrationDataCounter = offlineCalibrationList.size(); //calibration data counter size must be set here
                    }
                }
            }
        } catch (DBOperationException e) {
            e.printStackTrace();
        }
        return offlineCalibrationList;
    }
    /**
     * Posts one calibration per map entry through the calibration handler; the call's result is
     * not used here, and outcomes are counted by the onEvent methods below. The payload carries
     * the reading sync ids, constant 0 as the systolic value and constant 1 as the diastolic
     * value, each in a one-element list. It also carries the time saved in screen preferences
     * under KEY_CALIBRATION_DATE plus "_" and the user id.
     */
    private void syncCalibrationDataToServer(HashMap<BPCalibration, List<String>> offlineCalibrationList) {
        Log.i(TAG, "starting to sync");
        AzyncBPCalibrationHandler azyncBPCalibrationHandler = welloRequestManager.getRequestFactory().createBpCalibrationHandler();
        final Iterator<Map.Entry<BPCalibration, List<String>>> iterator = offlineCalibrationList.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<BPCalibration, List<String>> entry = iterator.next();
            AzyncBloodCalibrationModel azyncBloodCalibrationModel = new AzyncBloodCalibrationModel();
            String email = entry.getKey().getUserCredential().getEmail();
            Log.i(TAG, "sync data for " + email);
            try {
                UserCredentials userCredentials = azyncDAO.getUserByEmail(email);
                AzyncAuthentication azyncAuthentication = new AzyncAuthentication(userCredentials.getUserId(),
                        userCredentials.getEmail(),userCredentials.getAccessToken(), userCredentials.getExpiresIn(),userCredentials.getRefreshToken());
                azyncBloodCalibrationModel.setSyncIds(entry.getValue());

                List<Double> dibp = new ArrayList<>();
                List<Double> sibp = new ArrayList<>();

                BloodPressureCalibrationConstant bloodPressureCalibrationConstant = entry.getKey().getBloodPressureCalibrationConstant();
                double[] calibrationConstants = bloodPressureCalibrationConstant.getCalibrationConstants();
                sibp.add(calibrationConstants[0]);
                dibp.add(calibrationConstants[1]);

                azyncBloodCalibrationModel.setDibp(dibp);
                azyncBloodCalibrationModel.setSibp(sibp);

                String calibrationDoneOn = Utils.readScreenPrefernce(Constant.KEY_CALIBRATION_DATE + "_" + userCredentials.getId());

                // If the stored time cannot be set, the current time is sent in ISO 8601 form
                // instead.
                try {
                    azyncBloodCalibrationModel.setTimestamp(calibrationDoneOn);
                } catch (Exception e) {
                    e.printStackTrace();
                    azyncBloodCalibrationModel.setTimestamp(AzTimestampUtils.getISO8601StringForCurrentDate());
                }
                azyncBloodCalibrationModel.setAuthentication(azyncAuthentication);
                azyncBPCalibrationHandler.postBloodPressureCalibration(azyncBloodCalibrationModel);
            } catch (DBOperationException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Every calibration response counts toward onlineCalibrationDataCounter, whatever its code.
     * Only CREATED or OK marks the local calibration as online, so other codes leave it offline to
     * be selected again on a later run while it is still within eight days.
     */
    public void onEvent(PostBPCalibrationResponseEvent postBPCalibrationResponseEvent) {

        switch (postBPCalibrationResponseEvent.getResponseCode()) {
            case CREATED:
            case OK:
                AzyncBloodCalibrationModel azyncBloodCalibrationModel = (AzyncBloodCalibrationModel) postBPCalibrationResponseEvent.getRequestObject();
                String email = azyncBloodCalibrationModel.getAuthentication().getEmail();
                String azyncCalibrationId = postBPCalibrationResponseEvent.getResults().getCalibrationDataId();
                updateDatabaseForOnlineBPCalibrationSuccess(email, azyncCalibrationId);
                break;
        }
        onlineCalibrationDataCounter++;
        stopService();
    }

    /**
     * Clears the offline flag on the user's stored calibration, so isCalibrationDataFoundOffline
     * no longer selects it.
     */
    private void updateDatabaseForOnlineBPCalibrationSuccess(String email, String azyncCalibrationId) {
        try {
           BPCalibration bpCalibration = azyncDAO.getBPCalibration(email, true);
            bpCalibration.setOffline(false);
            azyncDAO.createOrUpdateUserBloodPressure(email, bpCalibration);
        }catch (DBOperationException dbe){
            dbe.printStackTrace();
        }
    }

    /**
     * A calibration network error counts as that calibration's outcome. Any other network error
     * ends reading sync and starts the calibration phase.
     */
    public void onEvent(NetworkErrorEvent networkErrorEvent) {
        if (networkErrorEvent.getResponseModel() == ResponseModel.POST_BP_CALIBRATION) {
            onlineCalibrationDataCounter++;
            stopService();
        } else {
            stopSyncReadingDataProcess();
        }
    }

    /**
     * Both queues are emptied and the running flag cleared before the calibration phase, so the
     * sync loop has nothing left to process and does not reload a record from the database.
     */
    private void stopSyncReadingDataProcess() {
        Log.i(TAG, "stop reading process called");
        Log.i(TAG, "counters matched");
        isServiceRunning = false;
        synchronized (databaseSyncIds) {
            databaseSyncIds.clear();
            syncModels.clear();
        }
        HashMap<BPCalibration, List<String>> offlineCalibrationList = isCalibrationDataFoundOffline();
        Log.i(TAG, offlineCalibrationList.size() + " size");
        // With nothing to post, the service stops now; otherwise stopping waits for the
        // calibration outcomes.
        if (offlineCalibrationList.size() > 0) {
            syncCalibrationDataToServer(offlineCalibrationList);
        }else {
            stopService();
        }
    }
    /**
     * Stops only when every calibration chosen for upload has had an outcome. Example: two
     * calibrations posted give an offline count of 2. The first response brings the online count
     * to 1 and nothing happens; the second brings it to 2 and stopSelf runs. With none chosen,
     * both stay 0 and the service stops at once.
     */
    private void stopService(){
        if(offlineCalibrationDataCounter == onlineCalibrationDataCounter){
            stopSelf();
        }
    }
}
