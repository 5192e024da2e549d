/*
 * Setup that runs when the application is created. It passes the application context to the
 * request manager and data singletons, starts crash reporting, and sets SDK and logging modes from
 * BuildConfig.LOG_ENABLE. It then restores the paired device from the database into the in-memory
 * cache and stores a default SPS rate when none is set. The static context also backs
 * analyticsIdentity.
 */
package com.evtarix.kito;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.evtarix.azync.sdk.WelloRequestManager;
import com.evtarix.kito.helpers.ActivityInterceptor;
import com.evtarix.kito.middleware.DataManager;
import com.evtarix.kito.middleware.DatabaseHelper;
import com.evtarix.kito.middleware.db.AzyncDAO;
import com.evtarix.kito.middleware.db.DBObjectHolder;
import com.evtarix.kito.middleware.db.DeviceInfo;
import com.evtarix.kito.middleware.exceptions.DBOperationException;
import com.evtarix.kito.utils.Constant;
import com.evtarix.kito.utils.Utils;
import com.evtarix.sense.SDKManager;
import com.evtarix.sense.constants.SDKLogMode;
import com.evtarix.sense.constants.SDKMode;
import com.crashlytics.android.Crashlytics;
import com.segment.analytics.Analytics;

import io.fabric.sdk.android.Fabric;

public class KitoApplication extends Application {

    private final static String tag = "WelloApplication";
    /**
     * Set in onCreate; analyticsIdentity reads it, so that method relies on onCreate having run
     * first.
     */
    private static Context context = null;
    private DataManager dataManager = null;
    private WelloAzyncResponseHandler welloAzyncResponseHandler = null;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        WelloRequestManager.setApplicationContext(context);
        dataManager = DataManager.getInstance(context);
        welloAzyncResponseHandler = WelloAzyncResponseHandler.getInstance(context);
        Fabric.with(this, new Crashlytics());
        Utils.init(KitoApplication.this);

        WelloRequestManager.getInstance();
        SDKManager.sdkMode = SDKMode.REAL;
        SDKManager.sdkLogMode = BuildConfig.LOG_ENABLE ? SDKLogMode.DEBUG : SDKLogMode.RELEASE;
        Utils.setAppRunningMode(BuildConfig.LOG_ENABLE ? Constant.APP_RUNNING_MODE.DEBUG : Constant.APP_RUNNING_MODE.RELEASE);
        DeviceInfo deviceInfo = DBObjectHolder.getInstance().getDeviceInfo();
        // The database is queried only when no device is cached yet; a null result leaves the
        // cache empty.
        if ( deviceInfo == null ) {
            try {
                Log.i("deviceInfo", "getting device info from database");
                deviceInfo = new AzyncDAO(DatabaseHelper.getInstance(KitoApplication.this)).getDeviceInfo();
                if ( null !=  deviceInfo ) {
                    deviceInfo.setDeviceTypeAndVariant();
                    DBObjectHolder.getInstance().setDeviceInfo(deviceInfo);
                    // The device header, formatted "serial/firmware", is set only when both parts
                    // are non-null.
                    if ( deviceInfo.getDeviceSerial() != null && deviceInfo.getFirmwareVersion() != null ) {
                        WelloRequestManager.setDeviceIdentificationHeader(deviceInfo.getDeviceSerial()+"/"+deviceInfo.getFirmwareVersion());
                    }
                }
            } catch (DBOperationException e) {
                // A database failure is logged as a warning, and startup continues without device
                // info.
                Log.w(tag, e.getMessage());
            }
        }

        ActivityInterceptor.init(this);

        int spsRate = Utils.readIntegerScreenPrefernce(Constant.KEY_INTENT_SPS_RATE);
        // When the read rate is 0, a rate of 250 is stored in its place.
        if(spsRate == 0){
            Utils.loadScreenPrefernce(Constant.KEY_INTENT_SPS_RATE, 250);
        }
    }

    public static void analyticsIdentity(String yourUniqueIdentifierString){
        Analytics.with(KitoApplication.context).identify(yourUniqueIdentifierString);
    }
}
