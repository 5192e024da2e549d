/*
 * Intermediate screen after the calibration readings. The Next button, wired in onViewCreated,
 * asks the host activity to show the done screen by its Constant.ID, passing an empty Bundle.
 */
package com.evtarix.kito.setting.bp;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evtarix.kito.BaseFragment;
import com.evtarix.kito.R;
import com.evtarix.kito.utils.Constant;

/**
 * Shown after the fourth calibration reading: all four steps are done. Next opens the done
 * screen.
 */
public class BPCalibrationReadingSuccessfullyDoneFragment extends BaseFragment implements View.OnClickListener {

    private SettingsBPCalibrationActivity parentActivity = null;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Cast at attach time, so the host must be SettingsBPCalibrationActivity; onClick relies
        // on this field being set.
        parentActivity = (SettingsBPCalibrationActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.settings_bpcalibration_reading_successfully_done_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.btnNext).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (isItSafeClick()) {
            // Navigation is left to the activity's beginTransaction with this id, and the empty
            // Bundle carries no arguments forward.
            parentActivity.beginTransaction(Constant.ID.ID_SETTINGS_BP_CALIBRATION_DONE, new Bundle());
        }
    }
}
