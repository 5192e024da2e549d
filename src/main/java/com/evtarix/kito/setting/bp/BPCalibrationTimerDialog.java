/*
 * Shows a full-screen translucent dialog that counts down the wait before the next calibration
 * reading. The constructor sets up the layout, highlights the current step marker and starts a
 * CountDownTimer of maxCounter milliseconds that ticks at an interval read from an integer
 * resource. Each tick stores the finish time in BpData and shows the remaining time as MM:SS. The
 * timer dismisses the dialog when it finishes. Every dismissal, whether from the close button, the
 * timer or a cancel, stops the timer and calls the optional listener's onClose, which is
 * null-checked so it can be cleared at any time.
 */
package com.evtarix.kito.setting.bp;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.CountDownTimer;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtarix.kito.R;
import com.evtarix.kito.data.BpData;
import com.evtarix.kito.utils.Utils;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class BPCalibrationTimerDialog extends Dialog implements View.OnClickListener, DialogInterface.OnDismissListener {

    private ICalibrationTimerDialogListener iDialogListener = null;
    private CountDownTimer                  countDownTimer  = null;
    private TextView                        txtReadingCount = null;
    private Context                         context         = null;

    /**
     * Countdown length in milliseconds, passed straight to CountDownTimer as millisInFuture.
     */
    private long maxCounter = -1;
    private int[] stateCountID = new int[]{
            R.id.imgStatusCount1,
            R.id.imgStatusCount2,
            R.id.imgStatusCount3,
            R.id.imgStatusCount4
    };
    /**
     * Frame IDs paired by index with stateCountID; each frame holds the marker image at the same
     * index.
     */
    private int[] parentStateCountID = new int[]{
            R.id.flStatusCount1,
            R.id.flStatusCount2,
            R.id.flStatusCount3,
            R.id.flStatusCount4
    };

    public BPCalibrationTimerDialog(Context context, boolean cancelable, long maxCounter) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.settings_bpcalibration_timer_dialog);
        // setContentView must come before every findViewById below, and context and maxCounter
        // must be set before updateDeviceCalibrationCount and init use them.
        getWindow().setBackgroundDrawableResource(R.color.theme_black_90);
        this.context = context;
        this.maxCounter = maxCounter;
        updateDeviceCalibrationCount();
        setCancelable(cancelable);
        init();
        setListener();
        // The countdown starts at construction, before show is called.
        startStopCounter(true);
    }

    public void setListener(ICalibrationTimerDialogListener dialogListener) {
        this.iDialogListener = dialogListener;
    }

    /**
     * After this call a dismissal still stops the timer but notifies no one.
     */
    public void reSetListener() {
        this.iDialogListener = null;
    }

    private void init() {
        txtReadingCount = findViewById(R.id.txtReadingCount);
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Tick interval comes from the bp_calibration_down_counter_interval integer resource, so
        // it controls how often the label and the BpData stamp refresh.
        countDownTimer = new CounterClass(maxCounter, context.getResources().getInteger(R.integer.bp_calibration_down_counter_interval));
    }

    /**
     * Example: a stored count of 1 gives current step 2. Index 1 gets the big white ring, the
     * small white dot and a fade-in. Index 0 hides its inner image and shows a big solid frame.
     * Indexes 2 and 3 keep their layout defaults.
     */
    private void updateDeviceCalibrationCount() {
        int currentStateCount = BpData.getInstance().getCalibrationStateCount();
        currentStateCount = currentStateCount + 1;
        log("BP_COUNT_TIME_DIALOG: ", currentStateCount + "");
        for (int i = 0; i < stateCountID.length; i++) {
            ImageView tmpImageView = findViewById(stateCountID[i]);
            FrameLayout parentImageView = findViewById(parentStateCountID[i]);
            if (i == currentStateCount-1) {
                parentImageView.setBackgroundResource(R.drawable.calibration_white_big_ring);
                tmpImageView.setImageResource(R.drawable.calibration_white_small_solid);
                Animation anim = AnimationUtils.loadAnimation(context, R.anim.bp_state_count_fade_in);
                tmpImageView.startAnimation(anim);

            } else if (i < currentStateCount) {
                tmpImageView.setVisibility(View.GONE);
                parentImageView.setBackgroundResource(R.drawable.calibration_white_big_solid);
            }
        }
    }

    private void startStopCounter(boolean state) {
        if (state) {
            countDownTimer.start();
        } else {
            countDownTimer.cancel();
        }
    }

    private void setListener() {
        findViewById(R.id.btnClose).setOnClickListener(this);
        // The dialog listens to its own dismissal, so cleanup happens in one place for every way
        // it closes.
        setOnDismissListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only btnClose is registered here, so any click reaching this method closes the dialog.
        dismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        log("onDismiss", "");
        // Cancelling stops further onTick and onFinish calls after the dialog has closed.
        startStopCounter(false);
        if (iDialogListener != null) {
            iDialogListener.onClose();
        }
    }

    private void log(String methodName, String message) {
        Utils.loge("BPCalibrationTimerDialog", methodName, message);
    }

    public class CounterClass extends CountDownTimer {

        long millisInFuture = -1;

        public CounterClass(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            this.millisInFuture = millisInFuture;
        }

        @Override
        public void onFinish() {
            log("onFinish", "finished with timer");
            try {
                // onFinish may fire after the dialog was already dismissed, so isShowing is
                // checked, and any exception from dismiss is logged rather than thrown out of the
                // timer callback.
                if (isShowing()) {
                    dismiss();
                }
            } catch (Exception e) {
                Utils.loge("BPCalibrationTimerDialog","onFinish","Exception occur");
                e.printStackTrace();
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Converting milliseconds to Minutes:Seconds format
            long millis = millisUntilFinished;
            // Writes now plus the remaining time, so the BpData stamp stays in line with the
            // visible countdown.
            BpData.getInstance().setLastTakeReadingStamp(System.currentTimeMillis() + millisUntilFinished);
            // Minutes drop whole hours and seconds drop whole minutes. For example, 125000 ms
            // gives 2 minutes and 125 - 120 = 5 seconds, shown as "02:05", while 3725000 ms gives
            // 62 - 60 = 2 minutes and also shows "02:05".
            String hms = String.format(Locale.getDefault(), "%02d:%02d",
                    TimeUnit.MILLISECONDS.toMinutes(millis) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millis)),
                    TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)));

            txtReadingCount.setText(hms);
        }
    }

    /**
     * Called from onDismiss whenever the dialog closes, if a listener is set.
     */
    public interface ICalibrationTimerDialogListener {
        void onClose();
    }
}
