/*
 * Click handler that turns battery-level callbacks from the bound device on or off to match the
 * activity's battery checkbox, looking the device up from the activity's connection manager on
 * every click.
 */
package com.evtarix.kito.debug.ble;

import android.view.View;

import com.evtarix.sense.AzoiDevice;
import com.evtarix.sense.constants.Sensor;
import com.evtarix.sense.exceptions.AzException;

class BatteryNotificationClickListener implements View.OnClickListener {

    private final BleMainActivity activity;

    BatteryNotificationClickListener(BleMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        AzoiDevice device = (AzoiDevice) activity.connectionManager.getBindedDevice();
        // With no bound device the click is ignored; otherwise battery notifications follow the
        // checkbox's current checked state.
        if (device != null) {
            try {
                device.sendSensorCallbackNotification(Sensor.TYPE_BATTERY, activity.batteryNotification.isChecked());
            } catch (AzException e) {
                // A failed request is printed and otherwise ignored, so the checkbox keeps the
                // state the click gave it.
                e.printStackTrace();
            }
        }
    }
}
