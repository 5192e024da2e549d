/*
 * Sends the ECG checkbox state to the bound device as a callback request. When a KITO_PLUS device
 * is being switched on, it also requests the 500 samples-per-second setting.
 */
package com.evtarix.kito.debug.ble;

import android.util.Log;
import android.view.View;

import com.evtarix.sense.AzoiDevice;
import com.evtarix.sense.constants.DeviceType;
import com.evtarix.sense.constants.Sensor;
import com.evtarix.sense.exceptions.AzException;

class EcgNotificationClickListener implements View.OnClickListener {

    private final BleMainActivity activity;

    EcgNotificationClickListener(BleMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        AzoiDevice device = (AzoiDevice) activity.connectionManager.getBindedDevice();
        if (device != null) {
            try {
                device.sendSensorCallbackNotification(Sensor.TYPE_ECG, activity.ecgNotification.isChecked());
                // The sample-rate request goes out only after the callback request succeeds and
                // only when enabling; unchecking sends nothing extra.
                if (activity.ecgNotification.isChecked()) {
                    if (device.getDeviceType() == DeviceType.KITO_PLUS) {
                        Log.i("DEBUG_500", "enabling 500 SPS Settings");
                        device.sendECGSSampleRateEnable500Notification();
                    }
                }
            } catch (AzException e) {
                Log.e("EcgNotification", "ECG notification request failed", e);
                // The click has already toggled the checkbox, so flipping it here restores the
                // state shown before the click.
                activity.ecgNotification.setChecked(!activity.ecgNotification.isChecked());
            }
        }
    }
}
