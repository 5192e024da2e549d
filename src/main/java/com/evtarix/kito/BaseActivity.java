package com.evtarix.kito;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.Toast;

import com.evtarix.kito.data.UserInfo;
import com.evtarix.kito.utils.Constant;
import com.evtarix.kito.view.ResponseConfirmationDialog;

/**
 * Base of every screen: the sign-up values shared by the flow's fragments, the running flag the hosts
 * check before swapping fragments, a click debounce, empty defaults for the ICreateAccount callbacks, and
 * the app-config push's message (GCMIntentService's local broadcast) shown on the screen that is open.
 */
public class BaseActivity extends FragmentActivity implements ICreateAccount {

    /** Clicks closer together than this are dropped. */
    public static final long SAFE_CLICK_INTERVAL = 500;

    public UserInfo userInfo = new UserInfo();
    protected boolean isActivityRunning = false;
    private long lastClickTime = -SAFE_CLICK_INTERVAL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isActivityRunning = true;
    }

    @Override
    protected void onDestroy() {
        isActivityRunning = false;
        super.onDestroy();
    }

    private final BroadcastReceiver kitoNotificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            new ResponseConfirmationDialog(BaseActivity.this, null,
                    intent.getStringExtra(Constant.KEY_INTENT_KITO_NOTIFICATION), null, true).show();
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(this).registerReceiver(kitoNotificationReceiver,
                new IntentFilter("com.evtarix.kito.NOTIFICATION"));
    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(kitoNotificationReceiver);
        super.onPause();
    }

    /**
     * True for the first click and for any click at least SAFE_CLICK_INTERVAL ms after the last accepted one.
     */
    public boolean isItSafeClick() {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime < SAFE_CLICK_INTERVAL) {
            return false;
        }
        lastClickTime = now;
        return true;
    }

    @Override
    public void launchDeviceConnection() {
    }

    @Override
    public void beginTransaction(Constant.ID id, Bundle bundle) {
    }

    @Override
    public void launchDashBoard() {
    }

    @Override
    public void backToHomeScreen() {
    }

    @Override
    public void log(String tag, String method, String msg) {
        Log.i(tag, method + ": " + msg);
    }

    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public void changeOrientation(int orientation) {
        setRequestedOrientation(orientation);
    }
}
