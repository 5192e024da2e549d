/*
 * Collects one pair of reference blood pressure values (systolic and diastolic) for the current
 * calibration step and hands them to the hosting calibration activity. The current step is
 * BpData's calibration state count plus one, and it drives both the step markers and the choice of
 * the next screen. Typing in either field reruns the check that enables and colors the Add button.
 * On Add, the activity's addBPConstant decides the outcome. Success leads either to the steps-done
 * screen at step four or back to device connection in a wait state with a future reading stamp,
 * and failure returns to device connection with an error state.
 */
package com.evtarix.kito.setting.bp;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.evtarix.azync.sdk.WelloRequestManager;
import com.evtarix.kito.BaseFragment;
import com.evtarix.kito.R;
import com.evtarix.kito.data.BpData;
import com.evtarix.kito.helpers.services.SyncOfflineDataService;
import com.evtarix.kito.utils.Constant;
import com.evtarix.kito.utils.Utils;

import java.util.HashMap;

public class BPCalibrationAddConstantFragment extends BaseFragment implements View.OnClickListener, TextWatcher {

    private ImageButton btnBack = null;
    private Button btnAdd = null;

    private EditText edtSystolic = null;
    private EditText edtDiastolic = null;

    private WelloRequestManager welloRequestManager = null;
    private SettingsBPCalibrationActivity parentActivity = null;
    /**
     * Step marker view IDs in step order; the index is compared against the 1-based current step.
     */
    private int[] stateCountID = new int[]{
            R.id.imgStatusCount1,
            R.id.imgStatusCount2,
            R.id.imgStatusCount3,
            R.id.imgStatusCount4
    };


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the host is any other activity, and logging,
        // saving values and navigation all go through this stored reference.
        parentActivity = (SettingsBPCalibrationActivity) activity;
        parentActivity.changeOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        log("onAttach", "");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.settings_bpcalibration_add_constant_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        log("onViewCreated", "");
        // init must run before setListener and updateDeviceCalibrationCount, because it looks up
        // the views they use.
        init(view);
        setListener();
        updateDeviceCalibrationCount(view);
    }

    /**
     * Fills markers up to the current step. For example, a stored count of 1 gives step 2, so
     * indexes 0 and 1 get the solid drawable and indexes 2 and 3 get the ring.
     */
    private void updateDeviceCalibrationCount(View view) {
        int currrentStateCount = BpData.getInstance().getCalibrationStateCount();
        currrentStateCount = currrentStateCount + 1;
        log("BP_COUNT_ADD: ", currrentStateCount + "");
        for (int i = 0; i < stateCountID.length; i++) {
            ImageView imageView = view.findViewById(stateCountID[i]);
            if (i < currrentStateCount) {
                imageView.setImageResource(R.drawable.calibration_gray_big_solid);
            } else {
                imageView.setImageResource(R.drawable.calibration_gray_small_ring);
            }
        }
    }

    private void init(View view) {

        btnBack = view.findViewById(R.id.btnBack);
        btnAdd = view.findViewById(R.id.btnAdd);

        edtSystolic = view.findViewById(R.id.edtSystolic);
        edtDiastolic = view.findViewById(R.id.edtDiastolic);

        welloRequestManager = WelloRequestManager.getInstance();
        // The button starts disabled and enableAddButton then sets its color to match; with empty
        // fields it stays disabled and gray.
        btnAdd.setEnabled(false);
        enableAddButton();
    }

    private void setListener() {
        btnBack.setOnClickListener(this);
        btnAdd.setOnClickListener(this);
        edtSystolic.addTextChangedListener(this);
        edtDiastolic.addTextChangedListener(this);
        // Registers with the request manager singleton; onDestroyView unregisters, so the
        // registration lasts as long as the view.
        welloRequestManager.registerSubscriber(this);
    }

    @Override
    public void onClick(View v) {

        // Clicks that the base class's isItSafeClick rejects are dropped.
        if (!isItSafeClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.btnBack:
                Utils.hideKeyBoard(edtDiastolic);
                moveBackToConnectionScreen();
                break;

            case R.id.btnAdd:
                // The step number is reported to analytics before addBPConstant runs, so the event
                // is sent whether or not saving succeeds.
                int updateCalibrationCount = BpData.getInstance().getCalibrationStateCount();
                updateCalibrationCount = updateCalibrationCount +1;
                HashMap<String, String> keyValuePair = new HashMap<>();
                keyValuePair.put("bp_calibration_step_complete", String.valueOf(updateCalibrationCount));
                Utils.analyticsEvent("bp_calibration", keyValuePair, false);
                Bundle bundle = new Bundle();

                // The raw field text is passed on, and the boolean result alone picks the success
                // or error path.
                if (parentActivity.addBPConstant(edtSystolic.getText().toString(), edtDiastolic.getText().toString())) {
                    // The offline sync service is started only when Utils reports network
                    // availability.
                    if (Utils.getNetworkStatus()) {
                        Intent syncOfflineDataService = new Intent(parentActivity,
                                SyncOfflineDataService.class);
                        parentActivity.startService(syncOfflineDataService);
                    }
                    // Step four is the last step. A stored count of 3 gives 4 and goes to the done
                    // screen, while counts 0 to 2 give steps 1 to 3 and return to the connection
                    // screen to wait.
                    if (updateCalibrationCount == 4) {
                        parentActivity.beginTransaction(Constant.ID.ID_SETTINGS_BP_CALIBRATION_STEPS_DONE, new Bundle());
                    } else {
                        // The next reading becomes allowed at now plus BpData.definedWaitTime,
                        // stored so the wait can be shown and enforced later.
                        long timeStamp=System.currentTimeMillis() + BpData.getInstance().definedWaitTime;
                        BpData.getInstance().setLastTakeReadingStamp(timeStamp);
                        // The wait state travels as its enum ordinal under a key taken from string
                        // resources, so the receiving screen must read the same key and map the
                        // ordinal back.
                        bundle.putInt(getResources().getString(R.string.bp_wait_dialog_key), Constant.BP_WAIT_STATE.WAIT.ordinal());
                        parentActivity.beginTransaction(Constant.ID.ID_DEVICE_CONNECTION, bundle);
                    }
                } else {
                    // A failed save sends the OOPS state together with the PTT error message
                    // string for the connection screen to show.
                    bundle.putInt(getResources().getString(R.string.bp_wait_dialog_key), Constant.BP_WAIT_STATE.OOPS.ordinal());
                    bundle.putString(getResources().getString(R.string.bp_calculate_error_key), getResources().getString(R.string.bp_calibration_ptt_error));
                    parentActivity.beginTransaction(Constant.ID.ID_DEVICE_CONNECTION, bundle);
                }
                break;
        }
    }

    private void enableAddButton() {
        boolean enabled = false;
        // The && chain short-circuits, so Integer.parseInt runs only after both trimmed fields are
        // known to be non-empty.
        if (edtDiastolic.getText().toString().trim().length() > 0 && edtSystolic.getText().toString().trim().length() > 0
                && Utils.isSystolicValid(Integer.parseInt(edtSystolic.getText().toString())) && Utils
                .isDiastolicValid(Integer.parseInt(edtDiastolic.getText().toString()))) {
            enabled = true;
        }
        btnAdd.setEnabled(enabled);

        if (enabled) {
            // Yellow marks an enabled button and gray a disabled one, so the color always follows
            // the enabled flag.
            btnAdd.setBackgroundColor(parentActivity.getResources().getColor(R.color.theme_yellow));
        } else {
            btnAdd.setBackgroundColor(parentActivity.getResources().getColor(R.color.theme_gray));
        }
    }

    @Override
    public void onDestroyView() {
        // welloRequestManager stays null until init assigns it.
        if (welloRequestManager != null) {
            welloRequestManager.unregisterSubscriber(this);
        }
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        log("onDetach", "");
    }

    private void log(String methodName, String msg) {
        parentActivity.log("BPCalibrationPreFragment", methodName, msg);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Every edit in either field rechecks validity, so the button tracks the current input.
        enableAddButton();
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    private void moveBackToConnectionScreen() {
        // Back passes an empty bundle, so no wait-state key reaches the connection screen.
        parentActivity.beginTransaction(Constant.ID.ID_DEVICE_CONNECTION, new Bundle());
    }
}
