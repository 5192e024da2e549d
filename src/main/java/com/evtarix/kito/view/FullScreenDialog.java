/*
 * Shows a full-screen translucent dialog with a title, a message and a back button, and reports
 * every dismissal to an optional IDialogListener through onClose. The dialog starts not cancelable
 * and with the back button unwired. 500 milliseconds after construction a posted runnable wires
 * the button and applies the requested cancelability, so taps in that first half second cannot
 * close it.
 */
package com.evtarix.kito.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.evtarix.kito.R;
import com.evtarix.kito.utils.Utils;

public class FullScreenDialog extends Dialog implements View.OnClickListener, DialogInterface.OnDismissListener {

    /**
     * call back interface
     */
    public interface IDialogListener {

        public void onClose();
    }

    private IDialogListener iDialogListener = null;

    private ImageButton btnBack = null;

    public FullScreenDialog(Context context, boolean isCancelable, String strTitle, String strMessage) {

        super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.full_screen_dialog);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Set animation
        getWindow().getAttributes().windowAnimations = R.style.style_dialog_animation;
        // Kept false here and switched to isCancelable only by the delayed runnable below.
        setCancelable(false);
        setOnDismissListener(this);
        init();

        updateScreenMessage(strTitle, strMessage);

        // Enabled after 500 miliseconds
        Handler mHandler = new Handler();

        // The Handler uses the constructing thread's Looper, so the dialog must be built on a
        // thread that has one.
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                setListener();
                FullScreenDialog.this.setCancelable(isCancelable);
            }
        }, 500);
    }

    /**
     * Set the full screen dialog listener
     * 
     * @param dialogListener
     *            <code>IDialogListener</code> listener
     */
    public void setListener(IDialogListener dialogListener) {

        this.iDialogListener = dialogListener;
    }

    /**
     * reset the listener
     * 
     * @param dialogListener
     */
    public void reSetListener(IDialogListener dialogListener) {

        // Clears the listener whatever is passed, so later dismissals call no onClose.
        this.iDialogListener = null;
    }

    private void updateScreenMessage(String strTitle, String strMessage) {

        // A null or blank title or message leaves the current text, so setScreenMessage cannot
        // clear a field.
        if (strTitle != null && strTitle.trim().length() > 0) {

            TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
            txtTitle.setText(strTitle);
        }

        if (strMessage != null && strMessage.trim().length() > 0) {

            TextView txtMessage = (TextView) findViewById(R.id.txtMessage);
            txtMessage.setText(strMessage);
        }

    }

    /**
     * Set back button resouce
     * 
     * @param resId
     *            <code>int</code>
     */
    public void setBackButtonResource(int resId) {

        // btnBack is found in the constructor, so this works right after construction.
        if (btnBack != null) {

            btnBack.setImageResource(resId);
        }
    }

    private void init() {

        btnBack = (ImageButton) findViewById(R.id.btnBack);
    }

    private void setListener() {

        btnBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        // Close the dialog
        dismiss();

    }

    @Override
    public void onDismiss(DialogInterface dialog) {

        if (iDialogListener != null) {

            iDialogListener.onClose();
        }

    }

    private void log(String method, String message) {

        Utils.loge("FullScreenDialog", method, message);
    }

    public void setScreenMessage(String title, String message) {

        updateScreenMessage(title, message);
    }

}
