/*
 * Hosts a guest reading flow that shows one screen at a time (device connection, calibration,
 * reading, result), each a new fragment placed into a single container. `launchTrasaction` does
 * the swap and records the shown screen's id in `currentScreenPreference`, which `onBackPressed`
 * and `onSaveInstanceState` both read. `beginTransaction`, the base-class override, routes into
 * the same swap. The id and the `SensorData` singleton are saved to the bundle and restored on
 * recreation. Back from any later step returns to the connection screen, and back from the
 * connection screen finishes the activity.
 */
package com.evtarix.kito.visitor.liketotry;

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
import com.evtarix.kito.utils.Constant;
import com.evtarix.kito.utils.Utils;

public class LikeToVisitorActivity extends BaseConnectionActivity {
    //Preference
    private Constant.ID currentScreenPreference = Constant.ID.ID_DEVICE_CONNECTION;

    UserInfo userInfo = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.liketotry_create_account_activity);
        log("onCreate", "");

        // Only a fresh start builds the first screen. On recreation, `super.onCreate` lets the
        // fragment manager restore the fragment already shown, so only the screen id and sensor
        // data need reloading here.
        if (savedInstanceState == null) {
            init(null);
        } else {
            currentScreenPreference = (Constant.ID) savedInstanceState.getSerializable(
                    getResources().getString(R.string.key_screen_preference));
            // `SensorData` is a static singleton that does not survive the process being killed,
            // so it is reinstalled from the copy written in `onSaveInstanceState`.
            SensorData.setSensorData(
                    (SensorData) savedInstanceState.getSerializable(getResources().getString(R.string.key_sensordata)));

        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        //Save currentScreen
        outState.putSerializable(getResources().getString(R.string.key_screen_preference),
                currentScreenPreference);
        // Stores the whole `SensorData` instance so readings taken so far outlive a process
        // restart. The key must match the one read in `onCreate`.
        outState.putSerializable(getResources().getString(R.string.key_sensordata),
                SensorData.getInstance());


    }


    /******
     * Screen orientation change
     ******/
    @Override
    public void changeOrientation(int orientataion) {
        setRequestedOrientation(orientataion);
    }

    /******
     * Initialization of the user information and the first screen
     ******/
    private void init(Bundle savedInstanceState) {
        log("init", "ID: " + currentScreenPreference.toString());
        //Initiate user information
        userInfo = new UserInfo();

        // Shows the screen held in `currentScreenPreference`, which is still the connection screen
        // on a fresh start.
        launchTrasaction(currentScreenPreference, new Bundle());
    }

    @Override
    public void beginTransaction(Constant.ID id, Bundle bundle) {
        launchTrasaction(id, bundle);
    }

    private void launchTrasaction(Constant.ID id, Bundle bundle) {
        //If activity is running and not destroyed
        if (isActivityRunning) {
            // Set before the commit so that back handling and state saving see the new screen at
            // once.
            currentScreenPreference = id;

            log("launchTrasaction", "id: " + id + ", " + currentScreenPreference);
            //Get the fragment
            Fragment currentScreenFragment = getFragmentItem(id);
            // Replaces the empty bundle that `getFragmentItem` attached with the caller's
            // arguments.
            currentScreenFragment.setArguments(bundle);

            //Begin transaction
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.fragment_container, currentScreenFragment)
                    .commitAllowingStateLoss();
        }
    }

    private Fragment getFragmentItem(Constant.ID id) {
        log("getFragmentItem", id.toString());
        Fragment fragment = null;
        // Each call builds a new fragment, so moving to a screen never reuses an earlier instance.
        switch (id) {
            //Device connection
            case ID_DEVICE_CONNECTION:
                fragment = new KitoConnectionFragment();
                fragment.setArguments(new Bundle());
                break;

            //Device calibration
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
                // Sent every time the result screen is built, that is, once per navigation to it.
                Utils.analyticsEvent("guest_reading_taken", null, true);
                break;
            default:
                break;
        }

        return (fragment);
    }
    @Override
    public void backToHomeScreen(){
        // `finishAffinity` closes this activity and those below it in the task that share its
        // affinity, so back from home cannot return into this flow.
        finishAffinity();
        Intent intent = new Intent(LikeToVisitorActivity.this, HomeActivity.class);
        startActivity(intent);
    }

    @Override
    public void launchDashBoard() {
        finishAffinity();
        Intent intent = new Intent(LikeToVisitorActivity.this, DashboardActivity.class);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        log("onBackPressed", "ScreenPreference: " + currentScreenPreference);

        // Back never steps to the previous screen. For example, from the take-reading screen it
        // jumps straight to device connection after clearing the BLE callback.
        switch (currentScreenPreference) {
            case ID_DEVICE_CONNECTION:
                // The callback is cleared before finishing so BLE events stop reaching this
                // activity.
                clearBLECallback();
                finish();
                break;
            case ID_DEVICE_CALIBRATION:
            case ID_DEVICE_CALIBRATION_PLUS:
            case ID_DEVICE_TAKE_READING:
            case ID_VISITOR_RESULT:
                clearBLECallback();
                beginTransaction(Constant.ID.ID_DEVICE_CONNECTION, new Bundle());
                break;
            default:
                backToHomeScreen();
                break;

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the device connection after the base class has done its own teardown.
        closeConnection();
    }

    private void log(String methodName, String msg) {
        Utils.logi("LikeToVisitorActivity", methodName, msg);
    }
}
