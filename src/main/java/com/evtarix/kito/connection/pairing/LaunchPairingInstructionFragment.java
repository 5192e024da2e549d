/*
 * Shows the first pairing instruction and passes its two buttons to the pairing activity captured
 * on attach. Back returns home. The stable-light button opens the device-connection screen when
 * Bluetooth is already on, and the Bluetooth screen otherwise.
 */
package com.evtarix.kito.connection.pairing;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evtarix.kito.BaseFragment;
import com.evtarix.kito.R;
import com.evtarix.kito.utils.Constant;

/**
 * First pairing screen: turn the device on and wait for its steady light. Then Bluetooth is checked.
 */
public class LaunchPairingInstructionFragment extends BaseFragment implements View.OnClickListener {

    private KitoPairingActivity act = null;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // This cast means the fragment can only be attached to a KitoPairingActivity; any other
        // host throws ClassCastException here.
        act = (KitoPairingActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.setup_launch_wello_instruction_fragment, container, false);
        view.findViewById(R.id.btnISeeStableLight).setOnClickListener(this);
        view.findViewById(R.id.btnBack).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        if (!isItSafeClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.btnBack:
                act.backToHome();
                break;
            case R.id.btnISeeStableLight:
                // An empty Bundle is passed, so the next screen gets no arguments from this one.
                act.beginTransaction(act.isBluetoothEnable() ? Constant.ID.ID_DEVICE_CONNECTION
                        : Constant.ID.ID_BLUETOOTH_CONNECTION, new Bundle());
                break;
        }
    }
}
