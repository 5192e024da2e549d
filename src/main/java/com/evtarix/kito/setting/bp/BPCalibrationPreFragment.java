/*
 * Shows the confirmation screen that comes before calibration starts. Back finishes the whole
 * calibration activity. Okay asks the activity to show the device connection screen, passing the
 * IDLE wait state as an ordinal under a string resource key. onAttach stores the hosting activity,
 * which logging and both buttons need.
 */
package com.evtarix.kito.setting.bp;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import com.evtarix.kito.BaseFragment;
import com.evtarix.kito.R;
import com.evtarix.kito.utils.Constant;

public class BPCalibrationPreFragment extends BaseFragment implements View.OnClickListener {

    private ImageButton btnBack = null;
    private Button btnOkay      = null;

    private SettingsBPCalibrationActivity parentActivity = null;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException unless the host is SettingsBPCalibrationActivity, whose
        // finish, beginTransaction and log this fragment calls.
        parentActivity = (SettingsBPCalibrationActivity) activity;
        log("onAttach", "");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.settings_bpcalibration_pre_confirmation_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        log("onViewCreated", "");

        // init must come first because setListener attaches to the buttons it finds.
        init(view);
        setListener();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only logs visibility changes and changes no state.
        log("isVisibleToUser", "status: " + isVisibleToUser);
    }

    private void init(View view) {
        btnBack = view.findViewById(R.id.btnBack);
        btnOkay = view.findViewById(R.id.btnOkay);
    }

    private void setListener() {
        btnBack.setOnClickListener(this);
        btnOkay.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        // to safeguard user click
        if (!isItSafeClick()) {
            return;
        }

        switch (v.getId()) {
            case R.id.btnBack:
                // Back ends the activity itself, leaving the calibration flow entirely.
                parentActivity.finish();
                break;

            case R.id.btnOkay:
                Bundle bundle = new Bundle();
                // IDLE, unlike the WAIT and OOPS states sent after adding values, starts the
                // connection screen with no pending wait or error.
                bundle.putInt(getResources().getString(R.string.bp_wait_dialog_key), Constant.BP_WAIT_STATE.IDLE.ordinal());
                parentActivity.beginTransaction(Constant.ID.ID_DEVICE_CONNECTION, bundle);
                break;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        log("onDetach", "");
    }

    private void log(String methodName, String msg) {
        parentActivity.log("BPCalibrationPreFragment", methodName, msg);
    }
}
