/*
 * Shows a full-screen translucent dialog with an optional message and closes itself after a delay
 * that is never shorter than a minimum read from resources. Every dismissal, whether by the timer
 * or by the user cancelling, reaches onDismiss, which calls onClose on the registered
 * ITimedDialogListener.
 */
package com.evtarix.kito.setting;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.Window;
import android.widget.TextView;

import com.evtarix.kito.R;
import com.evtarix.kito.utils.Utils;

public class SettingsDeactiveAccountMissYouDialog extends Dialog
                                                    implements DialogInterface.OnDismissListener {
    private ITimedDialogListener iTimedDialogListener = null;

    public SettingsDeactiveAccountMissYouDialog(Context context, boolean cancelable,
                                                 String message, int definedTimeMs) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.settings_deactive_account_miss_you_dialog);
        getWindow().setBackgroundDrawable(new ColorDrawable(
                Color.TRANSPARENT));
        setCancelable(cancelable);

        updateScreenMessage(message);

        // If it is less than min time then set it to min time.
        int MIN_TIME = context.getResources().getInteger(R.integer.dialog_display_min_time);
        int TIME_DISPLAY = definedTimeMs;
        // For example, with a minimum of 1500 ms, a request of 800 ms is shown for 1500 ms, while
        // a request of 3000 ms is kept as it is.
        if(definedTimeMs < MIN_TIME) {
            TIME_DISPLAY = MIN_TIME;
        }

        // With this as the argument, the call resolves to Dialog's own setOnDismissListener, not
        // to the overload below that takes an ITimedDialogListener.
        setOnDismissListener(this);
        // The Handler binds to the constructing thread's Looper, so the dialog must be built on a
        // thread that has one, such as the main thread.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }, TIME_DISPLAY);
    }


    public void setOnDismissListener(ITimedDialogListener dialogListener) {
        iTimedDialogListener = dialogListener;
    }

    /**
     * Clears the listener so later dismissals call no onClose.
     */
    public void resetListener(ITimedDialogListener dialogListener) {
        iTimedDialogListener = null;
    }

    private void updateScreenMessage(String message) {
        // A null or blank message leaves the layout's own text in place.
        if(message != null && message.trim().length() > 0) {
            ((TextView)findViewById(R.id.txtMessage)).setText(
                    message);
        }
    }

    /**
     * Interface to communicate with caller fragment.
     */
    public interface ITimedDialogListener {
        void onClose();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        log("SettingsDeactiveAccountFragment", "onDismiss: ");
        if(iTimedDialogListener != null) {
            iTimedDialogListener.onClose();
        }
    }

    private void log(String method, String message) {
        Utils.loge("HeightPickerDialog", method, message);
    }
}
