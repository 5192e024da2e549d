/*
 * Shows a hold-the-device instruction in portrait and keeps Next disabled for two seconds after
 * the view is created. The Handler made with the fragment posts enableNext after ENABLE_DELAY_MS.
 * removeDisableEnableHandler cancels that post and also runs when the view is destroyed, so the
 * Runnable cannot reach a button of a gone view. Next asks the BaseConnectionActivity host to open
 * the take-reading screen. Subclasses change only the layout, through getLayoutId.
 */
package com.evtarix.kito.connection.reading;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.evtarix.kito.BaseFragment;
import com.evtarix.kito.R;
import com.evtarix.kito.connection.BaseConnectionActivity;
import com.evtarix.kito.utils.Constant;
import com.evtarix.kito.utils.Utils;

/**
 * Shows how to hold the Kito before a reading. Next stays disabled for a moment so the instruction
 * is seen, then opens the take-reading screen of the host.
 */
public class KitoInstructionFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Two seconds, in milliseconds, before Next becomes clickable.
     */
    private static final long ENABLE_DELAY_MS = 2000;

    private BaseConnectionActivity parentActivity = null;
    private Button btnNext = null;
    private Handler disableEnableHandler = new Handler();
    private Runnable enableNext = new Runnable() {
        @Override
        public void run() {
            btnNext.setEnabled(true);
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        parentActivity = (BaseConnectionActivity) activity;
        // The host is switched to portrait as soon as the fragment attaches, before any view
        // exists.
        parentActivity.changeOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * Subclasses override this to swap the layout; the layout must still hold a Button with id
     * btnNext, because onViewCreated looks it up and casts it.
     */
    protected int getLayoutId() {
        return R.layout.setup_like_to_try_device_calibration_fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        btnNext = (Button) view.findViewById(R.id.btnNext);
        btnNext.setOnClickListener(this);
        // Disabled first and re-enabled only by enableNext, so a tap in the first two seconds does
        // nothing.
        btnNext.setEnabled(false);
        disableEnableHandler.postDelayed(enableNext, ENABLE_DELAY_MS);
    }

    /**
     * Drops the pending enable of Next; the hosts call it before leaving this screen.
     */
    public void removeDisableEnableHandler() {
        disableEnableHandler.removeCallbacks(enableNext);
    }

    @Override
    public void onClick(View v) {
        if (isItSafeClick() && v.getId() == R.id.btnNext) {
            Utils.logi("KitoInstructionFragment", "onClick", "take reading");
            parentActivity.beginTransaction(Constant.ID.ID_DEVICE_TAKE_READING, new Bundle());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        removeDisableEnableHandler();
    }
}
