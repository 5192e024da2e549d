/*
 * Refreshes the locally stored caretaker list for each stored user whose id arrives in the start
 * intent, then tells in-app listeners to reload. On the IntentService worker thread it reads the
 * id list, loads every stored user and, for each match, fetches that user's access token and calls
 * the remote caretaker endpoint with a Bearer header. A non-null response goes to
 * WelloAzyncResponseHandler for storage. A NOT_FOUND failure instead deletes that user's
 * caretakers. The DAO and request manager are built once in the constructor and shared by every
 * intent this instance handles.
 */
package com.evtarix.kito.helpers.services;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.evtarix.azync.constants.ResponseCode;
import com.evtarix.azync.events.GetCareTakerResponseEvent;
import com.evtarix.azync.interfaces.IAzyncServices;
import com.evtarix.azync.sdk.WelloRequestManager;
import com.evtarix.kito.WelloAzyncResponseHandler;
import com.evtarix.kito.middleware.DatabaseHelper;
import com.evtarix.kito.middleware.db.AzyncDAO;
import com.evtarix.kito.middleware.db.UserCredentials;
import com.evtarix.kito.middleware.db.UserPreferences;
import com.evtarix.kito.middleware.db.Users;
import com.evtarix.kito.middleware.exceptions.DBOperationException;
import com.evtarix.kito.utils.Constant;
import com.evtarix.kito.utils.Utils;

import java.util.List;

public class CareTakerIntentService extends IntentService {
    private static final String TAG_NAME = "CareTakerIntentService";
    private AzyncDAO azyncDAO = null;
    private WelloRequestManager welloRequestManager = null;

    public CareTakerIntentService() {
        super("CareTakerIntentService");
        Utils.logi(TAG_NAME,"CareTakerIntentService constructor called");
        welloRequestManager = WelloRequestManager.getInstance();
        azyncDAO = new AzyncDAO(DatabaseHelper.getInstance(this));
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Utils.logi(TAG_NAME,"onHandleIntent");
        if (intent!= null){
            Utils.logi(TAG_NAME,"intent not null");

            // Entries are matched against each stored user's getUserId(), so the sender must put
            // user ids in this list. A null list skips all work, including the broadcast.
            List<String> userIds =  intent.getStringArrayListExtra(Constant.KEY_INTENT_USER_ID);
            if (userIds!= null){
                Utils.logi(TAG_NAME,"user found");
                try {

                    // A DBOperationException here jumps to the outer catch and skips the
                    // broadcast.
                    List<Users> usersList = azyncDAO.getUsers();
                    IAzyncServices iAzyncServices = welloRequestManager.createAzyncService();
                    // Ids with no stored user are ignored. An empty id list makes no network
                    // calls, but the broadcast is still sent.
                    for (int i = 0 ; i < usersList.size(); i++){
                        if (userIds.contains(usersList.get(i).getUserId())){
                            Utils.logi(TAG_NAME,"syncing for user = " + usersList.get(i).getEmail());

                            try{
                                // A DBOperationException from this lookup, or from the delete in
                                // the catch below, skips only this user through the catch that
                                // wraps this block.
                                UserCredentials userCredentials = azyncDAO.getUserByEmail(usersList.get(i).getEmail());

                                try{
                                    // The call runs synchronously on the worker thread, so users
                                    // are synced one after another.
                                    GetCareTakerResponseEvent getCareTakerResponseEvent = iAzyncServices.getCareTakerList("Bearer " + userCredentials.getAccessToken());
                                    if (getCareTakerResponseEvent != null){
                                        Utils.logi(TAG_NAME,"sync response" + getCareTakerResponseEvent);
                                        Utils.logi(TAG_NAME,"response is ok and updating db for " + usersList.get(i).getEmail());
                                        WelloAzyncResponseHandler.getInstance(this).updateCareTakerInDB(getCareTakerResponseEvent, usersList.get(i).getEmail());
                                    } else {
                                        Utils.logi(TAG_NAME,"sync response found null");
                                    }
                                } catch (Exception e ){
                                    // This catch also receives exceptions thrown by
                                    // updateCareTakerInDB, not only by the network call, and maps
                                    // each to a ResponseCode.
                                    ResponseCode responseCode = ResponseCode.getResonseCode(e);
                                    Utils.logi(TAG_NAME, "alya retrofit exception ma gyu. jo eno response = " + ResponseCode.getResonseCode(e));

                                    // Only NOT_FOUND clears the stored caretakers. Any other code
                                    // leaves them as they were.
                                    if(responseCode == ResponseCode.NOT_FOUND) {
                                        UserPreferences userPreferences = azyncDAO.getUserPreference(usersList.get(i).getEmail());
                                        azyncDAO.deleteAllCareTaker(userPreferences);
                                    }
                                }


                            } catch (DBOperationException d){
                                d.printStackTrace();
                            }
                        }
                    }


                    // Sent once after the loop, even if every user failed, so listeners reload
                    // whatever the database now holds.
                    Intent intentBroadCast = new Intent();
                    intentBroadCast.setAction(Constant.INTENT_FILTER_REFRESH_CARETAKER);
                    LocalBroadcastManager.getInstance(this).sendBroadcast(intentBroadCast);
                    Utils.logi(TAG_NAME, "Send Broadcast");

                } catch (DBOperationException e){
                    e.printStackTrace();
                }
            }else {
                Utils.logi(TAG_NAME,"user found null");
            }

        }else {
            Utils.logi(TAG_NAME,"intent null");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Utils.logi(TAG_NAME,"ondestroy called");
    }

}
