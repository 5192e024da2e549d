/*
 * Shows a full-screen translucent dialog with a battery image and an optional message, and closes
 * it by itself after a delay. The constructor posts a dismiss runnable to a Handler. Whether the
 * dialog closes by that timer, by cancel or through dismissDisplayHandler, onDismiss runs and
 * tells the registered ITimedDialogListener through onClose.
 */
package com.evtarix.kito.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtarix.kito.R;
import com.evtarix.kito.utils.Utils;

public class BatteryStatusTimedDialog extends Dialog implements DialogInterface.OnDismissListener {


    /**
     * call back interface
     */
    public interface ITimedDialogListener {

        public void onClose();
    }

    private ITimedDialogListener iTimedDialogListener = null;

    private ImageView imgBatteryInfo = null;

    /**
     * Lower bound for the auto-close delay, in milliseconds.
     */
    private final int MIN_TIME = 3000;

    private Handler displayHandler = null;

    private Runnable displayRunnable = null;

    public BatteryStatusTimedDialog(Context context, boolean cancelable, String message, int timerMS, int batteryImageID) {

        super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.battery_status_timed_dialog);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        imgBatteryInfo = (ImageView) findViewById(R.id.imgBatteryInfo);
        imgBatteryInfo.setBackgroundResource(batteryImageID);

        setCancelable(cancelable);

        updateScreenMessage(message);

        // Requests shorter than MIN_TIME are raised to it, so 1000 gives 3000 while 5000 stays
        // 5000.
        int closeTimerMS = timerMS < MIN_TIME ? MIN_TIME : timerMS;

        // The dialog listens to its own dismissal. Passing another listener to Dialog's
        // setOnDismissListener would replace this one and stop onClose calls, unlike the
        // ITimedDialogListener overload below.
        setOnDismissListener(this);

        // A Handler made without a Looper uses the constructing thread's Looper, so the dialog
        // must be built on a thread that has one, such as the main thread.
        displayHandler = new Handler();

        displayRunnable = new Runnable() {

            @Override
            public void run() {
                dismiss();
            }
        };

        displayHandler.postDelayed(displayRunnable, closeTimerMS);
    }

    /**
     * Set the timer dialog listener
     * 
     * @param dialogListener
     *            <code>ITimedDialogListener</code> listener
     */
    public void setOnDismissListener(ITimedDialogListener dialogListener) {

        this.iTimedDialogListener = dialogListener;
    }

    /**
     * reset the listener
     * 
     * @param dialogListener
     */
    public void resetListener(ITimedDialogListener dialogListener) {

        // Clears the listener whatever is passed, so later dismissals call no onClose.
        this.iTimedDialogListener = null;
    }

    /**
     * Resetting the dialog screen visibility
     */
    public void dismissDisplayHandler() {

        // Removing the pending runnable first keeps the timer from calling dismiss again later.
        if (displayHandler != null && displayRunnable != null) {
            displayHandler.removeCallbacks(displayRunnable);
            dismiss();
        }
    }

    private void updateScreenMessage(String strMessage) {

        log("updateScreenMessage", "message: " + strMessage);

        // A null or blank message leaves the layout's own text.
        if (strMessage != null && strMessage.trim().length() > 0) {

            TextView txtMessage = (TextView) findViewById(R.id.txtMessage);

            txtMessage.setText(strMessage);
        }

    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        log("onDismiss", "");

        if (iTimedDialogListener != null) {
            iTimedDialogListener.onClose();
        }

    }

    private void log(String methodName, String log) {
        Utils.loge("BatteryStatusTimedDialog", methodName, log);
    }
}
