/*
 * Sends locally stored readings to the sync server and records what the server returns.
 * getInstance creates one instance on its first call, and that instance registers with the
 * WelloRequestManager so login and post-sync response events reach the two onEvent handlers.
 * startOfflineSync turns each offline SyncModel row into an AzyncSyncModel and posts it. A CREATED
 * response carries that model back, and its local id is used to write the server sync id into the
 * database and into that day's entry in the sync cache. A successful login response writes the new
 * tokens to the stored user credentials, and also to preferences when that user's email is the one
 * stored there.
 */
package com.evtarix.kito.sync;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.evtarix.azync.events.LoginResponseEvent;
import com.evtarix.azync.events.PostSyncResponseEvent;
import com.evtarix.azync.models.AzyncAuthentication;
import com.evtarix.azync.models.AzyncLoginModel;
import com.evtarix.azync.models.AzyncSyncModel;
import com.evtarix.azync.sdk.AzyncSyncHandler;
import com.evtarix.azync.sdk.WelloRequestManager;
import com.evtarix.azync.utils.AzTimestampUtils;
import com.evtarix.kito.R;
import com.evtarix.kito.WelloAzyncResponseHandler;
import com.evtarix.kito.middleware.DataManager;
import com.evtarix.kito.middleware.DatabaseHelper;
import com.evtarix.kito.middleware.SyncCacheManager;
import com.evtarix.kito.middleware.db.AzyncDAO;
import com.evtarix.kito.middleware.db.SyncModel;
import com.evtarix.kito.middleware.db.UserCredentials;
import com.evtarix.kito.middleware.exceptions.DBOperationException;
import com.evtarix.kito.middleware.utils.AzStringUtils;
import com.evtarix.kito.utils.Utils;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * Manage the sync operation with server.
 */
public class SyncManager {

    private static final String TAG_NAME = "AZOI_SyncManager";

    private WelloRequestManager welloRequestManager = null;

    private AzyncDAO azyncDAO = null;

    private Context context = null;

    private DatabaseHelper dbHelper = null;

    private static SyncManager syncManager = null;

    private SyncManager(Context context) {

        this.context = context;

        welloRequestManager = WelloRequestManager.getInstance();

        // Registers this instance so the request manager can deliver the response events that the
        // onEvent methods below handle.
        welloRequestManager.registerSubscriber(this);

        dbHelper = DatabaseHelper.getInstance(context);

        // The DAO wraps the same DatabaseHelper that saveUserToken uses directly for the
        // credentials table.
        azyncDAO = new AzyncDAO(dbHelper);

    }

    /**
     * Only the first call creates the instance, so the context passed on any later call is
     * ignored.
     */
    public static SyncManager getInstance(Context context) {

        if (syncManager == null) {

            syncManager = new SyncManager(context);

        }

        return syncManager;

    }

