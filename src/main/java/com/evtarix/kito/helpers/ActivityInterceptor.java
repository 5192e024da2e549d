/*
 * Detects when the whole app leaves the foreground by counting activity starts against stops,
 * after init registers one shared instance with the Application. When the counts meet, it stores
 * the switch-user preference as "true", so a later start of an ordinary screen broadcasts the
 * SHOW_SWITCH_USER_SCREEN action. Seven activity types, including the splash, login and user-list
 * screens, neither set the flag nor trigger the broadcast. BLOCK_SWITCH_USER lets other code skip
 * one such marking.
 */
package com.evtarix.kito.helpers;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.evtarix.kito.KitoSplash;
import com.evtarix.kito.connection.pairing.KitoPairingActivity;
import com.evtarix.kito.dashboard.switchuser.AddNewUserActivity;
import com.evtarix.kito.dashboard.switchuser.HomeUserListActivity;
import com.evtarix.kito.interfaces.IApplicationLifecycle;
import com.evtarix.kito.setup.CreateAccountActivity;
import com.evtarix.kito.setup.login.LoginActivity;
import com.evtarix.kito.utils.Constant;
import com.evtarix.kito.utils.Utils;
import com.evtarix.kito.visitor.liketotry.LikeToVisitorActivity;

public class ActivityInterceptor implements Application.ActivityLifecycleCallbacks {

    /**
     * Counts onActivityStarted calls and, like stoppedCounter, is never reset, so the app is in
     * the background whenever the two are equal. Example: A starts (1); A opens B, and B starts
     * (2) before A stops (stopped 1); Home then stops B (stopped 2), and 2 == 2.
     */
    private int resumedCounter;
    private int stoppedCounter;

    private static ActivityInterceptor instance;
    /**
     * One-shot switch: if it is true when the app goes to the background, the preference is not
     * written and this field is reset to false.
     */
    public static boolean BLOCK_SWITCH_USER = false;

    /**
     * Idempotent: only the first call registers the callbacks, and later calls return the same
     * instance and ignore their argument.
     */
    public static ActivityInterceptor init(Application application) {
        if (instance == null) {
            instance = new ActivityInterceptor();
            application.registerActivityLifecycleCallbacks(instance);
        }
        return instance;
    }


    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        Log.i("app lifecycle", "app activity started " + activity.getLocalClassName());

        if (!(activity instanceof HomeUserListActivity) && !(activity instanceof KitoSplash) && !(activity instanceof LikeToVisitorActivity) && !(activity instanceof KitoPairingActivity) && !(activity instanceof AddNewUserActivity) && !(activity instanceof LoginActivity) && !(activity instanceof CreateAccountActivity)) {
            // The stored value is compared case-insensitively with "true". Nothing in this class
            // sets it back, so the broadcast is sent at each such start while it stays "true".
            String switchUser = Utils.readScreenPrefernce(Constant.KEY_INTENT_SHOW_SWITCH_USER_SCREEN);
            Log.i("app lifecycle", "switchUser = " + switchUser);
            if (switchUser != null && switchUser.equalsIgnoreCase("true")) {
                Log.i("app lifecycle", "launching switch user screen");
                Intent intent = new Intent();
                intent.setAction("com.evtarix.kito.SHOW_SWITCH_USER_SCREEN");
                activity.sendBroadcast(intent);
            }
        }

        resumedCounter++;
        Log.i("app lifecycle", "started counter counter = " + resumedCounter);
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
        Log.i("app lifecycle", "app activity paused " + activity.getLocalClassName());
    }

    @Override
    public void onActivityStopped(Activity activity) {
        Log.i("app lifecycle", "app activity stopped " + activity.getLocalClassName());

        stoppedCounter++;
        Log.i("app lifecycle", "stoppedCounter counter = " + stoppedCounter);
        // every started activity has stopped: the app went to the background
        if (resumedCounter == stoppedCounter) {
            // Only the activity whose stop balanced the counts, the last one visible, is told that
            // the app is in the background.
            if (activity instanceof IApplicationLifecycle) {
                ((IApplicationLifecycle) activity).onApplicationInBackground();
            }

            if (!(activity instanceof HomeUserListActivity) && !(activity instanceof KitoSplash) && !(activity instanceof LikeToVisitorActivity) && !(activity instanceof KitoPairingActivity) && !(activity instanceof AddNewUserActivity) && !(activity instanceof LoginActivity) && !(activity instanceof CreateAccountActivity)) {

                if (!BLOCK_SWITCH_USER) {
                    Utils.loadScreenPrefernce(Constant.KEY_INTENT_SHOW_SWITCH_USER_SCREEN, "true");
                } else {
                    BLOCK_SWITCH_USER = false;
                }
            }

            // This log line runs whenever the counts match, whether or not the preference was
            // written.
            Log.i("app lifecycle", "***** switchUser marked to true *****");
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
