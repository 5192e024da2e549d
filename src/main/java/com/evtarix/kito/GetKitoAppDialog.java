/*
 * Full-screen translucent dialog with a close button and a get-app button. Either click reports a
 * boolean to an optional IDialogListener, true for the get-app button and false for close, and
 * then dismisses the dialog. Callers can replace the layout's message text through
 * setScreenMessage.
 */
package com.evtarix.kito;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.evtarix.kito.utils.Utils;

public class GetKitoAppDialog extends Dialog implements View.OnClickListener {

    private IDialogListener iDialogListener = null;
    private ImageButton btnClose = null;
    private Button btnGetKito = null;

    public GetKitoAppDialog(Context context, boolean isCancellable) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.get_kito_activity);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().getAttributes().windowAnimations = R.style.style_dialog_animation;
        // Only the later setCancelable(isCancellable) takes effect; this call is overridden before
        // the constructor returns.
        setCancelable(false);
        // init must run before the private setListener, because the buttons that setListener wires
        // up are looked up here.
        init();
        setListener();
        setCancelable(isCancellable);
    }

    public void setListener(IDialogListener listener) {
        iDialogListener = listener;
    }

    public void reSetListener(IDialogListener listener) {
        iDialogListener = null;
    }

    private void init() {
        btnClose = (ImageButton) findViewById(R.id.btnClose);
        btnGetKito = (Button) findViewById(R.id.btnGetKitoApp);
    }

    private void setListener() {
        btnClose.setOnClickListener(this);
        btnGetKito.setOnClickListener(this);
    }

    private void updateScreenMessage(String message) {
        // A null or blank message leaves the layout's existing text in place.
        if (message != null && message.trim().length() > 0) {
            TextView txtGetKitoMessage = (TextView) findViewById(R.id.txtGetKitoMessage);
            txtGetKitoMessage.setText(message);
        }
    }

    @Override
    public void onClick(View v) {
        // Any other view id keeps status false, which is the same result as pressing the close
        // button.
        boolean status = false;
        switch (v.getId()) {
            case R.id.btnClose:
                status = false;
                break;
            case R.id.btnGetKitoApp:
                status = true;
                break;
        }
        if (iDialogListener != null) {
            iDialogListener.onClose(status);
        }
        // The dialog is dismissed whether or not a listener is set, and only after the callback
        // has run.
        dismiss();
    }

    public interface IDialogListener {
        void onClose(boolean status);
    }

    private void log(String justification, String msg) {
        Utils.loge("GetKitoAppDialog", justification, msg);
    }

    public void setScreenMessage(String message) {
        updateScreenMessage(message);
    }
}
