/*
 * Runs one timed live reading. onResume resets SensorData, registers this fragment as the host's
 * device listener and starts live reading, then readingTick advances elapsedTime once per tick
 * until the configured length is reached. While the fragment is added, sensor callbacks update the
 * rings, the texts and the ECG graph. finishReading copies the final vitals, the ECG, any blood
 * pressure and the device details into the SensorData singleton and moves the host to the next
 * screen. A connection failure, a failed sensor health check or a charging device ends the session
 * through showErrorAndLeave instead. readingDone marks either outcome, so later pauses and resumes
 * neither restart the reading nor tear it down again.
 */
package com.evtarix.kito.connection.reading;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evtarix.kito.BaseFragment;
import com.evtarix.kito.R;
import com.evtarix.kito.battery.BatteryData;
import com.evtarix.kito.connection.BaseConnectionActivity;
import com.evtarix.kito.connection.IDeviceConnection;
import com.evtarix.kito.dashboard.DashBoardReadingActivity;
import com.evtarix.kito.data.SensorData;
import com.evtarix.kito.graph.GridGraphView;
import com.evtarix.kito.middleware.db.BPCalibration;
import com.evtarix.kito.middleware.db.DBObjectHolder;
import com.evtarix.kito.utils.Constant;
import com.evtarix.kito.utils.Utils;
import com.evtarix.kito.view.CircularCounter;
import com.evtarix.kito.view.FullScreenDialog;
import com.evtarix.sense.AzoiDevice;
import com.evtarix.sense.BatterySensorEvent;
import com.evtarix.sense.ECGSensorEvent;
import com.evtarix.sense.PulseOxiSensorEvent;
import com.evtarix.sense.RawDataProcessor;
import com.evtarix.sense.SpirometerSensorEvent;
import com.evtarix.sense.TestDeviceSensorEvent;
import com.evtarix.sense.ThermometerSensorEvent;
import com.evtarix.sense.VitalCalculations;
import com.evtarix.sense.constants.Bluetooth_State;
import com.evtarix.sense.constants.Sensor;
import com.evtarix.sense.exceptions.AzException;

import java.util.ArrayList;

/**
 * The live reading, shared by the try-it, visitor, dashboard and BP calibration hosts. It runs the
 * device's live reading for a fixed time, shows the vitals as they arrive, then fills SensorData
 * and moves on to the result (or, in BP calibration, to the cuff values).
 */
public class TakeReadingFragment extends BaseFragment implements IDeviceConnection {

    private BaseConnectionActivity parentActivity = null;
    /**
     * Defaults to DASHBOARD; onAttach replaces it with the flow that
     * KitoConnectionFragment.readingFlowOf derives from the host activity.
     */
    private Constant.READING_FLOW readingFlow = Constant.READING_FLOW.DASHBOARD;

    private CircularCounter circularRingHeartRate = null;
    private CircularCounter circularRingOxy = null;
    private CircularCounter circularRingTemprature = null;
    private TextView txtHeartRate = null;
    private TextView txtOxy = null;
    private TextView txtTemperature = null;
    private TextView txtInstruction = null;
    private GridGraphView ecgGraphView = null;
    private FullScreenDialog fullScreenDialog = null;

    private Handler readingHandler = new Handler();
    /**
     * Milliseconds counted by readingTick since the reading started; reset on every resume that
     * restarts the reading.
     */
    private long elapsedTime = 0;
    /**
     * Set once the reading has finished or failed; after that onResume does not restart it and
     * onPause does not stop it.
     */
    private boolean readingDone = false;

