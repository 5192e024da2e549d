/*
 * Device screens extend this to drive the sense SDK, while the bound device, the found-device list
 * and the one event listener sit in DeviceData and DeviceConnectionListenerData, which outlive any
 * one screen. A screen registers its ConnectionManager callback and scans with
 * openConnectionAndStartScanning; onDeviceDiscovered binds the device whose address matches the
 * stored DeviceInfo, and the screen then calls setEcgFilterForUser, connectToDevice and
 * startStopSensors(true) in that order. Every SDK callback is forwarded to whichever
 * IDeviceConnection was set last, and onDestroy closes the connection unless
 * setCloseConnectionOnDestroy(false) was called. Phone battery and Bluetooth changes arrive
 * through one app-wide SystemNotificationReceiver.
 */
package com.evtarix.kito.connection;

import android.app.KeyguardManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.evtarix.kito.BaseActivity;
import com.evtarix.kito.IUIDisplay;
import com.evtarix.kito.R;
import com.evtarix.kito.battery.BatteryData;
import com.evtarix.kito.helpers.receivers.SystemNotificationReceiver;
import com.evtarix.kito.middleware.db.DBObjectHolder;
import com.evtarix.kito.middleware.db.DeviceInfo;
import com.evtarix.kito.middleware.db.UserPreferences;
import com.evtarix.kito.utils.Constant;
import com.evtarix.kito.utils.Utils;
import com.evtarix.kito.view.BluetoothEnableDialog;
import com.evtarix.sense.AzoiDevice;
import com.evtarix.sense.BatterySensorEvent;
import com.evtarix.sense.ConnectionManager;
import com.evtarix.sense.Device;
import com.evtarix.sense.ECGSensorEvent;
import com.evtarix.sense.PulseOxiSensorEvent;
import com.evtarix.sense.SpirometerSensorEvent;
import com.evtarix.sense.TestDeviceSensorEvent;
import com.evtarix.sense.ThermometerSensorEvent;
import com.evtarix.sense.constants.Bluetooth_State;
import com.evtarix.sense.constants.EcgFilter;
import com.evtarix.sense.constants.Sensor;
import com.evtarix.sense.constants.SensorDelay;
import com.evtarix.sense.exceptions.AzException;
import com.evtarix.sense.interfaces.ISenseConnection;
import com.evtarix.sense.interfaces.ISenseDataListener;

/**
 * Base of every screen that talks to the device. It drives the sense SDK (ConnectionManager/AzoiDevice):
 * scanning, the device matching the stored DeviceInfo, connect/close, sensors on/off, and hands SDK events
 * to the one IDeviceConnection kept in DeviceConnectionListenerData. It also watches the phone battery and
 * the Bluetooth state through SystemNotificationReceiver.
 */
