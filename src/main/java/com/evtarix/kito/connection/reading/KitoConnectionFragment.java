/*
 * Runs the screen where a user connects a paired Kito device before taking a reading, for three
 * host activities (try-it, visitor and BP calibration), each chosen by the host's type in
 * onAttach. onResume and the showErrorDialog close handler register this fragment as the host's
 * BLE callback and start scanning or connecting. Scan, connect, Bluetooth, battery and UI-display
 * events then come back through the interface methods, and the Get button starts the connection. A
 * successful connection checks phone charging, device type and device battery before moving to a
 * calibration fragment. Failures go through showErrorDialog, which first tears down scanning and
 * callbacks and only restores them when the dialog closes.
 */
package com.evtarix.kito.connection.reading;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtarix.kito.BaseFragment;
import com.evtarix.kito.IUIDisplay;
import com.evtarix.kito.R;
import com.evtarix.kito.battery.BatteryData;
import com.evtarix.kito.connection.BaseConnectionActivity;
import com.evtarix.kito.connection.IDeviceConnection;
import com.evtarix.kito.connection.pairing.KitoPairingActivity;
import com.evtarix.kito.data.BpData;
import com.evtarix.kito.middleware.db.DBObjectHolder;
import com.evtarix.kito.middleware.db.DeviceInfo;
import com.evtarix.kito.setting.bp.BPCalibrationTimerDialog;
import com.evtarix.kito.setting.bp.SettingsBPCalibrationActivity;
import com.evtarix.kito.setup.liketotry.LikeToTryActivity;
import com.evtarix.kito.utils.Constant;
import com.evtarix.kito.utils.Utils;
import com.evtarix.kito.view.BatteryStatusTimedDialog;
import com.evtarix.kito.view.FullScreenDialog;
import com.evtarix.kito.view.ResponseConfirmationDialog;
import com.evtarix.kito.visitor.liketotry.LikeToVisitorActivity;
import com.evtarix.sense.AzoiDevice;
import com.evtarix.sense.BatterySensorEvent;
import com.evtarix.sense.ECGSensorEvent;
import com.evtarix.sense.PulseOxiSensorEvent;
import com.evtarix.sense.SpirometerSensorEvent;
import com.evtarix.sense.TestDeviceSensorEvent;
import com.evtarix.sense.ThermometerSensorEvent;
import com.evtarix.sense.constants.Bluetooth_State;
import com.evtarix.sense.constants.DeviceType;
import com.evtarix.sense.constants.Sensor;

import java.util.Timer;
import java.util.TimerTask;

