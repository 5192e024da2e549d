/*
 * Hosts the pairing flow as a sequence of fragments swapped into one container. On a fresh start,
 * init shows the instruction screen; after that, beginTransaction turns a screen ID into a new
 * fragment through getFragmentItem and replaces the container's content with it. The last ID shown
 * is kept in currentScreenPreference, and onBackPressed uses it to step back or leave. The try-it
 * flag from the launching intent is passed to the device pairing fragment, and it decides which
 * setup activity, if any, launchCreateAccountSetup opens before finishing. Going to the background
 * stops scanning and tears down the connection.
 */
package com.evtarix.kito.connection.pairing;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.evtarix.kito.R;
import com.evtarix.kito.connection.BaseConnectionActivity;
import com.evtarix.kito.interfaces.IApplicationLifecycle;
import com.evtarix.kito.setup.CreateAccountActivity;
import com.evtarix.kito.setup.liketotry.LikeToTryActivity;
import com.evtarix.kito.utils.Constant;
import com.evtarix.kito.utils.Utils;

public class KitoPairingActivity extends BaseConnectionActivity implements IApplicationLifecycle {

    private Constant.ID currentScreenPreference = Constant.ID.ID_LAUNCH_WELLO_INSTRUCTION;
    private boolean isItForTryItFlow = true, isPopupShowing = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setup_activity);
        setConnectionFlow(Constant.CONNECTION_FLOW.PAIRING);
        log("onCreate", "", "");
        // Because of this, the connection is closed explicitly in onApplicationInBackground rather
        // than tied to this activity's destruction.
        setCloseConnectionOnDestroy(false);
        // The launching intent must carry extras, since getExtras() returns null without them. If
        // the key is missing, the flag defaults to the try-it flow.
        isItForTryItFlow = getIntent().getExtras().getBoolean("isItForTryItFlow", true);

        init(savedInstanceState);
    }

    public boolean currentWorkingFlow() {
        return isItForTryItFlow;

    }


    private void init(Bundle savedInstanceState) {
        //set fragment
        if (findViewById(R.id.fragment_container) != null) {
            // if we are being restored from a previous state, then we don't need to do any thing
            if (savedInstanceState != null) {
                // On recreation, the fragment manager restores the fragments it had, so no first
                // screen is pushed here. currentScreenPreference is not saved and restarts at the
                // instruction ID.
                return;
            }
            // Show the first pairing screen
            beginTransaction(Constant.ID.ID_LAUNCH_WELLO_INSTRUCTION, new Bundle());
        }
    }

    @Override
    public void beginTransaction(Constant.ID id, Bundle arg) {
        // A screen change requested while the activity is not running is dropped, and
        // currentScreenPreference stays unchanged.
        if (isActivityRunning) {
            currentScreenPreference = id;
            // id must be one of the four cases getFragmentItem handles. Any other ID yields null,
            // and setArguments below then throws.
            Fragment newFragment = getFragmentItem(id);
            if (newFragment instanceof DevicePairingFragment) {
                // Only the pairing fragment gets the try-it flag. It is written into the caller's
                // Bundle, which then replaces the empty Bundle that getFragmentItem attached.
                arg.putBoolean("isItForTryItFlow",
                        currentWorkingFlow());
            }
            newFragment.setArguments(arg);
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.fragment_container, newFragment);
            // Allows the switch even after state has been saved; the trade-off is that this change
            // can be lost when the activity is restored.
            transaction.commitAllowingStateLoss();
        }
    }

    public void launchCreateAccountSetup() {
        // Outside the try-it flow, or when app_flow matches neither ID, no activity is started and
        // this one simply finishes.
        if (isItForTryItFlow) {
            if (getIntent().getSerializableExtra("app_flow") ==
                    Constant.APP_FLOW_ID.ID_TRY_IT_NOW) {
                Intent signUpIntent = new Intent(this, LikeToTryActivity.class);
                signUpIntent.putExtra("UiDisplayStatus", getUiDisplayStatus());
                startActivity(signUpIntent);
            } else if (getIntent().getSerializableExtra("app_flow") ==
                    Constant.APP_FLOW_ID.ID_SIGNUP) {
                Intent signUpIntent = new Intent(this, CreateAccountActivity.class);
                signUpIntent.putExtra("UiDisplayStatus", getUiDisplayStatus());
                startActivity(signUpIntent);
            }
        }
        finish();

    }


    public void backToHome() {
        finish();
    }

    /**
     * @param id next screen ID
     * @return next screen item object
     */
    public Fragment getFragmentItem(Constant.ID id) {
        Fragment fragment = null;
        // Each case attaches an empty Bundle, which beginTransaction then overwrites with its own
        // argument.
        switch (id) {
            case ID_LAUNCH_WELLO_INSTRUCTION: {
                fragment = new LaunchPairingInstructionFragment();
                fragment.setArguments(new Bundle());
            }
            break;
            case ID_BLUETOOTH_CONNECTION: {
                fragment = new BluetoothConnectionFragment();
                fragment.setArguments(new Bundle());
            }
            break;
            case ID_DEVICE_CONNECTION: {
                fragment = new DevicePairingFragment();
                Bundle arg = new Bundle();
                fragment.setArguments(arg);
            }
            break;
            case ID_DEVICE_CONNECTION_SUCCESS: {
                fragment = new DeviceConnectionSuccessFragment();
                Bundle arg = new Bundle();
                fragment.setArguments(arg);
            }
            break;
        }
        return fragment;

    }

    @Override
    public void onBackPressed() {
        // Only the first two screens are handled here. Back leaves from the instruction screen and
        // returns to the instructions from the Bluetooth screen; on the pairing and success
        // screens it does nothing.
        switch (currentScreenPreference) {
            case ID_LAUNCH_WELLO_INSTRUCTION:
                super.onBackPressed();
                break;
            case ID_BLUETOOTH_CONNECTION:
                beginTransaction(Constant.ID.ID_LAUNCH_WELLO_INSTRUCTION, new Bundle());
                break;


        }
    }

    public boolean isPopupShowing() {
        return isPopupShowing;
    }

    public void setPopupShowing(boolean popupShowing) {
        isPopupShowing = popupShowing;
    }

    @Override
    public void showToast(String msg) {
        Utils.showToast(this, msg);
    }

    @Override
    public void log(String tag, String methodName, String msg) {
        // Prefixes the tag so this activity's lines can be told apart in the log.
        Utils.logi("SetupActivity: " + tag, methodName, msg);
    }

    public void loge(String tag, String methodName, String msg) {
        Utils.loge(tag, methodName, msg);
    }

    @Override
    public void onApplicationInBackground() {
        // Stops scanning and unregisters the manager and listener before closing, so the
        // connection this activity kept open is shut down while it is in the background.
        startStopScanning(false);
        unregisterConnectionManager();
        unRegisterDeviceConnectionListener();
        closeConnection();

    }

}
