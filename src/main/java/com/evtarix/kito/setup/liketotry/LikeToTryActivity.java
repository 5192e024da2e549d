/*
 * Hosts the try-it-out setup flow, swapping one fragment at a time into R.id.fragment_container
 * and recording which screen is shown in currentScreenPreference. Fragments ask for the next
 * screen through beginTransaction. That call goes through launchTrasaction, which picks the
 * fragment with getFragmentItem. The screen id, the user info and the SensorData singleton are
 * saved with the instance state and restored on recreation. onBackPressed uses the stored screen
 * id to pick the previous screen, or it leaves for the home screen.
 */
package com.evtarix.kito.setup.liketotry;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.evtarix.kito.HomeActivity;
import com.evtarix.kito.R;
import com.evtarix.kito.connection.BaseConnectionActivity;
import com.evtarix.kito.connection.reading.KitoConnectionFragment;
import com.evtarix.kito.connection.reading.KitoInstructionFragment;
import com.evtarix.kito.connection.reading.KitoPlusInstructionFragment;
import com.evtarix.kito.connection.reading.TakeReadingFragment;
import com.evtarix.kito.connection.reading.VisitorResultFragment;
import com.evtarix.kito.dashboard.DashboardActivity;
import com.evtarix.kito.data.SensorData;
import com.evtarix.kito.data.UserInfo;
import com.evtarix.kito.setup.CreateAccountFragment;
import com.evtarix.kito.setup.CreateUserProfileFragment;
import com.evtarix.kito.setup.SetupDoneFragment;
import com.evtarix.kito.utils.Constant;
import com.evtarix.kito.utils.Utils;

public class LikeToTryActivity extends BaseConnectionActivity
{
    /**
     * Last screen requested through launchTrasaction; the device connection screen is shown first
     * on a fresh start, and this value also decides back navigation.
     */
    private Constant.ID currentScreenPreference = Constant.ID.ID_DEVICE_CONNECTION;

    /**
     * Plain holder set and read through the public accessor pair, starting at 0 until a value is
     * set.
     */
    private int         azoiDeviceBatteryLevel  = 0;

