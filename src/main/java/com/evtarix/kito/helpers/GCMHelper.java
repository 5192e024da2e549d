/*
 * Fetches a GCM registration id on a background thread and reports it to one static listener, and
 * also unregisters on its own thread. getGCMRegistrationId stores the listener and the
 * GoogleCloudMessaging instance, checks Play services, and then either starts registerDeviceForGCM
 * or reports failure at once. The listener receives code 1 with the id on success. It receives
 * code 2 with null when services are missing, when the id is null or when registration throws
 * IOException. unregisterGCMListener empties the listener slot, so a registration that finishes
 * later only logs.
 */
package com.evtarix.kito.helpers;

import android.content.Context;
import android.util.Log;

import com.evtarix.kito.interfaces.OnGCMRegistrationListener;
import com.evtarix.kito.utils.Constant;
import com.evtarix.kito.utils.Utils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

public class GCMHelper {

    /**
     * Shared by both worker threads; set by getGCMRegistrationId, or created lazily by a worker if
     * it is still null.
     */
    private static GoogleCloudMessaging gcm;
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    /**
     * Returns true only for ConnectionResult.SUCCESS; a user-recoverable error is merely logged,
     * and no resolution dialog is shown.
     */
    private static boolean checkPlayService(Context context) {

        boolean isPlayServiceAvail = false;

        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);

        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                Log.e("google_play_service", "google play service details not available.");
            }
        } else {
            isPlayServiceAvail = true;
        }

        return isPlayServiceAvail;
    }

    /**
     * Single slot: a second getGCMRegistrationId call replaces the first listener, so a pending
     * registration reports to the newest one.
     */
    private static OnGCMRegistrationListener gcmRegistrationListener = null;

    public static void getGCMRegistrationId(Context context, OnGCMRegistrationListener listener) {

        gcm = GoogleCloudMessaging.getInstance(context);
        gcmRegistrationListener = listener;

        if (checkPlayService(context)) {
            registerDeviceForGCM(context);
        } else {
            Utils.loge("GCM", "registerDeviceForGCM", "Play service is not available.");
            // Here the listener is called on the caller's thread, while the other results arrive
            // on the worker thread, so a listener cannot assume either thread.
            gcmRegistrationListener.onGCMRegistration(2, null);
        }
    }

    public static void unregisterGCMListener() {
        gcmRegistrationListener = null;
    }

    /**
     * Public, so it can run without getGCMRegistrationId; the worker then reports to whatever
     * listener is stored at that moment, if any.
     */
    public static void registerDeviceForGCM(final Context context) {

        Thread gcmThread = new Thread(new Runnable() {

            @Override
            public void run() {

                try {
                    String regId = null;

                    if (gcm == null) {
                        gcm = GoogleCloudMessaging.getInstance(context);
                    }

                    try {
                        // register blocks on the network, which is why this runs off the calling
                        // thread.
                        regId = gcm.register(Constant.GCM_SENDER);

                        // Copied to a local so that unregisterGCMListener clearing the field
                        // between the null check and the call cannot cause a NullPointerException.
                        final OnGCMRegistrationListener listener = gcmRegistrationListener;

                        if (listener != null) {
                            Utils.logi("GCM", "registerDeviceForGCM() : gcm id received, instance = " + listener.getClass());

                            if(regId == null) {
                                Utils.logi("GCM", "registerDeviceForGCM() : gcm id found null");
                                listener.onGCMRegistration(2, null);
                            } else {
                                Utils.logi("GCM", "registerDeviceForGCM() : gcm id found !! yiipeeee !!");
                                listener.onGCMRegistration(1, regId);
                            }

                        } else {
                            Log.e("GCM", "no handler found to receive gcm key");
                        }

                    } catch (IOException ex) {
                        Utils.loge("GCM", "registerDeviceForGCM", "exception in gcm : " + ex.getMessage());

                        final OnGCMRegistrationListener listener = gcmRegistrationListener;
                        if (listener != null) {
                            listener.onGCMRegistration(2, null);
                        } else {
                            Log.e("GCM", "no handler found to receive gcm key");
                        }
                    }
                } catch (Exception ex) {
                    Utils.loge("GCM", "registerDeviceForGCM", "exception in gcm : " + ex.getMessage());
                }
            }
        });

        gcmThread.start();
    }

    /**
     * Runs unregister on its own thread because the call blocks; a failure is only logged and no
     * one is notified.
     */
    public static void unregisterDeviceFromGCM(final Context context) {

        Thread gcmUnregisterThread = new Thread(new Runnable() {

            @Override
            public void run() {
                if (gcm == null) {
                    gcm = GoogleCloudMessaging.getInstance(context);
                }

                try {
                    gcm.unregister();
                    Utils.logi("GCM", "unregisterDeviceFromGCM() : device is unregistered from GCM");
                } catch (IOException e) {
                    e.printStackTrace();
                    Utils.loge("GCM", "unregisterDeviceFromGCM", "exception in gcm : " + e.getMessage());
                }
            }
        });
        gcmUnregisterThread.start();
    }
}