    /**
     * Start an offline sync to azync server from client end for new background
     * sync
     */
    public void startOfflineSync() {

        // A DBOperationException ends the method with only a printed stack trace, and rows not yet
        // posted wait for a later call.
        try {

            // Read all the offline sync data from Database
            List<SyncModel> offlineSyncList = azyncDAO.getAllOfflineSync(0);

            // One request handler is made and reused for every row. Each postSync is answered
            // later by a PostSyncResponseEvent, not by a return value.
            AzyncSyncHandler azyncSyncRequest = welloRequestManager.getRequestFactory().createSyncRequest();

            // An empty list sends nothing.
            for (SyncModel syncModelObj : offlineSyncList) {

                UserCredentials userCredentials = syncModelObj.getUserCredentials();

                // Each row carries its own user's credentials, so rows from several users are each
                // posted with that user's tokens.
                AzyncAuthentication authentication = new AzyncAuthentication(userCredentials.getUserId(),
                        userCredentials.getEmail(),
                        userCredentials.getAccessToken(),
                        userCredentials.getExpiresIn(),
                        userCredentials.getRefreshToken());

                AzyncSyncModel azyncSyncModel = new AzyncSyncModel();

                azyncSyncModel.setAuthentication(authentication);

                // Blood pressure is attached only when both values are present, so a row holding
                // just one of them sends no blood pressure at all.
                if (syncModelObj.getDiastolicBloodPressure() != null && syncModelObj.getSystolicBloodPressure() != null) {

                    AzyncSyncModel.BloodPressure bloodPressureObj = azyncSyncModel.new BloodPressure();

                    bloodPressureObj.setDiastolicBloodPressure(syncModelObj.getDiastolicBloodPressure());
                    bloodPressureObj.setSystolicBloodPressure(syncModelObj.getSystolicBloodPressure());
                    azyncSyncModel.setBloodPressure(bloodPressureObj);

                }

                azyncSyncModel.setRawData(syncModelObj.getRawData());

                // The stored date and time are sent as a string with its time zone.
                // updateSyncRecordWithSyncIDFromServer later parses this same string to find the
                // cache day.
                azyncSyncModel.setDateTimeWithTZ(AzTimestampUtils.getDateTimeWithTimeZone(syncModelObj.getDateTime()));

                // The ECG graph is stored as one comma-separated string: for example,
                // "0.5,0.7,0.6" splits into three strings that become a list of three doubles, and
                // an empty string gives an empty array.
                String[] ecgGraph = TextUtils.split(syncModelObj.getEcgGraph(), ",");

                List<Double> ecgGraphList = AzStringUtils.getDoubleListFromStringList(ecgGraph);

                azyncSyncModel.setEcgGraph(ecgGraphList);

                azyncSyncModel.setHeartRate(syncModelObj.getHeartRate());

                // The local row id travels with the request, and the CREATED handler reads it back
                // from the request object to know which row to update.
                azyncSyncModel.setId(syncModelObj.getId());

                azyncSyncModel.setRespirationRate(syncModelObj.getRespirationRate());

                azyncSyncModel.setSpo2(syncModelObj.getSpo2());

                azyncSyncModel.setObjectTemperature(syncModelObj.getObjectTemperature());

                azyncSyncRequest.postSync(azyncSyncModel);

            }

        } catch (DBOperationException e) {
            e.printStackTrace();
        }

    }

    /**
     * Save the access token, refresh token and expiration for next use of user
     * credentials
     * 
     * @param loginResponseEvent
     */
    private void saveUserToken(LoginResponseEvent loginResponseEvent) {

        // The request object of a login response is cast to the AzyncLoginModel that was sent, and
        // its username is looked up as the user's email.
        AzyncLoginModel azyncLoginObject = (AzyncLoginModel) loginResponseEvent.getRequestObject();

        try {

            UserCredentials userCredentialObj = azyncDAO.getUserByEmail(azyncLoginObject.getUsername());

            // The access token, expiry and refresh token from the response overwrite the stored
            // values, then update writes the row back through the ORMLite Dao.
            userCredentialObj.setAccessToken(loginResponseEvent.getResults().getAccessToken());

            userCredentialObj.setExpiresIn(loginResponseEvent.getResults().getExpiresIn());

            userCredentialObj.setRefreshToken(loginResponseEvent.getResults().getRefreshToken());

            Dao<UserCredentials, Integer> userCredentialsDAO = dbHelper.getUserCredentialDAO();

            userCredentialsDAO.update(userCredentialObj);

            // Get the email for username from Preference
            String userEmailFromPreference = Utils.readScreenPrefernce(context.getResources()
                    .getString(R.string.preference_user_email_token));

            // Preferences change only when this user's email matches the one stored there, so a
            // login for any other stored user updates just the database.
            if (userEmailFromPreference.equals(userCredentialObj.getEmail())) {

                // Save the token in Preference
                Utils.loadScreenPrefernce(context.getResources().getString(R.string.preference_user_access_token),
                        loginResponseEvent.getResults().getAccessToken());

                Utils.loadScreenPrefernce(context.getResources().getString(R.string.preference_user_refresh_token),
                        loginResponseEvent.getResults().getRefreshToken());

                // The email is written back with the value just read, so it stays the same.
                Utils.loadScreenPrefernce(context.getResources().getString(R.string.preference_user_email_token),
                        userEmailFromPreference);

            }

        } catch (DBOperationException e) {
            // Failures are only logged, and the tokens from this response are then not saved.
            Log.e(TAG_NAME, e.getMessage());
        } catch (SQLException e) {
            Log.e(TAG_NAME, e.getMessage());
        }

    }

