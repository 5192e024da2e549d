/*
 * Handles connectivity changes and app updates. When Wi-Fi or mobile data is connected it starts
 * SyncOfflineDataService and logs an analytics event, and with neither it stops the service. After
 * a package replacement it requests a GCM registration id with this instance as listener.
 * onGCMRegistration stores the id, registers it with the azync server for every stored user, then
 * unregisters the listener. The context field, set by the constructor or by onReceive, is what
 * onGCMRegistration uses to open the database, so it must be set before that callback arrives.
 */
package com.evtarix.kito.helpers.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.evtarix.azync.models.AzyncAuthentication;
import com.evtarix.azync.models.AzyncRegisterDeviceGCMModel;
import com.evtarix.azync.sdk.AzyncGCMHandler;
import com.evtarix.azync.sdk.WelloRequestManager;
import com.evtarix.kito.helpers.GCMHelper;
import com.evtarix.kito.helpers.services.SyncOfflineDataService;
import com.evtarix.kito.interfaces.OnGCMRegistrationListener;
import com.evtarix.kito.middleware.DatabaseHelper;
import com.evtarix.kito.middleware.db.AzyncDAO;
import com.evtarix.kito.middleware.db.UserCredentials;
import com.evtarix.kito.middleware.db.Users;
import com.evtarix.kito.middleware.exceptions.DBOperationException;
import com.evtarix.kito.utils.Constant;
import com.evtarix.kito.utils.Utils;

import java.util.HashMap;
import java.util.List;

public class KitoBroadCastReceiver extends BroadcastReceiver implements OnGCMRegistrationListener {

    /**
     * Shared between onReceive and the later onGCMRegistration callback; it stays null after the
     * no-argument constructor until onReceive runs.
     */
    private Context context;

    public KitoBroadCastReceiver() {
    }

    /**
     * A listener for GCMHelper.getGCMRegistrationId outside a broadcast, as after a log in or sign up.
     */
    public KitoBroadCastReceiver(Context context) {
        this.context = context;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        String action = intent.getAction();
        if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo wifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo mobile = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

            // Only Wi-Fi and mobile are checked, so any other network type counts as offline and
            // stops the sync service.
            if ((wifi != null && wifi.isConnected()) || (mobile != null && mobile.isConnected())) {
                Utils.logi("network connection", "network connection available.");
                Intent syncOfflineDataService = new Intent(context, SyncOfflineDataService.class);
                context.startService(syncOfflineDataService);

                HashMap<String, String> keyValuePair = new HashMap<String, String>();
                // The label is wifi whenever Wi-Fi reports available, even when only mobile is
                // connected; otherwise it is cellular.
                keyValuePair.put("type_of_network", wifi != null && wifi.isAvailable() ? "network_type_wifi" : "network_type_cellular");
                Utils.analyticsEvent("network_availability", keyValuePair, false);
            } else {
                Intent syncOfflineDataService = new Intent(context, SyncOfflineDataService.class);
                context.stopService(syncOfflineDataService);

                Utils.logi("network connection", "network connection not available.");
            }
        } else if (action.equals(Intent.ACTION_PACKAGE_REPLACED)) {

            //register gcm here
            GCMHelper.getGCMRegistrationId(context.getApplicationContext(), this);

            Utils.logi("UPDATE APP", "app updated");
        }
    }

    @Override
    public void onGCMRegistration(int result, String gcmId) {

        // Only a result of 1 with a non-null id leads to server registration; every other outcome
        // is just logged.
        if (result == 1) {
            if (gcmId != null) {
                Utils.logi("GCM", "onGCMRegistration", "now registering gcm to azync");

                // The new id is saved through Utils.loadScreenPrefernce under the device GCM id
                // key.
                Utils.loadScreenPrefernce(Constant.KEY_INTENT_DEVICE_GCM_ID, gcmId);

                // The stored users are read from the database: a fresh process (after an update) has
                // no list in DBObjectHolder.
                AzyncDAO azyncDAO = new AzyncDAO(DatabaseHelper.getInstance(context));
                List<Users> usersList = null;
                // A database failure leaves usersList null, so no user is registered.
                try {
                    usersList = azyncDAO.getUsers();
                } catch (DBOperationException e) {
                    e.printStackTrace();
                }
                if (usersList != null && usersList.size() > 0) {

                    // One handler is created and reused for every user in the loop.
                    AzyncGCMHandler azyncGCMHandler = WelloRequestManager.getInstance().getRequestFactory().createGcmHandler();

                    for (int i = 0; i < usersList.size(); i++) {
                        AzyncRegisterDeviceGCMModel azyncRegisterDeviceGCMModel = new AzyncRegisterDeviceGCMModel();
                        try {
                            // Each user's full credentials are looked up by email. A lookup
                            // failure skips only that user, and the loop goes on with the next.
                            UserCredentials userCredentials = azyncDAO.getUserByEmail(usersList.get(i).getEmail());
                            azyncRegisterDeviceGCMModel.setAuthentication(new AzyncAuthentication(userCredentials.getUserId()
                                    , userCredentials.getEmail()
                                    , userCredentials.getAccessToken()
                                    , userCredentials.getExpiresIn()
                                    , userCredentials.getRefreshToken()));
                            azyncRegisterDeviceGCMModel.setRegistrationId(gcmId);
                            azyncGCMHandler.registerDevice(azyncRegisterDeviceGCMModel);

                            Utils.logi("GCM", "onGCMRegistration", "gcm updated for user = " + usersList.get(i).getEmail());
                        } catch (DBOperationException e) {
                            e.printStackTrace();
                        }
                    }
                    // This line is logged once the loop ends, even if some users were skipped.
                    Utils.logi("GCM", "onGCMRegistration", "gcm registered to azync server");
                }
            } else {
                //gcm registration failed
                Utils.loge("GCM", "onGCMRegistration", "gcmId found null");
            }
        } else {
            //gcm registration failed
            Utils.loge("GCM", "onGCMRegistration", "gcm registration failed");
        }
        // Runs on every path: success, null id and failed registration.
        GCMHelper.unregisterGCMListener();
    }
}
