/*
 * Sends the temperature service checkbox state to the bound device through a thermometer
 * sensor-switch request on each click. It is skipped when no device is bound.
 */
package com.evtarix.kito.debug.ble;

import android.view.View;

import com.evtarix.sense.AzoiDevice;
import com.evtarix.sense.constants.Sensor;
import com.evtarix.sense.exceptions.AzException;

class TemperatureServiceClickListener implements View.OnClickListener {

    private final BleMainActivity activity;

    TemperatureServiceClickListener(BleMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        AzoiDevice device = (AzoiDevice) activity.connectionManager.getBindedDevice();
        if (device != null) {
            try {
                device.sendSensorSwitchNotification(Sensor.TYPE_THERMOMETER, activity.temperatureService.isChecked());
            } catch (AzException e) {
                // Errors are printed only; the checkbox is not reverted.
                e.printStackTrace();
            }
        }
    }
}
