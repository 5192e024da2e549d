/*
 * Pairing step that waits for Bluetooth to be on. On resume it registers itself as the activity's
 * Bluetooth status listener. If Bluetooth is already on, it moves straight to the
 * device-connection screen; otherwise it asks the activity to enable it, unless a request popup is
 * already flagged as showing. The popup flag is set before each request and cleared when a status
 * comes back, so a resume that happens while the request is up does not ask a second time. The
 * listener is removed in onPause, so status results only arrive while the fragment is resumed.
 */
package com.evtarix.kito.connection.pairing;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evtarix.kito.BaseFragment;
import com.evtarix.kito.R;
import com.evtarix.kito.connection.BaseConnectionActivity;
import com.evtarix.kito.utils.Constant;

/**
 * Pairing screen shown while Bluetooth is off: asks to turn it on, then goes on to the device search.
 */
public class BluetoothConnectionFragment extends BaseFragment implements View.OnClickListener,
        BaseConnectionActivity.IBluetoothEnable {

    private KitoPairingActivity act = null;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if this fragment is hosted by any other activity;
        // every later method depends on act being set here.
        act = (KitoPairingActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.setup_bluetooth_connectivity_fragment, container, false);
        view.findViewById(R.id.btnBlOnOff).setOnClickListener(this);
        view.findViewById(R.id.btnBack).setOnClickListener(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        act.setBluetoothStatusListener(this);
        // With Bluetooth already on, the success path is reused, which also clears any leftover
        // popup flag before moving on.
        if (act.isBluetoothEnable()) {
            setBluetoothEnableStatus(true);
        } else if (!act.isPopupShowing()) {
            askForBluetooth();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        act.unRegisterBluetoothStatusListener();
    }

    private void askForBluetooth() {
        // The flag is set before enableBluetooth, so an onResume that fires while the request is
        // showing skips asking again.
        act.setPopupShowing(true);
        act.enableBluetooth();
    }

    @Override
    public void onClick(View v) {
        if (!isItSafeClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.btnBack:
                act.onBackPressed();
                break;
            case R.id.btnBlOnOff:
                askForBluetooth();
                break;
        }
    }

    @Override
    public void setBluetoothEnableStatus(boolean status) {
        // The flag is cleared on both outcomes; a false status keeps the user on this screen,
        // where btnBlOnOff asks again.
        act.setPopupShowing(false);
        if (status) {
            act.beginTransaction(Constant.ID.ID_DEVICE_CONNECTION, new Bundle());
        }
    }
}
