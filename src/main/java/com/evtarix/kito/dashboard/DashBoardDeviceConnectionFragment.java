/*
 * Drives the dashboard's single connect button for a previously paired device. While resumed, the
 * fragment registers with the host DashboardActivity for connection, Bluetooth, phone-battery and
 * UI-display callbacks, starts scanning, and lights the button when the device is advertised. A
 * tap either starts pairing, shows an error, or asks the activity to connect.
 * onSuccessfulDeviceConnection then checks phone charging, device type and the device battery
 * check before handing over to the reading screen. Every error goes through showErrorDialog, which
 * resets state via removeState and re-registers and rescans when the dialog closes. onPause and
 * onDetach stop scanning and drop the connection callbacks.
 */
package com.evtarix.kito.dashboard;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.evtarix.kito.BaseFragment;
import com.evtarix.kito.IUIDisplay;
import com.evtarix.kito.R;
import com.evtarix.kito.battery.BatteryData;
import com.evtarix.kito.connection.BaseConnectionActivity;
import com.evtarix.kito.connection.IDeviceConnection;
import com.evtarix.kito.connection.pairing.KitoPairingActivity;
import com.evtarix.kito.middleware.db.DBObjectHolder;
import com.evtarix.kito.middleware.db.DeviceInfo;
import com.evtarix.kito.utils.Constant;
import com.evtarix.kito.utils.Utils;
import com.evtarix.kito.view.BatteryStatusTimedDialog;
import com.evtarix.kito.view.FullScreenDialog;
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

public class DashBoardDeviceConnectionFragment extends BaseFragment implements View.OnClickListener, IDeviceConnection, BaseConnectionActivity.IBluetoothEnable, IUIDisplay, BaseConnectionActivity.IBatteryUpdate {
    private Button btnDeviceConnection = null;
    private FullScreenDialog fullScreenDialog = null;

    /**
     * Set in onAttach by casting the host, so this fragment can only be attached to a
     * DashboardActivity; every callback below talks to the activity through it.
     */
    private DashboardActivity parentActivity = null;
    /**
     * True between onPause and the next onResume; onSuccessfulDeviceConnection reads it to avoid
     * showing an error dialog while the screen is paused.
     */
    private boolean hasRaisePause = false;
    /**
     * Reloaded from DBObjectHolder on resume and when an error dialog closes; null means nothing
     * is paired, so no callbacks are registered and no scan starts.
     */
    private DeviceInfo deviceInfo = null; // DeviceInfo

    /**
     * Written only in onClick to record which branch the tap took, and logged at the end of that
     * click.
     */
    String testState = "";