    // Event subscriber for login request status
    public void onEventMainThread(LoginResponseEvent loginResponseEvent) {

        // Only OK stores anything. UNAUTHORIZED and BAD_REQUEST are logged, and other codes are
        // dropped without a log.
        switch (loginResponseEvent.getResponseCode()) {

        case OK:

            saveUserToken(loginResponseEvent);

            break;

        case UNAUTHORIZED:

            Log.e(TAG_NAME, loginResponseEvent.getMessage());

            break;

        case BAD_REQUEST:

            Log.e(TAG_NAME, loginResponseEvent.getMessage());

            break;

        default:
            break;
        }

    }

    /**
     * Update the SyncID in SyncCache and in DB if exist. For new bulk sync and
     * offline sync
     * 
     * @param azyncSyncModel
     * @param strSyncID
     */
    private void updateSyncRecordWithSyncIDFromServer(AzyncSyncModel azyncSyncModel, String strSyncID) {

        try {

            // The database row is updated first, by local id, whether or not the session check
            // below passes.
            azyncDAO.updateSyncWithAzyncSyncID(azyncSyncModel.getId(), strSyncID);

            // Validate the user account
            if (WelloAzyncResponseHandler.validateSession(azyncSyncModel.getAuthentication())) {

                // The date string sent with the request is parsed in the device's default time
                // zone, and getStartDate of it gives the key of that day's map in the sync cache.
                Date azyncDate = AzTimestampUtils.getDateFromDateFormatString(azyncSyncModel.getDateTimeWithTZ(), TimeZone.getDefault());

                SyncCacheManager syncCacheManager = DataManager.getInstance(context).getSyncCache();

                Map<String, SyncModel> cacheData = (Map) syncCacheManager.get(AzTimestampUtils.getStartDate(azyncDate));

                if (cacheData != null) {

                    // Day maps are keyed by id strings, so the local id is turned into a string:
                    // id 42 looks up "42".
                    SyncModel syncModelObj = cacheData.get("" + azyncSyncModel.getId());

                    if (syncModelObj != null) {

                        syncModelObj.setSyncID(strSyncID);
                        syncModelObj.setOffline(false);

                        // The same object is also stored under the server sync id. The entry under
                        // the local id is not removed, so both keys then lead to it.
                        cacheData.put(strSyncID, syncModelObj);

                    }

                }

            }

        } catch (DBOperationException e) {
            e.printStackTrace();
        }

    }

    // Event subscriber for postSync request status
    public void onEventBackgroundThread(PostSyncResponseEvent postSyncResponseEvent) {

        // Only CREATED changes state: the request object is the AzyncSyncModel posted by
        // startOfflineSync, and the returned sync id is written for it. Error codes are only
        // logged.
        switch (postSyncResponseEvent.getResponseCode()) {

        case UNAUTHORIZED:

            Log.e(TAG_NAME, postSyncResponseEvent.getMessage());

            break;

        case BAD_REQUEST:

            Log.e(TAG_NAME, postSyncResponseEvent.getMessage());

            break;

        case CREATED:

            AzyncSyncModel azyncSyncModel = (AzyncSyncModel) postSyncResponseEvent.getRequestObject();

            updateSyncRecordWithSyncIDFromServer(azyncSyncModel, postSyncResponseEvent.getResults().getSyncId());

            break;

        default:
            break;
        }

    }

}
