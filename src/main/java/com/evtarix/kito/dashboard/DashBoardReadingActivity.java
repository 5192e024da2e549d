/*
 * Hosts the post-connection reading flow as a series of fragments swapped in one container and
 * selected by a Constant.ID screen preference. On a fresh start, the device_type extra picks the
 * instruction screen, with KITO_PLUS getting its own variant. On recreation, the activity restores
 * the preference, finds the live fragment by its tag, and restores the DBObjectHolder and
 * SensorData singletons that onSaveInstanceState wrote. Fragments move the flow on through
 * beginTransaction. Back either ends the flow or, on the result screen, defers to that fragment.
 * Finishing returns RESULT_OK with a status flag.
 */
package com.evtarix.kito.dashboard;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.evtarix.kito.R;
import com.evtarix.kito.connection.BaseConnectionActivity;
import com.evtarix.kito.connection.reading.KitoInstructionFragment;
import com.evtarix.kito.connection.reading.KitoPlusInstructionFragment;
import com.evtarix.kito.connection.reading.TakeReadingFragment;
import com.evtarix.kito.data.SensorData;
import com.evtarix.kito.data.UserInfo;
import com.evtarix.kito.middleware.db.DBObjectHolder;
import com.evtarix.kito.utils.Constant;
import com.evtarix.kito.utils.Utils;
import com.evtarix.sense.constants.DeviceType;

public class DashBoardReadingActivity extends BaseConnectionActivity {
    /**
     * Default screen, kept when the extra is missing or names any type other than KITO_PLUS.
     */
    private Constant.ID currentScreenPreference = Constant.ID.ID_DEVICE_CALIBRATION;
    private Fragment currentScreenFragment = null;
    UserInfo userInfo = null;
    /**
     * Only stored and returned through the setter and getter below.
     */
    private int azoiDeviceBatteryLevel = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dashboard_reading_activity);
        log("onCreate", "");

        // A null bundle means a fresh start; otherwise everything comes back from the saved state.
        if (savedInstanceState == null) {
            // -1 marks that no device_type extra was found. For example, an extra equal to
            // KITO_PLUS.ordinal() selects ID_DEVICE_CALIBRATION_PLUS, while WELLO keeps the
            // default.
            int deviceModelType = -1;
            if (getIntent() != null && getIntent().getExtras() != null
                    && getIntent().getExtras().containsKey(
                    "device_type")) {
                Utils.loge("intent", "onCreate", "intent not null null");

                deviceModelType = getIntent().getIntExtra(
                        "device_type",
                        DeviceType.WELLO.ordinal());

            } else {
                Utils.loge("intent", "onCreate", "intent null");
            }

            if (deviceModelType != -1
                    && deviceModelType == DeviceType.KITO_PLUS.ordinal()) {
                currentScreenPreference = Constant.ID.ID_DEVICE_CALIBRATION_PLUS;
            }
            init(savedInstanceState);
        } else {
            // The preference has to be restored first, because its toString is the tag that
            // launchTrasaction used. onBackPressed later casts the fragment found here.
            currentScreenPreference = (Constant.ID) savedInstanceState.getSerializable(getResources().getString(R.string.key_screen_preference));
            currentScreenFragment = getSupportFragmentManager().findFragmentByTag(currentScreenPreference.toString());

            // Recovering DBObjectHolder from bundle
            DBObjectHolder.setDBHolder((DBObjectHolder) savedInstanceState.getSerializable("dbholder"));

            // Recovering SensorData from bundle
            SensorData.setSensorData((SensorData) savedInstanceState.getSerializable(getResources().getString(R.string.key_sensordata)));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These three keys must match those read back in onCreate.
        outState.putSerializable(getResources().getString(R.string.key_screen_preference), currentScreenPreference);
        outState.putSerializable(getResources().getString(R.string.key_sensordata), SensorData.getInstance());
        outState.putSerializable("dbholder", DBObjectHolder.getInstance());
    }

    @Override
    public void changeOrientation(int orientataion) {
        setRequestedOrientation(orientataion);
    }

    private void init(Bundle savedInstanceState) {
        log("init", "ID: " + currentScreenPreference);
        userInfo = new UserInfo();
        // The first screen starts with an empty argument bundle.
        launchTrasaction(currentScreenPreference, new Bundle());
    }

    @Override
    public void beginTransaction(Constant.ID id, Bundle bundle) {
        launchTrasaction(id, bundle);
    }

    private void launchTrasaction(Constant.ID id, Bundle bundle) {
        // Requests made while the activity is not running are dropped, and currentScreenPreference
        // stays unchanged.
        if (isActivityRunning) {
            currentScreenPreference = id;
            log("launchTrasaction", "id: " + id + ", " + currentScreenPreference);
            currentScreenFragment = getFragmentItem(currentScreenPreference);
            // The caller's bundle replaces the empty one that getFragmentItem set.
            currentScreenFragment.setArguments(bundle);

            // Tagging with the ID string allows the fragment to be found after recreation.
            // commitAllowingStateLoss avoids an exception when committing after state is saved, at
            // the cost of possibly losing that transaction.
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, currentScreenFragment, currentScreenPreference.toString()).commitAllowingStateLoss();
        }
    }

    /**
     * Each call builds a new fragment for the ID; only the four listed IDs produce one.
     */
    private Fragment getFragmentItem(Constant.ID id) {
        log("getFragmentItem", id + "");
        Fragment fragment = null;
        switch (id) {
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
                fragment = new ReadingResultFragment();
                fragment.setArguments(new Bundle());
                break;
        }
        return fragment;
    }

    @Override
    public void onBackPressed() {
        log("onBackPressed", "ScreenPreference: " + currentScreenPreference);

        // Instruction screens remove their handler before the flow is finished with status false.
        // The reading screen finishes directly, and the result screen decides for itself. Other
        // IDs ignore back.
        switch (currentScreenPreference) {
            case ID_DEVICE_CALIBRATION:
                ((KitoInstructionFragment) currentScreenFragment).removeDisableEnableHandler();
                killCurrentWorkFlow(false);
                break;
            case ID_DEVICE_CALIBRATION_PLUS:
                ((KitoPlusInstructionFragment) currentScreenFragment).removeDisableEnableHandler();
                killCurrentWorkFlow(false);
                break;
            case ID_DEVICE_TAKE_READING:
                killCurrentWorkFlow(false);
                break;
            case ID_VISITOR_RESULT:
                ((ReadingResultFragment) currentScreenFragment).wantToSychReading();
                break;
        }
    }

    public void killCurrentWorkFlow(boolean status) {
        log("killCurrentWorkFlow", "and status: " + status);
        // BLE callbacks are cleared before the activity finishes, so none arrive during teardown.
        clearBLECallback();
        finishCurrentActivity(status);
    }

    protected void finishCurrentActivity(boolean status) {
        Intent intent = new Intent();
        // The caller reads the status extra from this RESULT_OK intent.
        intent.putExtra("status", status);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void log(String methodName, String msg) {
        Utils.logi("DashBoardReadingActivity", methodName, msg);
    }

    public void setAzoiDeviceBatteryLevel(int batteryLevel) {
        azoiDeviceBatteryLevel = batteryLevel;
    }

    public int getAzoiDeviceBatteryLevel() {
        return azoiDeviceBatteryLevel;
    }
}
