/*
 * Runs on the IntentService worker thread. onHandleIntent filters the locally stored users by the
 * ids in the intent. For each match, syncUser fetches the user's readings over a date range,
 * stores the new ones and moves the user's search-cache date to the newest reading. The SDK's
 * callback call is made blocking with a latch, so users are handled one at a time. Both methods
 * share the DAO and request manager created in the constructor.
 */
package com.evtarix.kito.helpers.services;

import android.app.IntentService;
import android.content.Intent;

import com.evtarix.azync.constants.ResponseCode;
import com.evtarix.azync.events.GetSyncIdsWithModelResponseEvent;
import com.evtarix.azync.events.GetSyncIdsWithModelResponseEvent.AzyncSyncModelResponse;
import com.evtarix.azync.interfaces.IAzyncServices;
import com.evtarix.azync.sdk.WelloRequestManager;
import com.evtarix.azync.utils.AzTimestampUtils;
import com.evtarix.kito.middleware.DataManager;
import com.evtarix.kito.middleware.DatabaseHelper;
import com.evtarix.kito.middleware.db.AzyncDAO;
import com.evtarix.kito.middleware.db.DBObjectHolder;
import com.evtarix.kito.middleware.db.SyncModel;
import com.evtarix.kito.middleware.db.UserCredentials;
import com.evtarix.kito.middleware.db.UserSyncWebSearchCache;
import com.evtarix.kito.middleware.db.Users;
import com.evtarix.kito.middleware.exceptions.DBOperationException;
import com.evtarix.kito.utils.Constant;
import com.evtarix.kito.utils.Utils;

import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Fetches, for each stored user whose id is in the KEY_INTENT_USER_ID extra, the readings taken
 * since the user's web search cache date (all of them the first time) and stores those not yet
 * stored. Readings of the active user also go into DataManager's cache.
 */
public class GetSyncDataService extends IntentService {
    private static final String TAG_NAME = "GetSyncDataService";
    private AzyncDAO azyncDAO = null;
    private WelloRequestManager welloRequestManager = null;

    public GetSyncDataService() {
        super("GetSyncDataService");
        welloRequestManager = WelloRequestManager.getInstance();
        azyncDAO = new AzyncDAO(DatabaseHelper.getInstance(this));
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent and a missing extra both lead to the early return with only a log line.
        List<String> userIds = intent == null ? null : intent.getStringArrayListExtra(Constant.KEY_INTENT_USER_ID);
        if (userIds == null) {
            Utils.logi(TAG_NAME, "user found null");
            return;
        }
        try {
            // Users come from the local store, so an id in the extra with no stored user is
            // ignored. A DBOperationException here skips every user.
            List<Users> usersList = azyncDAO.getUsers();
            IAzyncServices iAzyncServices = welloRequestManager.createAzyncService();
            for (Users user : usersList) {
                if (userIds.contains(user.getUserId())) {
                    try {
                        // Full credentials are looked up by email so the access token is at hand.
                        // A failure for one user is printed and the loop goes on to the next.
                        syncUser(iAzyncServices, azyncDAO.getUserByEmail(user.getEmail()));
                    } catch (DBOperationException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (DBOperationException e) {
            e.printStackTrace();
        }
    }

    private void syncUser(IAzyncServices iAzyncServices, UserCredentials userCredentials) throws DBOperationException {
        String email = userCredentials.getEmail();
        UserSyncWebSearchCache searchCache = azyncDAO.getUserSyncWebSearchCache(email);
        // Without a cache row the range starts at the epoch, so the first sync asks for every
        // reading up to now.
        Date from = searchCache == null ? new Date(0) : searchCache.getDateTime();

        // The SDK has only the callback form of this call, so this worker thread waits for it.
        final CountDownLatch latch = new CountDownLatch(1);
        // One-slot array so the anonymous callback can hand back either the event or the
        // RetrofitError. The latch's countDown makes that write visible to this thread after await
        // returns.
        final Object[] result = new Object[1];
        iAzyncServices.getSyncIdsWithModel("Bearer " + userCredentials.getAccessToken(),
                AzTimestampUtils.getDateTimeWithTimeZone(from), AzTimestampUtils.getDateTimeWithTimeZone(new Date()),
                new Callback<GetSyncIdsWithModelResponseEvent>() {
                    @Override
                    public void success(GetSyncIdsWithModelResponseEvent event, Response response) {
                        result[0] = event;
                        latch.countDown();
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        result[0] = error;
                        latch.countDown();
                    }
                });
        try {
            // The await result is ignored: after 60 s with no callback, result[0] stays null and
            // falls into the timeout branch below.
            latch.await(60, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            return;
        }
        // Covers both a RetrofitError and a null left by a timeout. The cache date stays
        // unchanged, so the same range is asked for again next time.
        if (!(result[0] instanceof GetSyncIdsWithModelResponseEvent)) {
            // NOT_FOUND means the server has no newer readings; other failures are retried by the next push.
            Utils.logi(TAG_NAME, "no readings for " + email + ": "
                    + (result[0] instanceof RetrofitError ? ResponseCode.getResonseCode((RetrofitError) result[0]) : "timeout"));
            return;
        }
        GetSyncIdsWithModelResponseEvent event = (GetSyncIdsWithModelResponseEvent) result[0];
        if (event.getResults() == null || event.getResults().getSyncIdList() == null) {
            return;
        }
        UserCredentials active = DBObjectHolder.getInstance().getUserCredentials();
        // Only the signed-in user's readings go into the in-memory day cache; other users'
        // readings are only stored.
        boolean isActiveUser = active != null && userCredentials.getUserId().equals(active.getUserId());
        // Starts at the old from date, so a reply with only known or unreadable readings keeps the
        // date where it was. For example, from 10:00 with new readings at 10:05 and 10:20 makes
        // newest 10:20.
        Date newest = from;
        for (AzyncSyncModelResponse reading : event.getResults().getSyncIdList()) {
            // Readings already stored under this server sync id are skipped, which makes
            // overlapping ranges harmless.
            if (azyncDAO.ifSyncRecordExistsByAzyncId(reading.getSyncId()) != null) {
                continue;
            }
            SyncModel syncModel = DataManager.toSyncModel(reading);
            if (syncModel == null) {
                Utils.loge(TAG_NAME, "syncUser", "bad timestamp " + reading.getDateTimeWithTZ());
                continue;
            }
            azyncDAO.createSync(email, syncModel);
            if (isActiveUser) {
                DataManager.getInstance(this).putRecordInCache(syncModel);
            }
            if (syncModel.getDateTime().after(newest)) {
                newest = syncModel.getDateTime();
            }
        }
        // Written even when nothing new arrived. The next run starts from the newest reading's
        // time, so that reading is fetched again and then dropped by the existence check above.
        UserSyncWebSearchCache newCache = new UserSyncWebSearchCache();
        newCache.setDateTime(newest);
        azyncDAO.createOrUpdateWebSearchCache(email, newCache);
    }
}
