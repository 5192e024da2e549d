/*
 * Sends the ECG service checkbox state to the bound device through a sensor-switch request each
 * time the box is clicked. Nothing is sent when no device is bound.
 */
package com.evtarix.kito.debug.ble;

import android.view.View;

import com.evtarix.sense.AzoiDevice;
import com.evtarix.sense.constants.Sensor;
import com.evtarix.sense.exceptions.AzException;

class EcgServiceClickListener implements View.OnClickListener {

    private final BleMainActivity activity;

    EcgServiceClickListener(BleMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        AzoiDevice device = (AzoiDevice) activity.connectionManager.getBindedDevice();
        if (device != null) {
            try {
                device.sendSensorSwitchNotification(Sensor.TYPE_ECG, activity.ecgService.isChecked());
            } catch (AzException e) {
                // Errors are only printed, and the checkbox is not reverted, unlike the ECG
                // notification handler.
                e.printStackTrace();
            }
        }
    }

}
