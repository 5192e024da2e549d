/*
 * Shows the serial number and firmware version of the device info held in DBObjectHolder, and
 * hands control back to the pairing activity's launchCreateAccountSetup when Next is pressed.
 */
package com.evtarix.kito.connection.pairing;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evtarix.kito.BaseFragment;
import com.evtarix.kito.R;
import com.evtarix.kito.middleware.db.DBObjectHolder;
import com.evtarix.kito.middleware.db.DeviceInfo;

/**
 * Last pairing screen: shows the paired device; Next goes on with the flow that started pairing.
 */
public class DeviceConnectionSuccessFragment extends BaseFragment implements View.OnClickListener {

    private KitoPairingActivity act = null;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires a KitoPairingActivity host; onClick relies on act being set here.
        act = (KitoPairingActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.setup_device_connection_success_fragment, container, false);
        DeviceInfo deviceInfo = DBObjectHolder.getInstance().getDeviceInfo();
        // With no stored device info, both text views keep the text from the layout.
        if (deviceInfo != null) {
            ((TextView) view.findViewById(R.id.txtDeviceSerialNo)).setText(deviceInfo.getDeviceSerial());
            ((TextView) view.findViewById(R.id.txtFirmwareVersion)).setText(deviceInfo.getFirmwareVersion());
        }
        view.findViewById(R.id.btnNext).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Clicks rejected by isItSafeClick are dropped, so a rejected tap on Next does nothing.
        if (isItSafeClick() && v.getId() == R.id.btnNext) {
            act.launchCreateAccountSetup();
        }
    }
}
