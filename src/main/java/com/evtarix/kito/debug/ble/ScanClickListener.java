/*
 * Starts a device scan through the activity and then disables the scan button, so it cannot be
 * pressed again from here.
 */
package com.evtarix.kito.debug.ble;

import android.view.View;

class ScanClickListener implements View.OnClickListener {

    private final BleMainActivity activity;

    ScanClickListener(BleMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.startScan();
        activity.btnScan.setEnabled(false);
    }
}
