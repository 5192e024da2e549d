/*
 * Connects or disconnects from a single button, using the button's label to decide which.
 */
package com.evtarix.kito.debug.ble;

import android.view.View;

import com.evtarix.sense.exceptions.AzException;

class ConnectionButtonClickListener implements View.OnClickListener {

    private final BleMainActivity activity;

    ConnectionButtonClickListener(BleMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // The label doubles as the connection state. It is set to DISCONNECT before connect()
        // runs, so it stays DISCONNECT even if connect() throws. On the other branch, listeners
        // are unregistered before disconnect().
        if (activity.btnConnection.getText().equals("CONNECT")) {
            try {
                activity.btnConnection.setText("DISCONNECT");
                activity.connect();
            } catch (AzException e) {
                e.printStackTrace();
            }
        } else {
            activity.unregisterForSensorDataListener();
            activity.disconnect();
        }
    }
}
