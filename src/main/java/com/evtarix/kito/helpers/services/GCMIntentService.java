/*
 * Receives a GCM push, logs its payload and routes it by numeric type to a sync service or to a
 * local broadcast. The type key is parsed as an int and compared against ordinal() + 1 of
 * PUSH_MESSAGE_IDENTIFIERS, so type 1 matches the first constant. The user key holds a JSON array
 * whose strings are collected and forwarded to the services under KEY_INTENT_USER_ID. Each handled
 * intent ends by calling GCMBroadCastReceiver.completeWakefulIntent, which releases the wake lock
 * the receiver took.
 */
package com.evtarix.kito.helpers.services;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.evtarix.kito.helpers.receivers.GCMBroadCastReceiver;
import com.evtarix.kito.utils.Constant;
import com.evtarix.kito.utils.Utils;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.newrelic.agent.android.instrumentation.JSONArrayInstrumentation;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class GCMIntentService extends IntentService {
    public GCMIntentService(){
        // The name given to IntentService names its worker thread.
        super(Constant.GCM_SENDER);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle pushData = intent.getExtras();

        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);

        // Only regular "gcm" messages are routed. Send errors and deleted-message notices are
        // logged, and the method then goes straight to releasing the wake lock.
        String messagetype = gcm.getMessageType(intent);
        if ("send_error".equals(messagetype)){
            Utils.loge("GCM_PUSH", "onHandleIntent", "push - error in gcm message");
        } else if ("deleted_messages".equals(messagetype)){
            Utils.logi("GCM_PUSH", "onHandleIntent", "push - push message type is delete");
        } else if ("gcm".equals(messagetype)){

            for (String pushIdentifier : pushData.keySet()){
                Object objKey = pushData.get(pushIdentifier);
                Utils.logi("GCM_PUSH", "onHandleIntent", "objKey - " +  pushIdentifier + " & value - " + objKey.toString());

            }


            // The default "0" matches no branch, because every comparison below adds 1 to an
            // ordinal. For example, a type of "3" selects the constant whose ordinal is 2.
            int pushNotificationIdentifier = Integer.parseInt(pushData.getString(Constant.PUSH_KEY_TYPE, "0")) ;

            String message = (pushData.getString(Constant.PUSH_KEY_MESSAGE));
            String pushArrivedForUser = (pushData.getString(Constant.PUSH_KEY_USER));

            Utils.logi("GCM_PUSH", "onHandleIntent", "pushNotificationIdentifier = " +  pushNotificationIdentifier + " "  + "message = " + message + " pushArrivedForUser = " + pushArrivedForUser);
            JSONArray jsonArray = null;
            List<String> userEmailIds = null;
            // With no user key, userEmailIds stays null and the started services receive a null
            // list. CareTakerIntentService and UserProfileIntentService treat a null list as
            // nothing to do.
            if (pushArrivedForUser != null){
                userEmailIds = new ArrayList<>();
                try {
                    // If the JSON cannot be parsed, the exception is thrown before the loop, so
                    // the list stays empty rather than null. For example, a value of ["u1","u2"]
                    // yields two entries in that order.
                    jsonArray = JSONArrayInstrumentation.init(pushArrivedForUser);
                    for (int i = 0 ; i < jsonArray.length(); i++){
                        userEmailIds.add(jsonArray.optString(i));
                        Utils.logi("GCM_PUSH", "onHandleIntent", "user = " + userEmailIds.get(i));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }else {
                Utils.logi("GCM_PUSH", "onHandleIntent", "user not found" );
            }

            // firmware upgrade
            if (pushNotificationIdentifier == Constant.PUSH_MESSAGE_IDENTIFIERS.FIRMWARE_UPGRADE.ordinal() + 1) {
                Utils.logi("GCM_PUSH", "onHandleIntent", "firmware update" );

                Intent firmwareUpdateIntent = new Intent(this, FirmWareUpdateIntentService.class);
                firmwareUpdateIntent.putExtra(Constant.KEY_INTENT_FIRMWARE_UPDATE_MESSAGE, message);
                startService(firmwareUpdateIntent);

            }

            // caretaker add / remove
            else if (pushNotificationIdentifier == Constant.PUSH_MESSAGE_IDENTIFIERS.CARETAKER_ADDED.ordinal() + 1||
                    pushNotificationIdentifier == Constant.PUSH_MESSAGE_IDENTIFIERS.CARETAKER_REMOVED.ordinal() + 1||
                    pushNotificationIdentifier == Constant.PUSH_MESSAGE_IDENTIFIERS.SUBSCRIBE_CARTAKER.ordinal() + 1||
                    pushNotificationIdentifier == Constant.PUSH_MESSAGE_IDENTIFIERS.UNSUBSCRIBE_CARETAKER.ordinal() + 1){
                Utils.logi("GCM_PUSH", "onHandleIntent", "caretaker add / remove" );

                Intent caretakerServiceIntent = new Intent(this,CareTakerIntentService.class);
                // The cast holds because userEmailIds is either null or the ArrayList built above.
                caretakerServiceIntent.putStringArrayListExtra(Constant.KEY_INTENT_USER_ID, (ArrayList<String>) userEmailIds);
                startService(caretakerServiceIntent );
            }

            // email change
            else if (pushNotificationIdentifier == Constant.PUSH_MESSAGE_IDENTIFIERS.EMAIL_CHANGED.ordinal() + 1){
                Utils.logi("GCM_PUSH", "onHandleIntent", "email change" );
                // Email changes and profile updates (below) both start the same profile service
                // with the same user list.
                Intent userProfileIntentService = new Intent(this, UserProfileIntentService.class);
                userProfileIntentService.putStringArrayListExtra(Constant.KEY_INTENT_USER_ID, (ArrayList<String>) userEmailIds);
                startService(userProfileIntentService);
            }

            // sync records
            else if (pushNotificationIdentifier == Constant.PUSH_MESSAGE_IDENTIFIERS.SYNC_RECORDS.ordinal() + 1){
                Utils.logi("GCM_PUSH", "onHandleIntent", "sync records" );

                // GetSyncDataService receives the same user list under the same key as the other
                // services.
                Intent getSyncDataServiceIntent = new Intent(this, GetSyncDataService.class);
                getSyncDataServiceIntent.putStringArrayListExtra(Constant.KEY_INTENT_USER_ID, (ArrayList<String>) userEmailIds);
                startService(getSyncDataServiceIntent);
            }

            // update user profile
            else if (pushNotificationIdentifier == Constant.PUSH_MESSAGE_IDENTIFIERS.UPDATE_USER_PROFILE.ordinal() + 1){
                Utils.logi("GCM_PUSH", "onHandleIntent", "update profile" );

                Intent userProfileIntentService = new Intent(this, UserProfileIntentService.class);
                userProfileIntentService.putStringArrayListExtra(Constant.KEY_INTENT_USER_ID, (ArrayList<String>) userEmailIds);
                startService(userProfileIntentService);
            }

            // show kito notification
            else if (pushNotificationIdentifier == Constant.PUSH_MESSAGE_IDENTIFIERS.KITO_APP_CONFIG.ordinal() + 1){
                Utils.logi("GCM_PUSH", "onHandleIntent", "Kito_App_Config: " + message);
                // The action is a literal string, so receivers must register for exactly this
                // value. The message travels under KEY_INTENT_KITO_NOTIFICATION.
                Intent refreshKitoIntent = new Intent("com.evtarix.kito.NOTIFICATION");
                refreshKitoIntent.putExtra(Constant.KEY_INTENT_KITO_NOTIFICATION, message);

                // LocalBroadcastManager delivers only to receivers inside this app process.
                LocalBroadcastManager.getInstance(this).sendBroadcast(refreshKitoIntent);
            }
        }

        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GCMBroadCastReceiver.completeWakefulIntent(intent);
    }
}