    /**
     * Only ever set to true, in setBluetoothEnableStatus when the user refuses to enable
     * Bluetooth. After that, onResume no longer calls initBLEConnection, which could ask again,
     * and only restarts scanning if Bluetooth is already on.
     */
    private boolean hasBluetoothRequestCanceledOnce = false;
    BatteryStatusTimedDialog batteryStatusTimedDialog = null;
    /**
     * Set when the UI-display status changes while connected. On the next onResume, if the
     * activity's UI display status is also true, the button reset and rescan are skipped once, and
     * the flag is then cleared.
     */
    private boolean isAappRanForBG = false;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        parentActivity = (DashboardActivity) activity;
        // The connect screen is locked to portrait as soon as it attaches.
        parentActivity.changeOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dashboard_get_layout,
                container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // init must run first because setListener attaches the click listener to the button that
        // init looks up.
        init(view);
        setListener();
    }

    private void init(View view) {
        btnDeviceConnection = (Button) view.findViewById(R.id.btnDeviceConnection);
        parentActivity.resetDeviceList();
        // One dialog instance is reused for every error; showErrorDialog replaces its message and
        // close listener each time.
        fullScreenDialog = new FullScreenDialog(parentActivity, true, "", "");
        fullScreenDialog.setBackButtonResource(R.drawable.back_yellow);

    }

    private void setListener() {
        btnDeviceConnection.setOnClickListener(this);
        parentActivity.setUIDisplayListener(this);
    }

    /**
     * Registering adds this fragment as the connection listener before the connection manager;
     * unregistering reverses that order.
     */
    public void setBLECallback(boolean status) {
        if (status) {
            parentActivity.setDeviceConnectionListener(this);
            parentActivity.registerConnectionManager();
        } else {
            parentActivity.unregisterConnectionManager();
            parentActivity.unRegisterDeviceConnectionListener("setBLECallback : DashBoard_device_connection");
        }
    }

    /**
     * When Bluetooth is off, only an enable request is made; setBluetoothEnableStatus calls this
     * method again if it reports true.
     */
    public void initBLEConnection() {
        if (parentActivity.isBluetoothEnable()) {
            parentActivity.openConnectionAndStartScanning();
        } else {
            // Enable Bluetooth
            parentActivity.enableBluetooth();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        log("onPause", "");
        if (parentActivity != null) {
            // Scanning and the phone-battery listener are stopped first so no callbacks reach a
            // paused fragment.
            parentActivity.startStopScanning(false);
            parentActivity.unRegisterMobBatteryListener();
            hasRaisePause = true;
            setBLECallback(false);

            // The connection is kept open when the reading activity has been launched, because
            // that screen goes on using it.
            if (!parentActivity.ifReadingActivityLaunched)
                parentActivity.closeConnection();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        log("onResume : ", DashBoardDeviceConnectionFragment.this.getClass().getSimpleName());
        // Clearing the pause flag lets onSuccessfulDeviceConnection show errors again.
        hasRaisePause = false;
        parentActivity.setMobBatteryStatusListener(this);
        parentActivity.setUIDisplayListener(this);

        // Skipped only when the activity's UI display status is true and the fragment was flagged
        // by onUIDisplayStatusChange. In every other case the button is reset to the get label and
        // scanning restarts for the paired device.
        if (!parentActivity.getUiDisplayStatus() || !isAappRanForBG) {
            updateGetState(getResources().getString(R.string.get));
            updateButtonState(false);

            deviceInfo = DBObjectHolder.getInstance().getDeviceInfo();

            if (deviceInfo != null) {
                setBLECallback(true);
                // After one refusal, no new enable request is made; scanning resumes only if
                // Bluetooth was turned on some other way.
                if (!hasBluetoothRequestCanceledOnce) {
                    initBLEConnection();
                } else {
                    if (parentActivity.isBluetoothEnable()) {
                        parentActivity.startStopScanning(true);
                    }
                }
            }
        }
        // Registered on every resume; launchReadingActivity removes it again before leaving this
        // screen.
        setBluetoothStatusListenerState(true);

        // The background flag affects only the first resume after it is set.
        if (isAappRanForBG) {
            isAappRanForBG = false;
        }
    }

    private void launchPairingProcess() {
        Intent intent = new Intent(parentActivity, KitoPairingActivity.class);
        intent.putExtra("isItForTryItFlow", false);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        // The checks run in order. With no stored pairing, pairing starts. With a pairing but no
        // bound device seen in the scan, an error is shown. If an upgrade is available, the
        // upgrade prompt is shown and state is reset. If the phone is plugged in, an error is
        // shown. Only otherwise does the connection start.
        if (isItSafeClick()) {
            switch (v.getId()) {
                case R.id.btnDeviceConnection:
                    if (DBObjectHolder.getInstance().getDeviceInfo() == null) {
                        testState = "DBObjectHolder.device null";
                        launchPairingProcess();
                    } else if (parentActivity.getBindedDevice() == null) {
                        testState = "parentActivity.device null";
                        showErrorDialog("", getResources().getString(R.string.connection_device_no_advertise_found));
                    } else {
                        if (parentActivity.isUpgradeAvailable()) {
                            Utils.displayUpgradeAvailable(parentActivity, null);
                            removeState();
                        } else {

                            if (!parentActivity.getMobileBatteryData().isBatteryPlugged()) {
                                testState = "device available";
                                // Scanning stops before the connect call, and the ECG filter for
                                // the user is applied before connecting.
                                parentActivity.startStopScanning(false);
                                parentActivity.setEcgFilterForUser();
                                parentActivity.connectToDevice();
                                // The button keeps this label until a connection callback or
                                // removeState sets it back to the get label.
                                updateGetState(parentActivity.getString(R.string.connecting));
                            } else {
                                testState = "mobile device charging";
                                showErrorDialog("", getResources().getString(R.string.connection_device_charging));
                            }
                        }
                    }
                    log("BLE_Crash", "onClick: State: " + testState);
                    break;
            }
        }

    }


    public void updateGetState(String getMessage) {
        btnDeviceConnection.setText(getMessage);
    }

    @Override
    public void onSuccessfulDeviceConnection(BatteryData batteryData) {
        // Proceed reading
        if (isAdded()) {
            // A connection made while the phone is charging is not used. The battery listener is
            // dropped and onMobileDeviceChargerConnected shows the charging error if the device is
            // still connected.
            if (batteryData.isBatteryPlugged()) {
                parentActivity.unRegisterMobBatteryListener();
                onMobileDeviceChargerConnected(batteryData);
            } else {
                AzoiDevice azoiDevice = (AzoiDevice) parentActivity.getBindedDevice();

                // The connection is closed whether or not the error is shown; the error is
                // suppressed only while paused.
                if (azoiDevice == null) {
                    if (!hasRaisePause) {
                        showErrorDialog("", "");
                    }
                    parentActivity.closeConnection();
                } else {
                    DeviceType deviceType = azoiDevice.getDeviceType();

                    // Only WELLO and KITO_PLUS devices proceed to a reading. Service mode gets an
                    // error, and any other device type gets no action here.
                    if (deviceType == DeviceType.WELLO || deviceType == DeviceType.KITO_PLUS) {
                        AzoiDevice device = (AzoiDevice) parentActivity.getBindedDevice();
                        Log.i("isBatteryLevelCheck", device.getBatteryCheckState() + "");
                        // With the battery check state TRUE, the level decides the next step. With
                        // FALSE, the reading starts directly. Any other state does nothing.
                        if (device.getBatteryCheckState() == AzoiDevice.BATTERY_CHECK_STATE.TRUE) {
                            int batteryLevel = parentActivity.getBatteryLevel();
                            log("onSuccessfulDeviceConnection_1: ", "device batteryLevel: " + azoiDevice.getBatteryLevel() + ", " + azoiDevice.getDeviceType().toString() + ", via_parent_batteryLevel : " + batteryLevel);
                            // Battery level codes reported through the parent activity
                            switch (batteryLevel) {
                                // Codes 5 and 404 share the same path: a low-battery error, then
                                // the connection is closed.
                                case 5:
                                case 404:
                                    showErrorDialog("", getResources().getString(R.string.connection_device_battery_low));
                                    parentActivity.closeConnection();
                                    break;
                                // Code 15 shows a timed warning; the reading screen is launched
                                // from that dialog's close callback, not here. Values other than
                                // the four listed take no action.
                                case 15:
                                    launchTimedErrorDialog(getResources().getString(R.string.connection_device_battery_warning));
                                    break;
                                case 100:
                                    parentActivity.startStopSensors(true);
                                    // Connection callbacks are dropped before the reading screen
                                    // starts, so this fragment no longer reacts to that
                                    // connection.
                                    setBLECallback(false);
                                    launchReadingActivity();
                                    break;
                            }
                        } else if (device.getBatteryCheckState() == AzoiDevice.BATTERY_CHECK_STATE.FALSE) {
                            parentActivity.startStopSensors(true);
                            setBLECallback(false);
                            launchReadingActivity();
                        }
                    } else if (deviceType == DeviceType.WELLO_SERVICE_MODE) {
                        showErrorDialog("", getResources().getString(R.string.connection_device_service_mode));
                        parentActivity.closeConnection();
                    }
                }
            }
        }
    }

    public void setBluetoothStatusListenerState(boolean state) {
        if (parentActivity != null) {
            if (state) {
                parentActivity.setBluetoothStatusListener(this);
            } else {
                parentActivity.unRegisterBluetoothStatusListener();
            }
        }
    }

    private void launchReadingActivity() {
        // Both listeners are removed before handing over, so Bluetooth and display events during
        // the reading do not reach this fragment. If the activity has no device, the button is
        // reset instead.
        setBluetoothStatusListenerState(false);
        parentActivity.clearUIDisplayListener();
        Utils.analyticsEvent("kito_device_connected", null, false);
        if (parentActivity.getDevice() != null)
            parentActivity.launchReadingActivity(((AzoiDevice) parentActivity.getDevice()).getDeviceType());
        else {
            removeState();
        }

    }

    @Override
    public void onDeviceConnectionFailure(String title, String message, Bluetooth_State bluetooth_State) {
        log("onDeviceConnectionFailure",  "bluetooth_State : " + bluetooth_State.toString());
        updateGetState(getResources().getString(R.string.get));
        updateButtonState(false);

        switch (bluetooth_State) {
            case DEVICE_DISCONNECTED:
                // A plain disconnect shows no dialog and simply restarts scanning (or asks to
                // enable Bluetooth). Every other state shows the supplied title and message.
                initBLEConnection();
                break;

            default:
                showErrorDialog(title, message);
        }
    }

    /**
     * Shared reset path: phone-battery, connection and BLE callbacks are removed, scanning stops,
     * and the button returns to the inactive get state. The connection itself is not closed here;
     * callers close it separately.
     */
    private void removeState() {
        parentActivity.unRegisterMobBatteryListener();
        setBLECallback(false);
        parentActivity.startStopScanning(false);
        parentActivity.clearBLECallback();
        updateGetState(parentActivity.getString(R.string.get));
        updateButtonState(false);
    }

    private void showErrorDialog(String title, String message) {
        // State is torn down before the dialog appears, so no callback can change the button while
        // the error is visible.
        removeState();
        fullScreenDialog.setScreenMessage(title, message);
        fullScreenDialog.setListener(new FullScreenDialog.IDialogListener() {
            @Override
            public void onClose() {
                log("onDeviceConnectionFailure", "");
                if (isAdded()) {
                    // Register Battery Status Listener
                    parentActivity.setMobBatteryStatusListener(DashBoardDeviceConnectionFragment.this);
                    // Clearing the display status makes the next onResume run its full
                    // reset-and-scan branch.
                    parentActivity.setUiDisplayStatus(false);
                    deviceInfo = DBObjectHolder.getInstance().getDeviceInfo();
                    if (deviceInfo != null) {
                        setBLECallback(true);
                        // Scanning restarts only if Bluetooth is already on, so closing an error
                        // never triggers an enable request.
                        if (parentActivity.isBluetoothEnable()) {
                            initBLEConnection();

                        }
                    }
                }
            }
        });
        fullScreenDialog.show();
    }

    @Override
    public void onDeviceFound(boolean deviceFound, Constant.DEVICE_SCANNING_STATUS SCANNING_STATUS, String statusMessage) {
        log("activeScanningStatus", "deviceFound: " + deviceFound);
        // Only the found flag is used: true highlights the button (white text), false greys it
        // out.
        updateButtonState(deviceFound);
    }

    // Utilities
    public void updateButtonState(boolean deviceFound) {
        // Callbacks can arrive after the fragment is detached, when getResources would throw, so
        // they are ignored then.
        if (isAdded()) {
            log("updateButtonState", "deviceFound status: " + deviceFound);
            if (deviceFound) {
                btnDeviceConnection.setBackgroundResource(R.drawable.device_connection_circle_activate);
                btnDeviceConnection.setTextColor(getResources().getColorStateList(R.color.color_white_selector));
            } else {
                btnDeviceConnection.setBackgroundResource(R.drawable.device_connection_circle_normal);
                btnDeviceConnection.setTextColor(getResources().getColorStateList(R.color.color_gray_selector));
            }
        }
    }

    /**
     * This screen takes no action on sensor readings; of these display callbacks, only the battery
     * status and sensor health ones do anything.
     */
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

    @Override
    public void onBatteryStatusReceived(BatterySensorEvent batterySensor) {
        // A charging report from the device closes the connection and shows the charging error.
        if (batterySensor.getIsCharging())
            onDeviceCharging();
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

    @Override
    public void onSensorHealthCheckFail(Sensor sensor) {
        // On a failed health check, the button is reset and a dialog is shown with a null title
        // and message.
        updateGetState(getResources().getString(R.string.get));
        updateButtonState(false);
        showErrorDialog(null, null);
    }

    @Override
    public void onTestDeviceDataReceived(TestDeviceSensorEvent testDeviceSensorEvent) {

    }

    @Override
    public void setBluetoothEnableStatus(boolean status) {
        log("setBluetoothEnableStatus: ", "" + status);
        if (status)
            initBLEConnection();
        else {
            // Records the refusal so that onResume stops asking, then stops scanning, resets the
            // button and closes the connection.
            hasBluetoothRequestCanceledOnce = true;
            parentActivity.startStopScanning(false);
            updateGetState(parentActivity.getString(R.string.get));
            updateButtonState(false);
            parentActivity.closeConnection();
        }
    }

    private void launchTimedErrorDialog(String message) {
        Log.i("onSuccessConnection", "battery_level_warning_launchTimedErrorDialog");
        // Callbacks and scanning stop before the warning, so nothing interrupts the timed dialog.
        setBLECallback(false);
        parentActivity.startStopScanning(false);
        batteryStatusTimedDialog = new BatteryStatusTimedDialog(parentActivity, false, message, 3000, R.drawable.alert_battery_white);

        batteryStatusTimedDialog.setOnDismissListener(new BatteryStatusTimedDialog.ITimedDialogListener() {
            @Override
            public void onClose() {
                // Sensors start and the reading screen opens only once the warning dialog closes.
                parentActivity.startStopSensors(true);
                setBLECallback(false);
                launchReadingActivity();
            }
        });
        batteryStatusTimedDialog.show();
    }

    @Override
    public void onUIDisplayStatusChange(int level) {
        // The level argument is ignored. When connected, the background flag is set and an empty
        // error dialog is shown, which resets state through removeState.
        if (parentActivity.isConnectedToDevice()) {
            log("UIDisplayStatusChange", "device is connecting");
            isAappRanForBG = true;
            showErrorDialog("", "");
        } else {
            log("UIDisplayStatusChange", "device not connected");
        }
    }

    private void log(String methodName, String msg) {
        Utils.logi("DashBoardDeviceConnectionFragment", methodName, msg);
    }


    @Override
    public void onDetach() {
        super.onDetach();

        if (parentActivity != null) {
            // Mirrors onPause, so a detached fragment is no longer registered for connection
            // callbacks or scanning.
            setBLECallback(false);
            parentActivity.startStopScanning(false);
        }
    }

    @Override
    public void onMobBatteryStatusUpdate(BatteryData batteryData) {
        onMobileDeviceChargerConnected(batteryData);
    }

    private void onMobileDeviceChargerConnected(BatteryData batteryData) {
        // Acts only when the phone is plugged in and a device is connected. For example, plugging
        // in while merely scanning does nothing.
        if (batteryData.isBatteryPlugged()) {
            if (parentActivity.isConnectedToDevice()) {
                onDeviceCharging();
            }
        }
    }

    private void onDeviceCharging() {
        // The dialog runs removeState before the connection is closed.
        showErrorDialog("", getResources().getString(R.string.connection_device_charging));
        parentActivity.closeConnection();
    }

}