public class KitoConnectionFragment extends BaseFragment implements View.OnClickListener, IDeviceConnection,
        BaseConnectionActivity.IBluetoothEnable, IUIDisplay, BaseConnectionActivity.IBatteryUpdate {

    private Button btnDeviceConnection = null;
    private ImageButton btnBack = null;
    private TextView txtConnectScreenMessage = null;

    private FullScreenDialog fullScreenDialog = null;
    private BaseConnectionActivity parentActivity = null;
    /**
     * Timer and its pending task are created together in initConnectionRequestTimer and cleared
     * together in clearConnectionRequestTimer, so both are either null or both set.
     */
    private Timer connectionRequestTimer = null;
    private TimerTask connectionRequestTimerTask = null;
    /**
     * Volatile because the Get button sets it on the UI thread while the Timer task reads it on
     * the Timer's own thread.
     */
    private volatile boolean connectionRequestSent = false;

    /**
     * BP flow only: taken from the fragment arguments in onCreateView; WAIT opens the countdown
     * dialog, OOPS shows errorMessage, and only IDLE lets onResume start a connection.
     */
    Constant.BP_WAIT_STATE waitState = Constant.BP_WAIT_STATE.IDLE;
    private String errorMessage = "";
    /**
     * Stays IDLE unless the host is one of the three activity types matched by readingFlowOf, and
     * no flow-specific branch runs for IDLE.
     */
    private Constant.READING_FLOW readingFlow = Constant.READING_FLOW.IDLE;
    private DeviceInfo deviceInfo = null;
    private Animation loadingFadeInAnimation = null;
    private ResponseConfirmationDialog responseConfirmationDialog = null;

    /**
     * Last state drawn by updateButtonState, so the fade-in runs only when the found/not-found
     * state actually flips; it starts false to match the initial "not found" look.
     */
    private boolean lastUpdateState = false;
    private BPCalibrationTimerDialog calibrationTimerDialog = null;
    /**
     * Image ids of the four calibration progress markers, filled left to right by
     * updateDeviceCalibrationCountView.
     */
    private int[] stateCountID = {R.id.imgStatusCount1, R.id.imgStatusCount2, R.id.imgStatusCount3, R.id.imgStatusCount4};
    /**
     * Set once the user declines the Bluetooth enable request; after that onResume only restarts
     * scanning if Bluetooth is already on, so the enable prompt is not shown again on every
     * resume.
     */
    private boolean hasBluetoothRequestCanceledOnce = false;
    BatteryStatusTimedDialog batteryStatusTimedDialog = null;
    /**
     * Marks that the screen went to the background or was hidden while connected; onResume then
     * skips its reconnect work once if the host still reports the UI display as active, and clears
     * the flag.
     */
    private boolean isAappRanForBG = false;

    /**
     * The reading flow must be resolved here, before onCreateView, because the layout and argument
     * parsing depend on it; the portrait lock is requested from the host at the same time.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        readingFlow = readingFlowOf(activity, readingFlow);
        parentActivity = (BaseConnectionActivity) activity;
        parentActivity.changeOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        log("Reading_Flow: ", readingFlow.toString());
    }

    /**
     * The reading flow that the host activity runs; otherwise for any other host.
     */
    static Constant.READING_FLOW readingFlowOf(Activity activity, Constant.READING_FLOW otherwise) {
        // Checks run in this order and the first match wins; passing the current value as
        // otherwise lets onAttach keep the existing flow for an unrecognised host.
        if (activity instanceof LikeToTryActivity) {
            return Constant.READING_FLOW.TryIt;
        } else if (activity instanceof LikeToVisitorActivity) {
            return Constant.READING_FLOW.VISITOR;
        } else if (activity instanceof SettingsBPCalibrationActivity) {
            return Constant.READING_FLOW.BP;
        }
        return otherwise;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        if (readingFlow == Constant.READING_FLOW.BP) {
            // BP flow requires arguments holding the wait-state index and optionally an error
            // message; getArguments() returning null or a missing key would not give a usable
            // state.
            int state = getArguments().getInt(getResources().getString(R.string.bp_wait_dialog_key));
            errorMessage = getArguments().getString(getResources().getString(R.string.bp_calculate_error_key), "");
            // The stored int is an ordinal into BP_WAIT_STATE, so it must be within
            // values().length; for example 0 maps to the first constant.
            waitState = Constant.BP_WAIT_STATE.values()[state];
            log("waitState_1: ", waitState.toString() + ", " + state);
            view = inflater.inflate(R.layout.settings_bpcalibration_device_connection_fragment, container, false);
        } else {
            view = inflater.inflate(R.layout.device_connection_fragment, container, false);
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init(view);
        setListener();
        if (readingFlow == Constant.READING_FLOW.BP) {
            log("waitState : ", waitState.toString());
            updateDeviceCalibrationCountView(view);
            // Only WAIT and OOPS show something immediately; any other state leaves the plain
            // connection screen.
            switch (waitState) {
                case WAIT:
                    displayTimedDialog();
                    break;
                case OOPS:
                    iterationNotCompleted("", errorMessage);
                    break;
            }
        }
    }

    private void init(View view) {
        loadingFadeInAnimation = AnimationUtils.loadAnimation(parentActivity, R.anim.fade_in);
        txtConnectScreenMessage = (TextView) view.findViewById(R.id.txtConnectScreenMessage);
        btnBack = (ImageButton) view.findViewById(R.id.btnBack);
        btnDeviceConnection = (Button) view.findViewById(R.id.btnDeviceConnection);
        parentActivity.resetDeviceList();

        fullScreenDialog = new FullScreenDialog(parentActivity, true, "", "");

        // The back icon colour follows the flow: yellow for visitor and BP, blue for try-it; IDLE
        // keeps the layout default on both the button and the dialog.
        if (readingFlow == Constant.READING_FLOW.VISITOR || readingFlow == Constant.READING_FLOW.BP) {
            btnBack.setImageResource(R.drawable.back_yellow);
            fullScreenDialog.setBackButtonResource(R.drawable.back_yellow);
        } else if (readingFlow == Constant.READING_FLOW.TryIt) {
            btnBack.setImageResource(R.drawable.back_blue);
            fullScreenDialog.setBackButtonResource(R.drawable.back_blue);
        }
    }

    /**
     * Registers this fragment with the host for UI display, Bluetooth enable and phone battery
     * events; the BLE device callback is registered separately through setBLECallback because it
     * is switched on and off repeatedly.
     */
    private void setListener() {
        btnBack.setOnClickListener(this);
        btnDeviceConnection.setOnClickListener(this);
        parentActivity.setUIDisplayListener(this);
        parentActivity.setBluetoothStatusListener(this);
        parentActivity.setMobBatteryStatusListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        log("onResume : ", getClass().getSimpleName());
        // Runs the full reset-and-reconnect path unless the app is coming back from the background
        // while the host still says the UI is displayed.
        if (!parentActivity.getUiDisplayStatus() || !isAappRanForBG) {
            updateGetState(getResources().getString(R.string.get));
            updateButtonState(false);
            setBLECallback(true);
            boolean tmpSetBleStatus = true;
            updateGetState(getResources().getString(R.string.get));
            updateButtonState(false);
            // Visitor and BP-idle flows need a paired DeviceInfo stored in DBObjectHolder; with
            // none, tmpSetBleStatus turns false and no scan or connection is started.
            if (readingFlow == Constant.READING_FLOW.VISITOR) {
                deviceInfo = DBObjectHolder.getInstance().getDeviceInfo();
                if (deviceInfo == null) {
                    log("onResume : ", "deviceInfo is null");
                    tmpSetBleStatus = false;
                }
            } else if (readingFlow == Constant.READING_FLOW.TryIt) {
                tmpSetBleStatus = true;
                // In try-it flow an already open connection arms the 8 second timer, so the link
                // is dropped if the user does not press Get in time, and the button is shown as
                // ready.
                if (parentActivity.isConnectedToDevice()) {
                    initConnectionRequestTimer();
                    updateButtonState(true);
                }
            } else if (readingFlow == Constant.READING_FLOW.BP) {
                // In BP flow any state but IDLE skips connecting here, since WAIT and OOPS hand
                // control to their dialogs, whose close handlers call initBLEConnection.
                switch (waitState) {
                    case IDLE:
                        deviceInfo = DBObjectHolder.getInstance().getDeviceInfo();
                        if (deviceInfo == null) {
                            tmpSetBleStatus = false;
                        }
                        break;
                    default:
                        tmpSetBleStatus = false;
                        break;
                }
            }
            // When allowed, connects afresh if not connected, or reattaches the host's connection
            // manager if a link already exists; after a declined Bluetooth prompt it only resumes
            // scanning when Bluetooth is on.
            if (tmpSetBleStatus) {
                setBLECallback(true);
                if (!hasBluetoothRequestCanceledOnce) {
                    if (!parentActivity.isConnectedToDevice()) {
                        initBLEConnection();
                    } else {
                        parentActivity.registerConnectionManager();
                    }
                } else {
                    if (parentActivity.isBluetoothEnable()) {
                        parentActivity.startStopScanning(true);
                    }
                }
            }
        }
        // The background flag is consumed once per resume, so the next resume runs the full path
        // again.
        if (isAappRanForBG) {
            isAappRanForBG = false;
        }
    }

    /**
     * When connected with the screen locked, the link is kept open and the error dialog is shown
     * instead; showErrorDialog still stops scanning and callbacks through removeState, and marks
     * the return with isAappRanForBG.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (parentActivity.isConnectedToDevice()) {
            if (parentActivity.ifScreenLocked()) {
                isAappRanForBG = true;
                showErrorDialog("", "");
            } else {
                parentActivity.startStopScanning(false);
                setBLECallback(false);
            }
        } else {
            parentActivity.startStopScanning(false);
            setBLECallback(false);
        }
    }

    /**
     * true makes this fragment the host's device connection listener; false unregisters it,
     * passing a label string to the host.
     */
    protected void setBLECallback(boolean status) {
        if (status) {
            parentActivity.setDeviceConnectionListener(this);
        } else {
            parentActivity.unRegisterDeviceConnectionListener("setBLECallback : DashBoard_device_connection");
        }
    }

    /**
     * With Bluetooth on, opens the connection and starts scanning; otherwise asks the host to
     * enable Bluetooth, and the answer comes back to setBluetoothEnableStatus.
     */
    public void initBLEConnection() {
        if (parentActivity.isBluetoothEnable()) {
            parentActivity.openConnectionAndStartScanning();
        } else {
            parentActivity.enableBluetooth();
        }
    }

    private void launchPairingProcess() {
        Intent intent = new Intent(parentActivity, KitoPairingActivity.class);
        intent.putExtra("isItForTryItFlow", false);
        startActivity(intent);
    }


    /**
     * Handles the back and Get buttons; back clears the BLE callback first, then ends the host in
     * the way its flow needs.
     */
    @Override
    public void onClick(View v) {
        // isItSafeClick comes from BaseFragment and gates both buttons, so a rejected click does
        // nothing.
        if (isItSafeClick()) {
            switch (v.getId()) {
                case R.id.btnBack:
                    parentActivity.clearBLECallback();
                    if (readingFlow == Constant.READING_FLOW.VISITOR) {
                        ((LikeToVisitorActivity) parentActivity).finish();
                    } else if (readingFlow == Constant.READING_FLOW.BP) {
                        ((SettingsBPCalibrationActivity) parentActivity).finish();
                    } else if (readingFlow == Constant.READING_FLOW.TryIt) {
                        ((LikeToTryActivity) parentActivity).backToHomeScreen();
                    }
                    break;
                case R.id.btnDeviceConnection:
                    // Get goes through the checks in order: no paired device opens pairing, no
                    // bound device shows the not-advertising error, an available upgrade shows the
                    // upgrade prompt, a charging phone shows the charging error; only then is a
                    // connection made.
                    if (DBObjectHolder.getInstance().getDeviceInfo() == null) {
                        launchPairingProcess();
                    } else {
                        if (parentActivity.getBindedDevice() == null) {
                            showErrorDialog("", getResources().getString(R.string.connection_device_no_advertise_found));
                        } else {
                            if (parentActivity.isUpgradeAvailable()) {
                                Utils.displayUpgradeAvailable(parentActivity, null);
                                // The upgrade prompt leaves this screen idle: battery listener,
                                // BLE callback, scanning and host callbacks are all stopped, and
                                // nothing here restores them.
                                removeState();
                            } else {
                                if (!parentActivity.getMobileBatteryData().isBatteryPlugged()) {
                                    parentActivity.startStopScanning(false);
                                    updateGetState(parentActivity.getString(R.string.connecting));
                                    // Marks the request before connecting so a pending try-it
                                    // timer task will not disconnect the device; when a link is
                                    // already open the success path runs at once instead of
                                    // reconnecting.
                                    connectionRequestSent = true;
                                    if (!parentActivity.isConnectedToDevice()) {
                                        parentActivity.connectToDevice();
                                    } else {
                                        onSuccessfulDeviceConnection();
                                    }
                                } else {
                                    showErrorDialog("", getResources().getString(R.string.connection_device_charging));
                                }
                            }
                        }
                    }
                    break;
            }
        }
    }

    /**
     * BP flow only: if some calibration steps were already recorded, asks the user to confirm
     * before finishing the host; with a count of zero the host finishes at once.
     */
    public void displayFutureResumeDialog() {
        Utils.logi("displayFutureResumeDialog", "" + BpData.getInstance().getCalibrationStateCount());
        if (BpData.getInstance().getCalibrationStateCount() > 0) {
            responseConfirmationDialog = new ResponseConfirmationDialog(parentActivity,
                    getResources().getString(R.string.bp_calibration_resume_title_notification),
                    getResources().getString(R.string.bp_calibration_resume_notification),
                    getResources().getString(R.string.okay), false);
            responseConfirmationDialog.setOnConfirmationListener(new ResponseConfirmationDialog.IResponseConfirmationDialog() {
                @Override
                public void onConfirmation() {
                    parentActivity.clearBLECallback();
                    ((SettingsBPCalibrationActivity) parentActivity).finish();
                }
            });
            responseConfirmationDialog.show();
        } else {
            ((SettingsBPCalibrationActivity) parentActivity).finish();
        }
    }

    private void updateGetState(String getMessage) {
        btnDeviceConnection.setText(getMessage);
    }

    /**
     * Shared success path for a button press on an open link and for the host's connection
     * callback; it does nothing once the fragment is detached.
     */
    private void onSuccessfulDeviceConnection() {
        if (isAdded()) {
            BatteryData batteryData = parentActivity.getMobileBatteryData();
            // A charging phone blocks the reading: the phone battery listener is dropped and the
            // charger handler shows the charging error if the device is still connected.
            if (!batteryData.isBatteryPlugged()) {
                AzoiDevice azoiDevice = (AzoiDevice) parentActivity.getBindedDevice();
                // A connection with no bound device is treated as a failure: an empty error dialog
                // is shown and the link is closed.
                if (azoiDevice == null) {
                    showErrorDialog("", "");
                    parentActivity.closeConnection();
                } else {
                    DeviceType deviceType = azoiDevice.getDeviceType();
                    log("onSuccessfulDeviceConnection_1: ", azoiDevice.getBatteryLevel() + ", " + azoiDevice.getDeviceType().toString());
                    // Only WELLO and KITO_PLUS proceed; WELLO_SERVICE_MODE is rejected with its
                    // own message, and any other type takes no action here.
                    if (deviceType == DeviceType.WELLO || deviceType == DeviceType.KITO_PLUS) {
                        AzoiDevice device = (AzoiDevice) parentActivity.getBindedDevice();
                        if (device.getBatteryCheckState() == AzoiDevice.BATTERY_CHECK_STATE.TRUE) {
                            // battery level codes reported by the connection activity
                            int batteryLevel = parentActivity.getBatteryLevel();
                            // Cases 5 and 404 show the low-battery error and close, 15 shows a
                            // three-second warning and then continues, 100 continues at once, 407
                            // shows the charging error and closes; any other value matches no case
                            // and nothing happens.
                            switch (batteryLevel) {
                                case 5:
                                case 404:
                                    showErrorDialog("", getResources().getString(R.string.connection_device_battery_low));
                                    parentActivity.closeConnection();
                                    break;
                                case 15:
                                    launchTimedErrorDialog(getResources().getString(R.string.connection_device_battery_warning));
                                    break;
                                // Sensors start and the BLE callback is dropped before the
                                // fragment swap, so this fragment stops getting device events once
                                // calibration begins.
                                case 100:
                                    parentActivity.startStopSensors(true);
                                    setBLECallback(false);
                                    moveToCalibrationScreen();
                                    break;
                                case 407:
                                    showErrorDialog("", getResources().getString(R.string.connection_device_charging));
                                    parentActivity.closeConnection();
                                    break;
                            }
                        } else if (device.getBatteryCheckState() == AzoiDevice.BATTERY_CHECK_STATE.FALSE) {
                            parentActivity.startStopSensors(true);
                            setBLECallback(false);
                            moveToCalibrationScreen();
                        }
                    } else if (deviceType == DeviceType.WELLO_SERVICE_MODE) {
                        showErrorDialog("", getResources().getString(R.string.connection_device_service_mode));
                        parentActivity.closeConnection();
                    }
                }
            } else {
                parentActivity.unRegisterMobBatteryListener();
                onMobileDeviceChargerConnected(batteryData);
            }
        }
    }

    /**
     * Host callback for a finished connection; the passed battery data is not used, and the
     * private overload reads the phone battery itself.
     */
    @Override
    public void onSuccessfulDeviceConnection(BatteryData batteryData) {
        log("onSuccessfulDeviceConnection", "");
        onSuccessfulDeviceConnection();
    }

    /**
     * Picks the calibration fragment by device type: KITO_PLUS opens its own calibration screen,
     * every other type the standard one, both with an empty Bundle.
     */
    private void moveToCalibrationScreen() {
        DeviceType deviceType = ((AzoiDevice) parentActivity.getBindedDevice()).getDeviceType();
        Utils.analyticsEvent("kito_device_connected", null, false);
        if (deviceType == DeviceType.KITO_PLUS) {
            parentActivity.beginTransaction(Constant.ID.ID_DEVICE_CALIBRATION_PLUS, new Bundle());
        } else {
            parentActivity.beginTransaction(Constant.ID.ID_DEVICE_CALIBRATION, new Bundle());
        }
    }

    /**
     * Resets the button to Get and not found before deciding; a plain DEVICE_DISCONNECTED restarts
     * the connection without a dialog, while every other state shows the title and message given.
     */
    @Override
    public void onDeviceConnectionFailure(String title, String message, Bluetooth_State bluetooth_State) {
        log("onDeviceConnectionFailure", "bluetooth_State: " + bluetooth_State.toString());
        updateGetState(getResources().getString(R.string.get));
        updateButtonState(false);
        switch (bluetooth_State) {
            case DEVICE_DISCONNECTED:
                initBLEConnection();
                break;
            default:
                showErrorDialog(title, message);
                break;
        }
    }

    /**
     * Stops everything this screen started: phone battery listener, BLE callback, scanning and
     * host BLE callbacks, in that order.
     */
    private void removeState() {
        parentActivity.unRegisterMobBatteryListener();
        setBLECallback(false);
        parentActivity.startStopScanning(false);
        parentActivity.clearBLECallback();
    }

    /**
     * Shows a full-screen error after tearing down connection state; closing it is what restarts
     * the flow, so the screen stays idle until then.
     */
    private void showErrorDialog(String title, String message) {
        log("showErrorDialog", "title: " + title + " and message: " + message);
        if (isAdded()) {
            // Teardown happens before the dialog shows so no scan or connection event can update
            // the screen behind the error.
            removeState();
            fullScreenDialog.setScreenMessage(title, message);
            fullScreenDialog.setListener(new FullScreenDialog.IDialogListener() {
                @Override
                public void onClose() {
                    log("onDeviceConnectionFailure", "");
                    if (isAdded()) {
                        updateGetState(parentActivity.getString(R.string.get));
                        updateButtonState(false);
                        // removeState dropped the phone battery listener, so it is registered
                        // again here, and the UI display status is reset to false before
                        // reconnecting.
                        parentActivity.setMobBatteryStatusListener(KitoConnectionFragment.this);
                        parentActivity.setUiDisplayStatus(false);
                        boolean tmpSetBleStatus = true;
                        // Visitor and BP flows reconnect only when a paired device is stored;
                        // try-it always reconnects, provided Bluetooth is on.
                        if (readingFlow == Constant.READING_FLOW.VISITOR || readingFlow == Constant.READING_FLOW.BP) {
                            deviceInfo = DBObjectHolder.getInstance().getDeviceInfo();
                            if (deviceInfo == null) {
                                tmpSetBleStatus = false;
                            }
                        }
                        if (tmpSetBleStatus) {
                            setBLECallback(true);
                            if (parentActivity.isBluetoothEnable()) {
                                initBLEConnection();
                            }
                        }
                    }
                }
            });
            fullScreenDialog.show();
        }
    }

    @Override
    public void onDeviceFound(boolean deviceFound, Constant.DEVICE_SCANNING_STATUS SCANNING_STATUS, String statusMessage) {
        log("activeScanningStatus", "deviceFound: " + deviceFound + ", statusMessage : " + statusMessage);
        updateButtonState(deviceFound);
    }

    /**
     * Switches the Get button and hint text between ready and waiting looks; it is skipped while
     * the fragment is not added, since it reads resources and views.
     */
    private void updateButtonState(boolean deviceFound) {
        if (isAdded()) {
            // Fade-in runs only on a real change, for example false then true, but not on repeated
            // true reports from scanning.
            if (lastUpdateState != deviceFound) {
                txtConnectScreenMessage.startAnimation(loadingFadeInAnimation);
            }
            lastUpdateState = deviceFound;
            if (deviceFound) {
                btnDeviceConnection.setBackgroundResource(R.drawable.device_connection_circle_activate);
                btnDeviceConnection.setTextColor(getResources().getColorStateList(R.color.color_white_selector));
                txtConnectScreenMessage.setText(getResources().getString(R.string.click_to_take_reading));
            } else {
                btnDeviceConnection.setBackgroundResource(R.drawable.device_connection_circle_normal);
                btnDeviceConnection.setTextColor(getResources().getColorStateList(R.color.color_gray_selector));
                txtConnectScreenMessage.setText(getResources().getString(R.string.connection_keep_device_on_message));
            }
        }
    }

    /**
     * BP flow WAIT state: shows a countdown with the remaining calibration wait time from the
     * host.
     */
    private void displayTimedDialog() {
        if (isAdded()) {
            updateGetState(parentActivity.getString(R.string.get));
            updateButtonState(false);
            long definedTime = ((SettingsBPCalibrationActivity) parentActivity).getRemainingCountDownTimer();
            calibrationTimerDialog = new BPCalibrationTimerDialog(parentActivity, true, definedTime);
            calibrationTimerDialog.setListener(new BPCalibrationTimerDialog.ICalibrationTimerDialogListener() {
                @Override
                public void onClose() {
                    // If more than the configured minimum time is still left when the dialog
                    // closes, the host is finished; otherwise the progress markers are redrawn and
                    // the connection starts.
                    if (((SettingsBPCalibrationActivity) parentActivity).getRemainingCountDownTimer() >
                            getResources().getInteger(R.integer.bp_calibration_down_counter_min_remaining_time)) {
                        parentActivity.finish();
                    } else {
                        updateDeviceCalibrationCountView(getView());
                        initBLEConnection();
                    }
                }
            });
            calibrationTimerDialog.show();
        }
    }

    /**
     * Fills one more marker than the stored calibration count, marking the step about to be taken.
     */
    private void updateDeviceCalibrationCountView(View view) {
        int currrentStateCount = BpData.getInstance().getCalibrationStateCount();
        // Example: a stored count of 1 becomes 2, so markers 1 and 2 are solid and 3 and 4 are
        // rings; a count of 3 or more fills all four.
        currrentStateCount = currrentStateCount + 1;
        log("BP_COUNT_CONN: ", "" + currrentStateCount);
        for (int i = 0; i < stateCountID.length; i++) {
            if (i < currrentStateCount) {
                ((ImageView) view.findViewById(stateCountID[i])).setImageResource(R.drawable.calibration_gray_big_solid);
            } else {
                ((ImageView) view.findViewById(stateCountID[i])).setImageResource(R.drawable.calibration_gray_small_ring);
            }
        }
    }

    /**
     * BP flow OOPS state: shows the passed error full screen; closing it starts the connection
     * without the extra teardown and reset that showErrorDialog does.
     */
    private void iterationNotCompleted(String title, String message) {
        if (isAdded()) {
            updateGetState(parentActivity.getString(R.string.get));
            updateButtonState(false);
            fullScreenDialog.setScreenMessage(title, message);
            fullScreenDialog.setListener(new FullScreenDialog.IDialogListener() {
                @Override
                public void onClose() {
                    initBLEConnection();
                }
            });
            fullScreenDialog.show();
        }
    }

    @Override
    public void onECGFingerPlaced(boolean status) {

    }

    @Override
    public void onSPO2FingerPlaced(boolean status) {

    }

    @Override
    public void onFingerPlacementStatusChange(boolean dataStatus) {

    }

    @Override
    public void onECGReceived(ECGSensorEvent ecgSensor) {

    }

    @Override
    public void onPulseOxiDataReceived(PulseOxiSensorEvent pulseOxiSensor) {

    }

    @Override
    public void onTemperatureReceived(ThermometerSensorEvent thermoSensor) {

    }

    @Override
    public void onSpirometerReceived(SpirometerSensorEvent spirometerSensor) {

    }

    /**
     * Only a device reporting that it is charging is acted on; any other battery report is ignored
     * on this screen.
     */
    @Override
    public void onBatteryStatusReceived(BatterySensorEvent batterySensor) {
        if (batterySensor.getIsCharging()) {
            onDeviceCharging();
        }
    }

    @Override
    public void onBloodPressureReceived(int systolic, int diastolic) {

    }

    @Override
    public void onHeartRateReceived(int heartRate) {

    }

    @Override
    public void onFitBitLoginStatus(boolean status) {

    }

    /**
     * A failed sensor check resets the button and shows an error dialog with null title and
     * message.
     */
    @Override
    public void onSensorHealthCheckFail(Sensor sensor) {
        updateGetState(getResources().getString(R.string.get));
        updateButtonState(false);
        showErrorDialog(null, null);
    }

    @Override
    public void onTestDeviceDataReceived(TestDeviceSensorEvent testDeviceSensorEvent) {

    }

    /**
     * Cancels any pending try-it disconnect task; the BLE cleanup is guarded because
     * parentActivity is only set once onAttach has run.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        clearConnectionRequestTimer();
        if (parentActivity != null) {
            setBLECallback(false);
            parentActivity.startStopScanning(false);
        }
    }

    /**
     * Bluetooth enable result from the host: on yes, connection and scanning start; on no,
     * scanning stops, the link closes and the button returns to Get.
     */
    @Override
    public void setBluetoothEnableStatus(boolean status) {
        log("setBluetoothEnableStatus: ", "" + status);
        if (status) {
            parentActivity.openConnectionAndStartScanning();
        } else {
            // Recorded so later resumes do not prompt for Bluetooth again; see the field's rule.
            hasBluetoothRequestCanceledOnce = true;
            parentActivity.startStopScanning(false);
            updateGetState(parentActivity.getString(R.string.get));
            updateButtonState(false);
            parentActivity.closeConnection();
        }
    }

    /**
     * Shows a battery warning for 3000 ms with device callbacks and scanning stopped; when it
     * closes, sensors start and calibration opens, so a warning never blocks the reading.
     */
    private void launchTimedErrorDialog(String message) {
        setBLECallback(false);
        parentActivity.startStopScanning(false);
        batteryStatusTimedDialog = new BatteryStatusTimedDialog(parentActivity, false, message, 3000, R.drawable.alert_battery_white);
        batteryStatusTimedDialog.setOnDismissListener(new BatteryStatusTimedDialog.ITimedDialogListener() {
            @Override
            public void onClose() {
                parentActivity.startStopSensors(true);
                moveToCalibrationScreen();
            }
        });
        batteryStatusTimedDialog.show();
    }

    /**
     * The level value is ignored; while connected, the screen is treated as backgrounded and the
     * error dialog tears down the connection state.
     */
    @Override
    public void onUIDisplayStatusChange(int level) {
        if (parentActivity.isConnectedToDevice()) {
            isAappRanForBG = true;
            showErrorDialog("", "");
        }
    }

    /**
     * Every log line uses the same fixed tag, with the method name and message passed on.
     */
    private void log(String methodName, String msg) {
        Utils.logi("LikeToTryDeviceConnectionFragment", methodName, msg);
    }

    @Override
    public void onMobBatteryStatusUpdate(BatteryData batteryData) {
        onMobileDeviceChargerConnected(batteryData);
    }

    /**
     * Acts only when the phone is plugged in and a device is connected; unplugging or no
     * connection changes nothing.
     */
    private void onMobileDeviceChargerConnected(BatteryData batteryData) {
        if (batteryData.isBatteryPlugged()) {
            if (parentActivity.isConnectedToDevice()) {
                onDeviceCharging();
            }
        }
    }

    /**
     * fullScreenDialog is created in init, so charging events that arrive before the view exists
     * are ignored.
     */
    private void onDeviceCharging() {
        if (fullScreenDialog != null) {
            showErrorDialog("", getResources().getString(R.string.connection_device_charging));
        }
    }

    /**
     * Used only in try-it flow on resume with an open link: any previous timer is cleared and the
     * flag reset, so only the latest 8 second window can disconnect.
     */
    private void initConnectionRequestTimer() {
        clearConnectionRequestTimer();
        connectionRequestSent = false;
        connectionRequestTimer = new Timer();
        connectionRequestTimerTask = new TimerTask() {
            @Override
            public void run() {
                if (!connectionRequestSent) {
                    parentActivity.disconnectDevice();
                }
            }
        };
        // The 8000 ms task runs on the Timer's own thread. It disconnects only if the Get button
        // has not set connectionRequestSent since this timer was started.
        connectionRequestTimer.schedule(connectionRequestTimerTask, 8000L);
    }

    /**
     * Cancels the timer, removes cancelled tasks and drops both references; it does nothing when
     * either is already null, which makes repeat calls from onDetach harmless.
     */
    private void clearConnectionRequestTimer() {
        if (connectionRequestTimer != null && connectionRequestTimerTask != null) {
            connectionRequestTimer.cancel();
            connectionRequestTimer.purge();
            connectionRequestTimerTask.cancel();
            connectionRequestTimer = null;
            connectionRequestTimerTask = null;
        }
    }
}
