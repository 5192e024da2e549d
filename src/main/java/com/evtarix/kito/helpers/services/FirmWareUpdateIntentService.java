/*
 * Checks whether a firmware update is offered for the current device and, if so, records a popup
 * flag and the push message in screen preferences. The active user's credentials and device info
 * come from DBObjectHolder, not from the database. The device type and variant strings are sent
 * with the Bearer token to the remote OTA list endpoint, and the response is judged by
 * Utils.isFirmwareUpgradeAvailable. The message arrives in the start intent under
 * KEY_INTENT_FIRMWARE_UPDATE_MESSAGE, as GCMIntentService puts it there.
 */
package com.evtarix.kito.helpers.services;

import android.app.IntentService;
import android.content.Intent;

import com.evtarix.azync.events.OtaListResponseEvent;
import com.evtarix.azync.interfaces.IAzyncServices;
import com.evtarix.azync.sdk.WelloRequestManager;
import com.evtarix.kito.middleware.DatabaseHelper;
import com.evtarix.kito.middleware.db.AzyncDAO;
import com.evtarix.kito.middleware.db.DBObjectHolder;
import com.evtarix.kito.middleware.db.UserCredentials;
import com.evtarix.kito.utils.Constant;
import com.evtarix.kito.utils.Utils;

public class FirmWareUpdateIntentService extends IntentService {

    private static final String TAG_NAME = "FirmWareUpdateIntentService";
    private AzyncDAO azyncDAO = null;
    private WelloRequestManager welloRequestManager = WelloRequestManager.getInstance();
    private String serverVersion = null;

    public FirmWareUpdateIntentService() {
        super("FirmWareUpdateIntentService");
        Utils.logi(TAG_NAME,"FirmWareUpdateIntentService constructor called");

        azyncDAO = new AzyncDAO(DatabaseHelper.getInstance(this));
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String message = intent.getStringExtra(Constant.KEY_INTENT_FIRMWARE_UPDATE_MESSAGE);

        IAzyncServices iAzyncServices = welloRequestManager.createAzyncService();
        // Only the active user in the shared holder is checked. A null holder entry logs and
        // returns.
        UserCredentials userCredentials = DBObjectHolder.getInstance().getUserCredentials();

        if (userCredentials != null ){
            // With no device info nothing is requested and nothing is logged.
            if (DBObjectHolder.getInstance().getDeviceInfo() != null ){

                Utils.logi(TAG_NAME,"sync request for " + DBObjectHolder.getInstance().getDeviceInfo().getDeviceType().getString() + ", " + DBObjectHolder.getInstance().getDeviceInfo().getDeviceType().getVariant().getString());
                OtaListResponseEvent getlatestOtaResponseEvent = iAzyncServices.getOtaList("Bearer " + userCredentials.getAccessToken(), DBObjectHolder.getInstance().getDeviceInfo().getDeviceType().getString(), DBObjectHolder.getInstance().getDeviceInfo().getDeviceType().getVariant().getString());
                if (getlatestOtaResponseEvent != null){
                    Utils.logi(TAG_NAME, "sync response" + getlatestOtaResponseEvent);

                    Boolean isUpdateAvailable = Utils.isFirmwareUpgradeAvailable(getlatestOtaResponseEvent);
                    // The result has three states. Null and false both leave preferences
                    // untouched. Only true writes the flag and the message.
                    if (isUpdateAvailable!= null){
                        if (isUpdateAvailable){
                            Utils.loadScreenPrefernce(Constant.KEY_INTENT_SHOW_FIRMWARE_UPDATE_POPUP,"true");
                            // The stored message is whatever the intent carried, which is null if
                            // the push had none.
                            Utils.loadScreenPrefernce(Constant.KEY_INTENT_FIRMWARE_UPDATE_MESSAGE,message);
                        }

                    }
                    Utils.logi(TAG_NAME,  " updgrade available = " + isUpdateAvailable);

                } else {
                    Utils.logi(TAG_NAME,"firmware response found null");
                }
            }

        } else {
            Utils.logi(TAG_NAME,"user credential found null");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Utils.logi(TAG_NAME,"ondestroy called");
    }

}
