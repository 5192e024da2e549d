/*
 * A menu screen with two buttons: one opens BleMainActivity on top of it, the other finishes this
 * screen. Clicks from any other view fall through the switch unhandled.
 */
package com.evtarix.kito.debug.expertapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.evtarix.kito.R;
import com.evtarix.kito.debug.ble.BleMainActivity;

/**
 * Expert mode home: the entries into the device debug screens.
 */
public class DebugExpertAppMainActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.debug_expert_app_main_activity);
        findViewById(R.id.btnBle).setOnClickListener(this);
        findViewById(R.id.btnBack).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBle:
                startActivity(new Intent(this, BleMainActivity.class));
                break;
            case R.id.btnBack:
                // Finishing returns to the screen below in the task.
                finish();
                break;
        }
    }
}
