/*
 * Asks through OK and Cancel buttons whether Bluetooth should be enabled, and reports the choice
 * as true or false to an optional IBluetoothEnableListener. The buttons are found and wired in the
 * constructor after the layout is set. Each click on either button reports once and then dismisses
 * the dialog.
 */
package com.evtarix.kito.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.evtarix.kito.R;
import com.evtarix.kito.utils.Utils;

/**
 * Created for Bluetooth Dialog
 * 
 */
public class BluetoothEnableDialog extends Dialog implements View.OnClickListener {

    public interface IBluetoothEnableListener {

        public void onEnableBluetooth(boolean isEnable);
    }

    private Button btnCancel = null;

    private Button btnOk = null;

    private IBluetoothEnableListener iBluetoothEnableListener = null;

    public BluetoothEnableDialog(Context context, boolean isCancelable) {

        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The layout must be set before init, since findViewById looks up the buttons in it.
        setContentView(R.layout.bluetooth_on_off_dialog);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCancelable(isCancelable);
        init();
        setListener();
    }

    public void setBluetoothEnableListener(IBluetoothEnableListener iBluetoothEnableListener) {

        this.iBluetoothEnableListener = iBluetoothEnableListener;
    }

    private void init() {

        btnCancel = (Button) findViewById(R.id.btnCancel);
        btnOk = (Button) findViewById(R.id.btnOk);
    }

    private void setListener() {

        btnCancel.setOnClickListener(this);
        btnOk.setOnClickListener(this);

    }

    /**
     * Closing by the back key or an outside touch, when the dialog is cancelable, calls no
     * listener, because only the two buttons report.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {

        case R.id.btnCancel:
            if (iBluetoothEnableListener != null) {
                iBluetoothEnableListener.onEnableBluetooth(false);
            }
            break;

        case R.id.btnOk:
            if (iBluetoothEnableListener != null) {
                iBluetoothEnableListener.onEnableBluetooth(true);
            }
            break;

        }

        dismiss();
    }

    private void log(String method, String message) {

        Utils.loge("BluetoothEnableDialog", method, message);
    }
}
