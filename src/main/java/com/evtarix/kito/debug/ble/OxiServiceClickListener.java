/*
 * Sends the pulse-oximeter service checkbox state to the bound device through a sensor-switch
 * request on each click. It is skipped when no device is bound.
 */
package com.evtarix.kito.debug.ble;

import android.view.View;

import com.evtarix.sense.AzoiDevice;
import com.evtarix.sense.constants.Sensor;
import com.evtarix.sense.exceptions.AzException;

class OxiServiceClickListener implements View.OnClickListener {

    private final BleMainActivity activity;

    OxiServiceClickListener(BleMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        AzoiDevice device = (AzoiDevice) activity.connectionManager.getBindedDevice();
        if (device != null) {
            try {
                device.sendSensorSwitchNotification(Sensor.TYPE_PULSE_OXI, activity.oxiService.isChecked());
            } catch (AzException e) {
                // Errors are printed only; the checkbox is left as clicked.
                e.printStackTrace();
            }

        }
    }
}