    private Runnable readingTick = new Runnable() {
        @Override
        public void run() {
            // The tick resource is both the step added here and the delay between runs. For
            // example, with a tick of 100 and a length of 30000, the 300th run reaches 30000 and
            // calls finishReading instead of posting itself again.
            elapsedTime += getResources().getInteger(R.integer.live_reading_rotation_length_speed);
            if (elapsedTime >= getResources().getInteger(R.integer.live_reading_rotation_length)) {
                finishReading();
            } else {
                readingHandler.postDelayed(this, getResources().getInteger(R.integer.live_reading_rotation_length_speed));
            }
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        readingFlow = KitoConnectionFragment.readingFlowOf(activity, readingFlow);
        parentActivity = (BaseConnectionActivity) activity;
        parentActivity.changeOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.setup_like_to_try_take_reading_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        circularRingHeartRate = (CircularCounter) view.findViewById(R.id.circularRingHeartRate);
        circularRingOxy = (CircularCounter) view.findViewById(R.id.circularRingOxy);
        circularRingTemprature = (CircularCounter) view.findViewById(R.id.circularRingTemprature);
        txtHeartRate = (TextView) view.findViewById(R.id.txtHeartRate);
        txtOxy = (TextView) view.findViewById(R.id.txtOxy);
        txtTemperature = (TextView) view.findViewById(R.id.txtTemperature);
        txtInstruction = (TextView) view.findViewById(R.id.txtInstruction);
        // The graph starts with an empty data list and is fed one sample at a time from
        // onECGReceived.
        ecgGraphView = new GridGraphView(parentActivity, new ArrayList<Double>(), getResources().getColor(R.color.theme_white), -1, 0);
        ((FrameLayout) view.findViewById(R.id.ecgContainer)).addView(ecgGraphView);
        // Created once per view and reused by showErrorAndLeave, which sets its text and listener
        // before showing it.
        fullScreenDialog = new FullScreenDialog(parentActivity, true, "", "");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only a reading that has not finished or failed is started. Each such resume resets
        // SensorData and starts the timing from zero again.
        if (!readingDone) {
            elapsedTime = 0;
            SensorData.getInstance().reset();
            // The listener is registered before live reading starts, so callbacks fired right
            // after startLiveReading already reach this fragment.
            parentActivity.setDeviceConnectionListener(this);
            RawDataProcessor.getInstance().startLiveReading();
            readingHandler.postDelayed(readingTick, getResources().getInteger(R.integer.live_reading_rotation_length_speed));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen mid-reading stops the timer, the live reading and the listener, and a
        // later onResume restarts from zero. Once readingDone is set, stopReading has already run.
        if (!readingDone) {
            stopReading();
        }
    }

    /**
     * Teardown shared by pause, finish and failure: cancels the pending tick, stops live reading
     * and unregisters this fragment from the host.
     */
    private void stopReading() {
        readingHandler.removeCallbacks(readingTick);
        RawDataProcessor.getInstance().stopLiveReading();
        parentActivity.unRegisterDeviceConnectionListener("TakeReadingFragment");
    }

    /**
     * Pulls the final vitals of the session into SensorData and opens the next screen.
     */
    private void finishReading() {
        // Set before stopReading and before the screen changes, so the onPause that follows does
        // not tear down a second time.
        readingDone = true;
        stopReading();
        // Also turns the sensors off on the host, which stopReading alone does not do.
        parentActivity.startStopSensors(false);

        VitalCalculations vitalCalculations = VitalCalculations.getInstance();
        SensorData sensorData = SensorData.getInstance();
        sensorData.setmHR_pulseRate(vitalCalculations.getFinalHeartRate());
        sensorData.setmPO_spo2(vitalCalculations.getFinalSPO2());
        sensorData.setmRespiration(vitalCalculations.getRespirationRate());
        sensorData.setmTemperature((float) vitalCalculations.getFinalTemperatureForWelloApp());
        // A null array from postProcessEcgData leaves an empty list in SensorData rather than
        // null.
        ArrayList<Double> ecgData = new ArrayList<>();
        double[] ecgValues = vitalCalculations.postProcessEcgData();
        if (ecgValues != null) {
            for (double value : ecgValues) {
                ecgData.add(value);
            }
        }
        sensorData.setEcgData(ecgData);
        // -1 marks blood pressure as not calculated; only the DASHBOARD flow may overwrite it
        // below.
        sensorData.setSystolicBloodPressure(-1);
        sensorData.setDiastolicBloodPressure(-1);
        if (readingFlow == Constant.READING_FLOW.DASHBOARD) {
            calculateBloodPressure(vitalCalculations, sensorData);
        }

        // When no device is bound, battery level, serial number and firmware version are not set
        // here.
        AzoiDevice device = (AzoiDevice) parentActivity.getBindedDevice();
        if (device != null) {
            sensorData.setmBatteryLevel(device.getBatteryLevel());
            sensorData.setSerialNumber(device.getSerialNumber());
            sensorData.setFirmwareVersion(String.valueOf(device.getFirmwareRevision()));
            parentActivity.setAzoiDeviceBatteryLevel(device.getBatteryLevel());
        }
        log("finishReading", "HR " + sensorData.getmHR_pulseRate() + ", SpO2 " + sensorData.getmPO_spo2()
                + ", temp " + sensorData.getmTemperature() + ", resp " + sensorData.getmRespiration());

        // BP calibration goes on to the screen for entering the calibration values; every other
        // flow opens the result screen.
        if (readingFlow == Constant.READING_FLOW.BP) {
            parentActivity.beginTransaction(Constant.ID.ID_SETTINGS_BP_CALIBRATION_ADD_SYS_DIA_CONSTANT, new Bundle());
        } else {
            parentActivity.beginTransaction(Constant.ID.ID_VISITOR_RESULT, new Bundle());
        }
    }

    /**
     * Blood pressure needs the user's completed calibration that has not expired.
     */
    private void calculateBloodPressure(VitalCalculations vitalCalculations, SensorData sensorData) {
        BPCalibration bpCalibration = DBObjectHolder.getInstance().getBpCalibrationDefaultTrue();
        // Returns early, leaving both pressures at -1, when there is no default calibration, no
        // signed-in user, or the calibration counts as expired of either kind.
        if (bpCalibration == null || DBObjectHolder.getInstance().getUserCredentials() == null) {
            return;
        }
        Constant.BP_CALIBRATION_EXPIRE_TYPE expireType = Utils.isBPCalibrationExpired(DBObjectHolder.getInstance().getUserCredentials().getId());
        if (expireType == Constant.BP_CALIBRATION_EXPIRE_TYPE.EXPIRATION_FOR_COMPLETED_CALIBRATION
                || expireType == Constant.BP_CALIBRATION_EXPIRE_TYPE.EXPIRATION_FOR_INCOMPLETE_CALIBRATION) {
            return;
        }
        // Both values use the same calibration constant. If either call throws AzException the
        // error is only logged, so systolic may already be set while diastolic is still -1.
        try {
            sensorData.setSystolicBloodPressure(vitalCalculations.getSystolicBloodPressure(bpCalibration.getBloodPressureCalibrationConstant()));
            sensorData.setDiastolicBloodPressure(vitalCalculations.getDiastolicBloodPressure(bpCalibration.getBloodPressureCalibrationConstant()));
        } catch (AzException e) {
            log("calculateBloodPressure", e.toString());
        }
    }

    /**
     * The reading is dropped; the user goes back to the connection screen (or out of the
     * dashboard reading).
     */
    private void showErrorAndLeave(String title, String message) {
        // Only the first failure of a session that is still attached and not finished shows the
        // dialog; later errors and errors after finishing are ignored.
        if (!isAdded() || readingDone) {
            return;
        }
        readingDone = true;
        stopReading();
        fullScreenDialog.setScreenMessage(title, message);
        fullScreenDialog.setListener(new FullScreenDialog.IDialogListener() {
            @Override
            public void onClose() {
                // Inside the dashboard reading activity the whole reading workflow is ended. Other
                // hosts clear their BLE callback and go back to the device-connection screen with
                // the BP wait state set to IDLE.
                if (parentActivity instanceof DashBoardReadingActivity) {
                    ((DashBoardReadingActivity) parentActivity).killCurrentWorkFlow(false);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putInt(parentActivity.getString(R.string.bp_wait_dialog_key), Constant.BP_WAIT_STATE.IDLE.ordinal());
                    parentActivity.clearBLECallback();
                    parentActivity.beginTransaction(Constant.ID.ID_DEVICE_CONNECTION, bundle);
                }
            }
        });
        fullScreenDialog.show();
    }

    /**
     * Treats the input as Fahrenheit and converts it only when the stored unit preference equals
     * "Celsius".
     */
    private String formatTemperature(double fahrenheit) {
        if ("Celsius".equals(Utils.getTemperatureUnit())) {
            return Utils.decimalFormat.format(VitalCalculations.fahrenheitToCelsius(fahrenheit));
        }
        return Utils.decimalFormat.format(fahrenheit);
    }

    @Override
    public void onDeviceConnectionFailure(String title, String message, Bluetooth_State status) {
        log("onDeviceConnectionFailure", "" + status);
        // A null or empty message falls back to the generic connection-failure text; the title is
        // passed on as given.
        if (message == null || message.length() == 0) {
            message = getResources().getString(R.string.device_connection_failure);
        }
        showErrorAndLeave(title, message);
    }

    @Override
    public void onSuccessfulDeviceConnection(BatteryData batteryData) {
    }

    @Override
    public void onFingerPlacementStatusChange(boolean deviceStatus) {
        if (isAdded()) {
            // true restores the wait-and-watch instruction; false shows the finger-misplaced one.
            txtInstruction.setText(deviceStatus ? R.string.wait_and_watch : R.string.oh_ho_finger_misplaced);
        }
    }

    /**
     * The SDK reports ECG lead-off for every sample, so a finger never placed is shown too; the
     * instruction comes back with onFingerPlacementStatusChange(true) once both sensors are covered.
     */
    @Override
    public void onECGFingerPlaced(boolean isFingerPlaced) {
        if (!isFingerPlaced) {
            onFingerPlacementStatusChange(false);
        }
    }

    @Override
    public void onSPO2FingerPlaced(boolean isFingerPlaced) {
        // Only loss of contact is acted on; a finger placed on the SpO2 sensor changes nothing
        // here.
        if (!isFingerPlaced) {
            onFingerPlacementStatusChange(false);
        }
    }

    @Override
    public void onPulseOxiDataReceived(PulseOxiSensorEvent plusOxiSensorEvent) {
        // View-touching callbacks check isAdded, so a callback that arrives while the fragment is
        // not added leaves the views alone.
        if (isAdded()) {
            txtOxy.setText(String.valueOf(plusOxiSensorEvent.getSpo2()));
            circularRingOxy.setValues(plusOxiSensorEvent.getSpo2());
        }
    }

    @Override
    public void onHeartRateReceived(int heartRate) {
        if (isAdded()) {
            txtHeartRate.setText(String.valueOf(heartRate));
            circularRingHeartRate.setValues(heartRate);
        }
    }

    @Override
    public void onBloodPressureReceived(int systolicPressure, int diastolicPressure) {
    }

    @Override
    public void onTemperatureReceived(ThermometerSensorEvent thermometerSensorEvent) {
        if (isAdded()) {
            txtTemperature.setText(formatTemperature(thermometerSensorEvent.getTemperature()));
            // The ring takes an int, so the temperature is truncated and stays in the reading's
            // unit even when the text shows Celsius.
            circularRingTemprature.setValues((int) thermometerSensorEvent.getTemperature());
        }
    }

    @Override
    public void onECGReceived(ECGSensorEvent ecgSensorEvent) {
        if (isAdded()) {
            ecgGraphView.updateView(ecgSensorEvent.getEcgValue());
        }
    }

    @Override
    public void onSpirometerReceived(SpirometerSensorEvent spirometerSensorEvent) {
    }

    @Override
    public void onBatteryStatusReceived(BatterySensorEvent batterySensorEvent) {
        // A charging device ends the reading; battery events that are not charging are ignored.
        if (batterySensorEvent.getIsCharging()) {
            showErrorAndLeave("", getResources().getString(R.string.connection_device_charging));
        }
    }

    @Override
    public void onTestDeviceDataReceived(TestDeviceSensorEvent testDeviceSensorEvent) {
    }

    @Override
    public void onDeviceFound(boolean isDeviceFound, Constant.DEVICE_SCANNING_STATUS status, String title) {
    }

    @Override
    public void onSensorHealthCheckFail(Sensor sensor) {
        // A failed health check of any sensor ends the reading with the generic failure message,
        // whichever sensor is named.
        showErrorAndLeave("", getResources().getString(R.string.device_connection_failure));
    }

    @Override
    public void onFitBitLoginStatus(boolean isSuccess) {
    }

    private void log(String methodName, String msg) {
        Utils.logi("TakeReadingFragment", methodName, msg);
    }
}
