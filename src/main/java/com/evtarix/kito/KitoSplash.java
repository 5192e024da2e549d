package com.evtarix.kito;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.evtarix.azync.models.AzyncAuthentication;
import com.evtarix.kito.dashboard.DashboardActivity;
import com.evtarix.kito.middleware.DatabaseHelper;
import com.evtarix.kito.middleware.db.AzyncDAO;
import com.evtarix.kito.middleware.db.DBObjectHolder;
import com.evtarix.kito.middleware.db.UserCredentials;
import com.evtarix.kito.middleware.db.Users;
import com.evtarix.kito.middleware.exceptions.DBOperationException;
import com.evtarix.kito.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Launcher. After a short splash it opens: the home screen when no user is stored; the dashboard of the only
 * stored user, or of the user the reminder notification names (int extra "userID", the local db id), when that
 * user has no security lock; otherwise the user list, where a password is asked.
 */
public class KitoSplash extends BaseActivity {

    private static final String tag = "KitoSplash";
    public static final long SPLASH_TIME = 1000;

    private final Handler handler = new Handler();
    private final Runnable launchNext = new Runnable() {
        @Override
        public void run() {
            launchNextScreen();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wello_splash);
        handler.postDelayed(launchNext, SPLASH_TIME);
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(launchNext);
        super.onDestroy();
    }

    private void launchNextScreen() {
        AzyncDAO azyncDAO = new AzyncDAO(DatabaseHelper.getInstance(this));
        List<Users> users = new ArrayList<>();
        try {
            users = azyncDAO.getUsers();
        } catch (DBOperationException e) {
            Log.w(tag, e.getMessage());
        }
        DBObjectHolder.getInstance().setUsersList(users);

        if (users.isEmpty()) {
            startActivity(new Intent(this, HomeActivity.class));
            finish();
            return;
        }
        Users user = null;
        int userDbId = getIntent().getIntExtra("userID", -1);
        for (Users stored : users) {
            if (userDbId != -1 ? stored.getId().equals(String.valueOf(userDbId)) : users.size() == 1) {
                user = stored;
            }
        }
        if (user != null && !user.isSecurityLock() && openSession(azyncDAO, Integer.parseInt(user.getId()))) {
            Intent intent = new Intent(this, DashboardActivity.class);
            intent.putExtra("email", user.getEmail());
            startActivity(intent);
            finish();
        } else {
            Utils.launchUserList(this, true);
        }
    }

    /**
     * Puts the stored user's credentials, tokens, profile and preferences in DBObjectHolder, as a log in does.
     */
    private boolean openSession(AzyncDAO azyncDAO, int userDbId) {
        try {
            UserCredentials credentials = azyncDAO.getUserById(userDbId);
            DBObjectHolder holder = DBObjectHolder.getInstance();
            holder.setUserCredentials(credentials);
            holder.setAzyncAuthentication(new AzyncAuthentication(credentials.getUserId(), credentials.getEmail(),
                    credentials.getAccessToken(), credentials.getExpiresIn(), credentials.getRefreshToken()));
            holder.setUserProfile(azyncDAO.getUserProfileByEmail(credentials.getEmail()));
            holder.setUserPreferences(azyncDAO.getUserPreference(credentials.getEmail()));
            return true;
        } catch (DBOperationException e) {
            Log.w(tag, e.getMessage());
            return false;
        }
    }
}