public class BaseConnectionActivity extends BaseActivity implements IConnection, ISenseConnection, ISenseDataListener,
        SystemNotificationReceiver.ISystemNotificationReceiver, BluetoothEnableDialog.IBluetoothEnableListener {

    /**
     * Status is true once the adapter is on, and false when the user declines, the SDK is missing
     * or enableBLE fails.
     */
    public interface IBluetoothEnable {
        void setBluetoothEnableStatus(boolean status);
    }

    /**
     * Receives every phone battery change from onBatteryStatusChange while it stays registered.
     */
    public interface IBatteryUpdate {
        void onMobBatteryStatusUpdate(BatteryData batteryData);
    }

    /**
     * Sensors that startStopSensors switches on and off; battery is left out because it only gets
     * callback notifications, never a switch command.
     */
    private static final Sensor[] SWITCHED_SENSORS = {Sensor.TYPE_ECG, Sensor.TYPE_PULSE_OXI, Sensor.TYPE_THERMOMETER};
    /**
     * Sensors this screen listens to on the device, each registered at SensorDelay.FASTEST.
     */
    private static final Sensor[] DATA_SENSORS = {Sensor.TYPE_ECG, Sensor.TYPE_PULSE_OXI, Sensor.TYPE_THERMOMETER,
            Sensor.TYPE_BATTERY};

    /**
     * Static so it spans screens: the application context the shared receiver was registered with,
     * letting later screens skip registering it again.
     */
    private static Context receiverRegisteredWith = null;

    /**
     * Fetched lazily by getConnectionManager; it stays null if the SDK throws, and every caller
     * then does nothing or reports false.
     */
    private ConnectionManager connectionManager = null;
    private IUIDisplay uiDisplayListener = null;
    private IBluetoothEnable bluetoothEnableListener = null;
    private IBatteryUpdate batteryUpdateListener = null;
    /**
     * Last phone battery state; it starts as an empty BatteryData until the first broadcast is
     * read.
     */
    private BatteryData mobileBatteryData = new BatteryData();
    private BluetoothEnableDialog bluetoothEnableDialog = null;
    private SystemNotificationReceiver systemNotificationReceiver = null;
    /**
     * READING by default, where discovered devices are matched against the stored DeviceInfo;
     * PAIRING reports every device found and binds none.
     */
    private Constant.CONNECTION_FLOW connectionFlow = Constant.CONNECTION_FLOW.READING;
    /**
     * When false, onDestroy leaves the connection open.
     */
    private boolean closeConnectionOnDestroy = true;
    /**
     * Set true by onTrimMemory when the UI is hidden; only setUiDisplayStatus clears it again.
     */
    private boolean uiDisplayStatus = false;
    /**
     * True between an accepted enable request and the adapter reaching STATE_ON, so
     * onBTActionStateChange reports only a change this screen asked for.
     */
    private boolean bluetoothEnableRequested = false;
    /**
     * -1 until a screen stores a level with setAzoiDeviceBatteryLevel; nothing in this class sets
     * it from the device.
     */
    private int azoiDeviceBatteryLevel = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        systemNotificationReceiver = SystemNotificationReceiver.getInstance();
        // Registers this screen for battery and Bluetooth callbacks; onDestroy removes it again
        // with deRegister.
        systemNotificationReceiver.setListener(this);
        // The receiver is one for the app: registered once, on the application context.
        Context app = getApplicationContext();
        // The application context is the same object for every screen of the process, so this
        // registers the receiver only once per process.
        if (receiverRegisteredWith != app) {
            IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            app.registerReceiver(systemNotificationReceiver, filter);
            receiverRegisteredWith = app;
        }
        // The last battery state (a sticky broadcast) for this screen as well.
        Intent battery = app.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        // A null receiver makes registerReceiver return the sticky battery intent without
        // registering anything; it can be null when no battery broadcast was sent yet. Passing it
        // to onReceive reports the current state now instead of at the next change.
        if (battery != null) {
            systemNotificationReceiver.onReceive(app, battery);
        }
    }

    @Override
    protected void onDestroy() {
        // Done first, so no battery or Bluetooth callback reaches a screen being destroyed.
        systemNotificationReceiver.deRegister(this);
        // Dismissed here so the dialog's window does not outlive the activity.
        if (bluetoothEnableDialog != null && bluetoothEnableDialog.isShowing()) {
            bluetoothEnableDialog.dismiss();
        }
        if (closeConnectionOnDestroy) {
            closeConnection();
        }
        // The device and the SDK outlive this screen; drop this screen from both.
        Device device = getBindedDevice();
        if (device != null) {
            // connectToDevice and startStopSensors register this screen as the device's data
            // listener, so without this the device would keep calling a destroyed screen.
            device.unregisterListener(this);
        }
        unregisterConnectionManager();
        super.onDestroy();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // The UI went out of sight (home, another app); screens ask for this through getUiDisplayStatus.
        if (level == ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
            // Stays true after the UI comes back; screens reset it with setUiDisplayStatus.
            uiDisplayStatus = true;
            if (uiDisplayListener != null) {
                uiDisplayListener.onUIDisplayStatusChange(level);
            }
        }
    }

    private ConnectionManager getConnectionManager() {
        // Retried on each call while the SDK keeps throwing, since the field stays null.
        if (connectionManager == null) {
            try {
                connectionManager = ConnectionManager.getInstance(getApplicationContext());
            } catch (AzException e) {
                Utils.loge("BaseConnectionActivity", "getConnectionManager", e.getMessage());
            }
        }
        return connectionManager;
    }

    // ---- listeners of the screens

    public void setUIDisplayListener(IUIDisplay listener) {
        uiDisplayListener = listener;
    }

    public void clearUIDisplayListener() {
        uiDisplayListener = null;
    }

    public boolean getUiDisplayStatus() {
        return uiDisplayStatus;
    }

    public void setUiDisplayStatus(boolean status) {
        uiDisplayStatus = status;
    }

    public void setBluetoothStatusListener(IBluetoothEnable listener) {
        bluetoothEnableListener = listener;
    }

    public void unRegisterBluetoothStatusListener() {
        bluetoothEnableListener = null;
    }

    public void setMobBatteryStatusListener(IBatteryUpdate listener) {
        batteryUpdateListener = listener;
    }

    public void unRegisterMobBatteryListener() {
        batteryUpdateListener = null;
    }

    public BatteryData getMobileBatteryData() {
        return mobileBatteryData;
    }

    /**
     * The listener lives in DeviceConnectionListenerData, not in this screen, so setting it here
     * replaces the one any other screen set.
     */
    public void setDeviceConnectionListener(IDeviceConnection listener) {
        DeviceConnectionListenerData.getInstance().setDeviceConnectionListener(listener);
    }

    /**
     * Logs the reason before clearing; the overload without a reason clears silently.
     */
    public void unRegisterDeviceConnectionListener(String reason) {
        log("BaseConnectionActivity", "unRegisterDeviceConnectionListener", reason);
        unRegisterDeviceConnectionListener();
    }

    public void unRegisterDeviceConnectionListener() {
        DeviceConnectionListenerData.getInstance().unRegisterDeviceConnectionListener();
    }

    /**
     * Read afresh for each event, so a listener swapped mid-scan receives the following events.
     */
    private IDeviceConnection listener() {
        return DeviceConnectionListenerData.getInstance().getDeviceConnectionListener();
    }

    public void setConnectionFlow(Constant.CONNECTION_FLOW flow) {
        connectionFlow = flow;
    }

    public void setCloseConnectionOnDestroy(boolean close) {
        closeConnectionOnDestroy = close;
    }

    public void setAzoiDeviceBatteryLevel(int batteryLevel) {
        azoiDeviceBatteryLevel = batteryLevel;
    }

    public int getAzoiDeviceBatteryLevel() {
        return azoiDeviceBatteryLevel;
    }

    // ---- Bluetooth

    public boolean isBluetoothEnable() {
        // Also false when the SDK could not be created.
        ConnectionManager cm = getConnectionManager();
        return cm != null && cm.isBLEEnabled();
    }

    /**
     * Asks the user through BluetoothEnableDialog; the answer reaches IBluetoothEnable.setBluetoothEnableStatus
     * (true once the adapter is on).
     */
    public void enableBluetooth() {
        // Created once and reused, so repeated calls do not stack dialogs.
        if (bluetoothEnableDialog == null) {
            bluetoothEnableDialog = new BluetoothEnableDialog(this, false);
            bluetoothEnableDialog.setBluetoothEnableListener(this);
        }
        if (!bluetoothEnableDialog.isShowing()) {
            bluetoothEnableDialog.show();
        }
    }

    @Override
    public void onEnableBluetooth(boolean isEnable) {
        ConnectionManager cm = getConnectionManager();
        // Short-circuits, so enableBLE is only called when the user agreed and the SDK exists.
        if (isEnable && cm != null && cm.enableBLE()) {
            // The adapter may already be on when enableBLE returns; if not, the answer waits for
            // STATE_ON in onBTActionStateChange.
            if (cm.isBLEEnabled()) {
                reportBluetoothEnable(true);
            } else {
                // The adapter turns on later; onBTActionStateChange reports it.
                bluetoothEnableRequested = true;
            }
        } else {
            reportBluetoothEnable(false);
        }
    }

    private void reportBluetoothEnable(boolean status) {
        // Cleared in both outcomes, so a later STATE_ON is not reported a second time.
        bluetoothEnableRequested = false;
        if (bluetoothEnableListener != null) {
            bluetoothEnableListener.setBluetoothEnableStatus(status);
        }
    }

    @Override
    public void onBTActionStateChange(int statusCode) {
        // Any other state, and a STATE_ON nobody asked for, is ignored.
        if (statusCode == BluetoothAdapter.STATE_ON && bluetoothEnableRequested) {
            reportBluetoothEnable(true);
        }
    }

    @Override
    public void onBatteryStatusChange(BatteryData batteryInfo) {
        // Stored even with no listener, so getMobileBatteryData and the next connection success
        // carry the latest state.
        mobileBatteryData = batteryInfo;
        if (batteryUpdateListener != null) {
            batteryUpdateListener.onMobBatteryStatusUpdate(batteryInfo);
        }
    }

    // ---- scanning

    public void registerConnectionManager() {
        ConnectionManager cm = getConnectionManager();
        if (cm != null) {
            // Needed before scanning, since onDeviceDiscovered and onScanningFinished arrive
            // through this callback.
            cm.registerCallback(this);
        }
    }

    public void unregisterConnectionManager() {
        ConnectionManager cm = getConnectionManager();
        if (cm != null) {
            cm.unregisterCallback(this);
        }
    }

    public void openConnectionAndStartScanning() {
        // Registers first, so discovery callbacks have a receiver from the moment the scan starts.
        registerConnectionManager();
        startStopScanning(true);
    }

    public void startStopScanning(boolean status) {
        ConnectionManager cm = getConnectionManager();
        if (cm != null) {
            // The screen's class name is passed along with each start or stop request.
            cm.scanForAzoiSense(status, getClass().getSimpleName());
        }
    }

    /**
     * Forgets the devices found so far, and the chosen one unless it is connected.
     */
    public void resetDeviceList() {
        DeviceData.getInstance().resetDeviceList();
        // A connected device stays bound so the open connection keeps its Device.
        if (!isConnectedToDevice()) {
            DeviceData.getInstance().resetDeviceObject();
        }
    }

    /**
     * @return the scanned device that matches the stored DeviceInfo (or the one chosen while pairing), else null
     */
    public Device getBindedDevice() {
        return DeviceData.getInstance().getDevice();
    }

    @Override
    public void onDeviceDiscovered(Device device) {
        // Each found device goes into the list whatever the flow, which is what PAIRING's scan-end
        // check counts.
        DeviceData.getInstance().updateDeviceList(device);
        IDeviceConnection listener = listener();
        // In pairing the user picks from the list, so each device is reported and none is bound
        // here.
        if (connectionFlow == Constant.CONNECTION_FLOW.PAIRING) {
            if (listener != null) {
                listener.onDeviceFound(true, Constant.DEVICE_SCANNING_STATUS.DEVICE_FOUND, device.getName());
            }
            return;
        }
        DeviceInfo deviceInfo = DBObjectHolder.getInstance().getDeviceInfo();
        // Addresses are compared without case, and a null stored address never matches. While
        // connected nothing is rebound, so a scan during a connection cannot swap the device.
        if (deviceInfo != null && device.getAddress().equalsIgnoreCase(deviceInfo.getDeviceAddress())
                && !isConnectedToDevice()) {
            DeviceData.getInstance().setDevice(device);
            if (listener != null) {
                listener.onDeviceFound(true, Constant.DEVICE_SCANNING_STATUS.DEVICE_FOUND, device.getName());
            }
        }
    }

    @Override
    public void onScanningFinished() {
        IDeviceConnection listener = listener();
        if (listener == null) {
            return;
        }
        // Pairing counts any device seen, reading counts only the bound one. Example: in READING
        // with two unknown devices found and none bound, found is false, the listener hears
        // SCAN_FINISHED with false, and a new scan starts.
        boolean found = connectionFlow == Constant.CONNECTION_FLOW.PAIRING
                ? !DeviceData.getInstance().getDeviceList().isEmpty() : getBindedDevice() != null;
        listener.onDeviceFound(found, Constant.DEVICE_SCANNING_STATUS.SCAN_FINISHED, "");
        // A reading screen keeps looking for its device until the screen stops scanning.
        if (!found && connectionFlow == Constant.CONNECTION_FLOW.READING) {
            // PAIRING never restarts here; its scan ends with the SCAN_FINISHED report.
            startStopScanning(true);
        }
    }

    // ---- connection

    public boolean isConnectedToDevice() {
        ConnectionManager cm = getConnectionManager();
        // Asks the SDK each time; nothing is cached here.
        return cm != null && cm.getConnectionStatus();
    }

    /**
     * Connects the bound device. Data listeners go on the device first, so a sensor health-check failure
     * during connect is reported too.
     */
    public void connectToDevice() {
        ConnectionManager cm = getConnectionManager();
        Device device = getBindedDevice();
        try {
            // A missing SDK or no bound device takes the same path as an SDK exception, so the
            // listener hears of it through onDeviceConnectionFailure.
            if (cm == null || device == null) {
                throw new AzException(getString(R.string.connection_device_no_advertise_found));
            }
            registerDataListener(device);
            cm.connect(device, false);
        } catch (AzException e) {
            IDeviceConnection listener = listener();
            if (listener != null) {
                // Every failure here is reported with DEVICE_CONNECTION_TIMEOUT as the state,
                // whatever the cause.
                listener.onDeviceConnectionFailure(getString(R.string.device_connection_failure), e.getMessage(),
                        Bluetooth_State.DEVICE_CONNECTION_TIMEOUT);
            }
        }
    }

    private void registerDataListener(Device device) {
        // Called by both connectToDevice and startStopSensors(true), so the same listeners are
        // registered again on each call.
        for (Sensor sensor : DATA_SENSORS) {
            device.registerListener(sensor, this, SensorDelay.FASTEST);
        }
    }

    public void disconnectDevice() {
        ConnectionManager cm = getConnectionManager();
        if (cm != null) {
            cm.disconnect();
        }
    }

    public void closeConnection() {
        ConnectionManager cm = getConnectionManager();
        if (cm != null) {
            cm.close();
        }
    }

    /**
     * Detaches the screens' listeners from the SDK and stops scanning; the connection itself stays.
     */
    public void clearBLECallback() {
        // Scanning stops before the callback is dropped, so no scan is left running for a screen
        // that no longer hears its results.
        startStopScanning(false);
        unRegisterDeviceConnectionListener();
        unregisterConnectionManager();
    }

    /**
     * Switches ECG, pulse-oxi and thermometer on (or off) with their notifications, and battery notifications.
     */
    public void startStopSensors(boolean status) {
        Device device = getBindedDevice();
        // Needs a bound and connected device; otherwise it returns without telling the caller.
        if (device == null || !isConnectedToDevice()) {
            return;
        }
        try {
            if (status) {
                // Listeners are added only on start; stopping leaves them registered, and
                // onDestroy removes them.
                registerDataListener(device);
            }
            // Each sensor gets its switch command and then its callback command; an exception on
            // one sensor skips all that follow, battery included.
            for (Sensor sensor : SWITCHED_SENSORS) {
                device.sendSensorSwitchNotification(sensor, status);
                device.sendSensorCallbackNotification(sensor, status);
            }
            device.sendSensorCallbackNotification(Sensor.TYPE_BATTERY, status);
        } catch (AzException e) {
            Utils.loge("BaseConnectionActivity", "startStopSensors", e.getMessage());
        }
    }

    /**
     * @return 407 device charging, 5 empty (up to 5%), 15 low (up to 15%), 100 fine, 404 no device level known
     */
    public int getBatteryLevel() {
        // With no bound device the cast passes null through, and the check below returns 404.
        AzoiDevice device = (AzoiDevice) getBindedDevice();
        if (device == null) {
            return 404;
        }
        // Bit 7 of the device's battery byte is the charging flag, bits 0-6 the percentage.
        int raw = device.getBatteryLevel() & 0xFF;
        // The mask keeps the value in 0-255 so bit 7 can be tested. Example: raw 0x8A has bit 7
        // set and gives 407 even when isChargingStatus is false; raw 0x0C is 12% and gives 15.
        if (device.isChargingStatus() || (raw & 0x80) != 0) {
            return 407;
        }
        // Checked before 15, so 0-5 gives 5, 6-15 gives 15, and 16 or more gives 100.
        if (raw <= 5) {
            return 5;
        }
        return raw <= 15 ? 15 : 100;
    }

    /**
     * A firmware upgrade the server marked mandatory, newer than the device's firmware.
     */
    public boolean isUpgradeAvailable() {
        // The flag is stored as the string "true"; any other value, or none, means no mandatory
        // upgrade.
        if (!"true".equals(Utils.readScreenPrefernce(Constant.KEY_INTENT_FORCE_FIRMWARE_UPDATE))) {
            return false;
        }
        Boolean newer = Utils.checkIfTheVersionNumberIsGreaterThanCurrent(
                Utils.readScreenPrefernce(getString(R.string.preference_latest_firmware_version_on_server)));
        // A null answer from the version check counts as no upgrade.
        return newer != null && newer;
    }

    public boolean ifScreenLocked() {
        KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        // False when the keyguard service is unavailable.
        return keyguardManager != null && keyguardManager.isKeyguardLocked();
    }

    /**
     * Applies the user's ECG filter preference to the bound device; call it before connecting.
     */
    public void setEcgFilterForUser() {
        AzoiDevice device = (AzoiDevice) getBindedDevice();
        UserPreferences preferences = DBObjectHolder.getInstance().getUserPreferences();
        // With no bound device or no preferences, the device's filter stays as it was.
        if (device != null && preferences != null) {
            device.setEcgFilter(preferences.isECGFilterOn() ? EcgFilter.ENHANCE_FILTER : EcgFilter.ORIGINAL_FILTER);
        }
    }

    // ---- SDK events → IDeviceConnection

    @Override
    public void onConnectionStatusChange(Bluetooth_State state) {
        IDeviceConnection listener = listener();
        if (listener == null) {
            return;
        }
        // Only the connected state and failure states reach the listener; the three in-progress
        // states stay silent.
        switch (state) {
            case DEVICE_CONNECTED:
                // Hands over the last phone battery state along with the success.
                listener.onSuccessfulDeviceConnection(getMobileBatteryData());
                break;
            case DEVICE_CONNECTING:
            case DEVICE_SERVICE_DISCOVERY_IN_PROGRESS:
            case DEVICE_SERVICE_DISCOVERED:
                break;
            // Every other state, a disconnect included, is reported as a failure with the
            // not-in-proximity message.
            default:
                listener.onDeviceConnectionFailure(getString(R.string.device_connection_failure),
                        getString(R.string.device_connection_failure_not_in_proximity), state);
                break;
        }
    }

    @Override
    public void onSensorHealthCheckFail(Sensor sensor) {
        // Like every forwarder below, this does nothing while no listener is set, so events
        // arriving between one screen clearing the listener and another setting it are dropped.
        IDeviceConnection listener = listener();
        if (listener != null) {
            listener.onSensorHealthCheckFail(sensor);
        }
    }

    @Override
    public void onTestDeviceDataReceived(TestDeviceSensorEvent data) {
        IDeviceConnection listener = listener();
        if (listener != null) {
            listener.onTestDeviceDataReceived(data);
        }
    }

    @Override
    public void onTemperatureReceived(ThermometerSensorEvent data) {
        IDeviceConnection listener = listener();
        if (listener != null) {
            listener.onTemperatureReceived(data);
        }
    }

    @Override
    public void onBloodPressureReceived(int systolic, int diastolic) {
        IDeviceConnection listener = listener();
        if (listener != null) {
            listener.onBloodPressureReceived(systolic, diastolic);
        }
    }

    @Override
    public void onECGReceived(ECGSensorEvent data) {
        IDeviceConnection listener = listener();
        if (listener != null) {
            listener.onECGReceived(data);
        }
    }

    @Override
    public void onPulseOxiDataReceived(PulseOxiSensorEvent data) {
        IDeviceConnection listener = listener();
        if (listener != null) {
            listener.onPulseOxiDataReceived(data);
        }
    }

    /**
     * These events are received but never forwarded; IDeviceConnection does not get them.
     */
    @Override
    public void onIRRedDataReceived(PulseOxiSensorEvent data) {
    }

    @Override
    public void onHeartRateReceived(int hr) {
        IDeviceConnection listener = listener();
        if (listener != null) {
            listener.onHeartRateReceived(hr);
        }
    }

    @Override
    public void onSpirometerReceived(SpirometerSensorEvent data) {
        IDeviceConnection listener = listener();
        if (listener != null) {
            listener.onSpirometerReceived(data);
        }
    }

    @Override
    public void onFingerPlacementStatusChange(boolean fingerPlaced) {
        IDeviceConnection listener = listener();
        if (listener != null) {
            listener.onFingerPlacementStatusChange(fingerPlaced);
        }
    }

    @Override
    public void onECGFingerPlaced(boolean status) {
        IDeviceConnection listener = listener();
        if (listener != null) {
            listener.onECGFingerPlaced(status);
        }
    }

    @Override
    public void onSPO2FingerPlaced(boolean status) {
        IDeviceConnection listener = listener();
        if (listener != null) {
            listener.onSPO2FingerPlaced(status);
        }
    }

    @Override
    public void onBatteryStatusReceived(BatterySensorEvent battery) {
        // Device battery events are forwarded but not stored; azoiDeviceBatteryLevel changes only
        // through setAzoiDeviceBatteryLevel.
        IDeviceConnection listener = listener();
        if (listener != null) {
            listener.onBatteryStatusReceived(battery);
        }
    }
}
