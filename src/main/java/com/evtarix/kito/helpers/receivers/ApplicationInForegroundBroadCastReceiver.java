/*
 * Decides, on a broadcast, whether to show the user-picker screen. When the stored switch-user
 * screen flag reads "true", it launches HomeUserListActivity if more than one user is stored, or
 * if the single user has the security lock on; otherwise it clears the flag. Nothing happens when
 * the flag is not "true" or the user list is null or empty.
 */
package com.evtarix.kito.helpers.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.evtarix.kito.dashboard.switchuser.HomeUserListActivity;
import com.evtarix.kito.middleware.db.DBObjectHolder;
import com.evtarix.kito.middleware.db.Users;
import com.evtarix.kito.utils.Constant;
import com.evtarix.kito.utils.Utils;

import java.util.List;

public class ApplicationInForegroundBroadCastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String showDialog = Utils.readScreenPrefernce(Constant.KEY_INTENT_SHOW_SWITCH_USER_SCREEN);
        if (showDialog != null && (showDialog.equalsIgnoreCase("true"))) {
            Log.i("lifecycle", "switch user screen true");
            //start home user list activity
            List<Users> users = DBObjectHolder.getInstance().getUsersList();
            if (users != null && users.size() > 0) {
                int totalUsers = users.size();
                Log.i("app lifecycle", "total users = " + totalUsers + " & security Lock = " + users.get(0).isSecurityLock());
                // Examples: two users without locks open the screen; one user with a lock opens
                // it; one user without a lock takes the else branch.
                if ((totalUsers == 1 && users.get(0).isSecurityLock()) || totalUsers > 1) {
                    Log.i("app lifecycle", "launch home user list activity");
                    Intent homeUserListActivityIntent = new Intent(context, HomeUserListActivity.class);
                    homeUserListActivityIntent.putExtra("isItFromHome", true);
                    // NEW_TASK is needed because a receiver's context is not an Activity.
                    homeUserListActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(homeUserListActivityIntent);
                } else {
                    Log.i("app lifecycle", "alya total user 1 hase pan security lock on nai hoy. jo tyo");
                    // Clearing the flag makes later broadcasts skip this check until something
                    // stores the flag again.
                    Utils.removeScreenPreference(Constant.KEY_INTENT_SHOW_SWITCH_USER_SCREEN);
                }
            }
        } else {
            Log.i("lifecycle", "switch user screen false");
        }
    }
}
