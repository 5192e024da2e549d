/*
 * Forwards the pulse-oximeter notification checkbox state to the bound device as a callback
 * request on each click. It does nothing when no device is bound.
 */
package com.evtarix.kito.debug.ble;

import android.view.View;

import com.evtarix.sense.AzoiDevice;
import com.evtarix.sense.constants.Sensor;
import com.evtarix.sense.exceptions.AzException;

class OxiNotificationClickListener implements View.OnClickListener {

    private final BleMainActivity activity;

    OxiNotificationClickListener(BleMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        AzoiDevice device = (AzoiDevice) activity.connectionManager.getBindedDevice();
        if (device != null) {
            try {
                device.sendSensorCallbackNotification(Sensor.TYPE_PULSE_OXI, activity.oxiNotification.isChecked());
            } catch (AzException e) {
                // A failure is printed and the checkbox keeps the state the click gave it.
                e.printStackTrace();
            }
        }
    }
}