    @Override protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.liketotry_create_account_activity);

        log("onCreate", "");
        // On a fresh start the first screen is built. On recreation the fragment manager restores
        // the shown fragment, so only the activity's own state is read back, using the same keys
        // that onSaveInstanceState writes.
        if(savedInstanceState == null)
            init(null);
        else
        {
            currentScreenPreference = (Constant.ID) savedInstanceState.getSerializable(getResources().getString(R.string.key_screen_preference));
            userInfo = (UserInfo) savedInstanceState.getSerializable(getResources().getString(R.string.key_userinfo));
            SensorData.setSensorData((SensorData) savedInstanceState.getSerializable(getResources().getString(R.string.key_sensordata)));
        }
    }

    @Override protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        log("onSaveInstanceState", "");
        // Keys come from string resources and must match the ones onCreate reads back.
        outState.putSerializable(getResources().getString(R.string.key_screen_preference), currentScreenPreference);
        outState.putSerializable(getResources().getString(R.string.key_userinfo), userInfo);
        // The process-wide SensorData instance is stored here so onCreate can put it back with
        // SensorData.setSensorData after the activity is recreated.
        outState.putSerializable(getResources().getString(R.string.key_sensordata), SensorData.getInstance());
    }

    private void init(Bundle savedInstanceState)
    {
        // When the launching intent has UiDisplayStatus set to true, the task is sent to the
        // background while the first screen is still being set up.
        boolean uiDisplayStatus = getIntent().getBooleanExtra("UiDisplayStatus", false);
        log("init", "ID: " + currentScreenPreference.toString() + ", " + uiDisplayStatus);
        if(uiDisplayStatus)
            moveTaskToBack(true);

        // A fresh UserInfo is created before the first screen is shown, so later screens and
        // launchDashBoard have an object to work with.
        userInfo = new UserInfo();
        launchTrasaction(currentScreenPreference, new Bundle());
    }

    @Override public void beginTransaction(Constant.ID id, Bundle args)
    {
        launchTrasaction(id, args);
    }

    /**
     * Works only while the inherited isActivityRunning flag is set. Otherwise the request is
     * dropped and currentScreenPreference keeps its old value. The args passed in replace the
     * empty Bundle that getFragmentItem attached. commitAllowingStateLoss lets the replace go
     * through even after the state has been saved.
     */
    private void launchTrasaction(Constant.ID id, Bundle args)
    {
        if(isActivityRunning)
        {
            currentScreenPreference = id;
            log("launchTrasaction", "id: " + id + ", " + currentScreenPreference);
            Fragment currentScreenFragment = getFragmentItem(id);
            currentScreenFragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, currentScreenFragment).commitAllowingStateLoss();
        }
    }

    /**
     * Builds a new fragment on every call, one fragment class for each listed id. Any id not
     * listed leaves the result null.
     */
    private Fragment getFragmentItem(Constant.ID id)
    {
        log("getFragmentItem", id.toString());
        Fragment fragment = null;
        switch(id)
        {
            case ID_CREATE_USER_PROFILE:
                fragment = new CreateUserProfileFragment();
                fragment.setArguments(new Bundle());
                break;

            case ID_CREATE_USER_ACCOUNT:
                fragment = new CreateAccountFragment();
                fragment.setArguments(new Bundle());
                break;

            case ID_DEVICE_CONNECTION:
                fragment = new KitoConnectionFragment();
                fragment.setArguments(new Bundle());
                break;

            case ID_DEVICE_CALIBRATION:
                fragment = new KitoInstructionFragment();
                fragment.setArguments(new Bundle());
                break;

            case ID_DEVICE_CALIBRATION_PLUS:
                fragment = new KitoPlusInstructionFragment();
                fragment.setArguments(new Bundle());
                break;

            case ID_DEVICE_TAKE_READING:
                fragment = new TakeReadingFragment();
                fragment.setArguments(new Bundle());
                break;

            case ID_VISITOR_RESULT:
                fragment = new VisitorResultFragment();
                fragment.setArguments(new Bundle());
                break;

            case ID_SETUP_DONE:
                fragment = new SetupDoneFragment();
                fragment.setArguments(new Bundle());
                break;
        }
        return fragment;
    }

    @Override public void backToHomeScreen()
    {
        // finishAffinity closes this activity and the ones below it in the task before
        // HomeActivity starts, so back from home does not return into this flow.
        finishAffinity();
        Intent intent = new Intent(this, HomeActivity.class);
        startActivity(intent);
    }


    @Override public void onBackPressed()
    {
        log("onBackPressed", "ScreenPreference: " + currentScreenPreference);

        // Back steps through a fixed chain. Account creation goes to profile creation, then to the
        // visitor result, then to device connection. The device connection screen and any other
        // unlisted id fall to default and leave for the home screen.
        switch(currentScreenPreference)
        {
            case ID_DEVICE_CALIBRATION:
            case ID_DEVICE_CALIBRATION_PLUS:
            case ID_DEVICE_TAKE_READING:
                // The inherited BLE callback is cleared only when leaving the calibration or
                // reading screens, and on leaving to the home screen.
                clearBLECallback();
                beginTransaction(Constant.ID.ID_DEVICE_CONNECTION, new Bundle());
                break;

            case ID_VISITOR_RESULT:
                beginTransaction(Constant.ID.ID_DEVICE_CONNECTION, new Bundle());
                break;

            case ID_CREATE_USER_PROFILE:
                beginTransaction(Constant.ID.ID_VISITOR_RESULT, new Bundle());
                break;

            case ID_CREATE_USER_ACCOUNT:
                beginTransaction(Constant.ID.ID_CREATE_USER_PROFILE, new Bundle());
                break;

            case ID_SETUP_DONE:
                // Back does nothing on the setup-done screen.
                break;

            default:
                clearBLECallback();
                backToHomeScreen();
                break;
        }
    }

    public void setAzoiDeviceBatteryLevel(int azoiDeviceBatteryLevel)
    {
        this.azoiDeviceBatteryLevel = azoiDeviceBatteryLevel;
    }

    public int getAzoiDeviceBatteryLevel()
    {
        return azoiDeviceBatteryLevel;
    }

    @Override protected void onDestroy()
    {
        super.onDestroy();

        // The inherited connection is closed after the framework teardown in super.onDestroy.
        closeConnection();
    }

    private void log(String method, String info)
    {
        Utils.logi("LikeToTryActivity", method, info);
    }

    @Override public void launchDashBoard()
    {
        // Clears this flow as backToHomeScreen does, then passes the e-mail to the dashboard under
        // the "email" extra. userInfo must be set, either by init or by onCreate on restore.
        finishAffinity();
        Intent intent = new Intent(this, DashboardActivity.class);
        intent.putExtra("email", userInfo.getEmail());
        startActivity(intent);
    }

    @Override public void launchDeviceConnection()
    {
    }
}
