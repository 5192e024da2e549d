/*
 * Hosts the two sign-up fragments in one container and tracks which one is shown in
 * currentScreenPreference. beginTransaction replaces the fragment and updates the field.
 * onBackPressed steps from the account screen back to the profile screen, or otherwise leaves to
 * HomeActivity. The field and userInfo survive recreation through the saved-state bundle, and both
 * ways out first call finishAffinity.
 */
package com.evtarix.kito.setup;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.evtarix.kito.BaseActivity;
import com.evtarix.kito.HomeActivity;
import com.evtarix.kito.R;
import com.evtarix.kito.dashboard.DashboardActivity;
import com.evtarix.kito.data.UserInfo;
import com.evtarix.kito.utils.Constant;
import com.evtarix.kito.utils.Utils;

/**
 * Sign-up without a device: the user profile screen, then the account screen, in one fragment container.
 */
public class CreateAccountActivity extends BaseActivity {

    private Constant.ID currentScreenPreference = Constant.ID.ID_CREATE_USER_PROFILE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.create_account_activity);

        if (savedInstanceState == null) {
            // With the UiDisplayStatus extra set, the task is sent to the background but the first
            // fragment is still added.
            if (getIntent().getBooleanExtra("UiDisplayStatus", false))
                moveTaskToBack(true);
            userInfo = new UserInfo();
            beginTransaction(currentScreenPreference, new Bundle());
        } else {
            // On recreation the fragment manager restores the fragment itself, so only the screen
            // id and userInfo are read back and no transaction is begun.
            currentScreenPreference = (Constant.ID) savedInstanceState.getSerializable(getResources().getString(R.string.key_screen_preference));
            userInfo = (UserInfo) savedInstanceState.getSerializable(getResources().getString(R.string.key_userinfo));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(getResources().getString(R.string.key_screen_preference), currentScreenPreference);
        outState.putSerializable(getResources().getString(R.string.key_userinfo), userInfo);
    }

    @Override
    public void beginTransaction(Constant.ID id, Bundle args) {
        // When isActivityRunning is false the request is dropped: neither the fragment nor
        // currentScreenPreference changes.
        if (isActivityRunning) {
            Fragment fragment = id == Constant.ID.ID_CREATE_USER_ACCOUNT ? new CreateAccountFragment() : new CreateUserProfileFragment();
            // Any id other than ID_CREATE_USER_ACCOUNT falls back to the profile screen, so the
            // field only ever holds one of these two values.
            currentScreenPreference = id == Constant.ID.ID_CREATE_USER_ACCOUNT ? id : Constant.ID.ID_CREATE_USER_PROFILE;
            Utils.logi("CreateAccountActivity", "beginTransaction", "id: " + currentScreenPreference);
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commitAllowingStateLoss();
        }
    }

    @Override
    public void onBackPressed() {
        if (currentScreenPreference == Constant.ID.ID_CREATE_USER_ACCOUNT) {
            beginTransaction(Constant.ID.ID_CREATE_USER_PROFILE, new Bundle());
        } else {
            backToHomeScreen();
        }
    }

    @Override
    public void backToHomeScreen() {
        finishAffinity();
        startActivity(new Intent(this, HomeActivity.class));
    }

    @Override
    public void launchDashBoard() {
        finishAffinity();
        Intent intent = new Intent(this, DashboardActivity.class);
        intent.putExtra("email", userInfo.getEmail());
        startActivity(intent);
    }
}
