/*
 * A debug screen that drives a sense device through ConnectionManager: scan, keep the first device
 * reported, connect it, and print the values delivered through the ISenseDataListener callbacks.
 * Connection state arrives in onConnectionStatusChange. On connect it enables the sensor toggles,
 * starts live reading and starts an mm:ss timer; any terminal state undoes all three and resets
 * the buttons. device is shared by the scan, connect and status callbacks, and each new scan
 * resets it. The view fields and connect, startScan, disconnect and
 * unregisterForSensorDataListener are package-private, so same-package classes such as the click
 * listeners built with this activity can reach them.
 */
package com.evtarix.kito.debug.ble;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.evtarix.kito.R;
import com.evtarix.sense.BatterySensorEvent;
import com.evtarix.sense.ConnectionManager;
import com.evtarix.sense.Device;
import com.evtarix.sense.ECGSensorEvent;
import com.evtarix.sense.PulseOxiSensorEvent;
import com.evtarix.sense.RawDataProcessor;
import com.evtarix.sense.SpirometerSensorEvent;
import com.evtarix.sense.TestDeviceSensorEvent;
import com.evtarix.sense.ThermometerSensorEvent;
import com.evtarix.sense.constants.Bluetooth_State;
import com.evtarix.sense.constants.Sensor;
import com.evtarix.sense.constants.SensorDelay;
import com.evtarix.sense.exceptions.AzException;
import com.evtarix.sense.interfaces.ISenseConnection;
import com.evtarix.sense.interfaces.ISenseDataListener;

import java.util.Locale;

/**
 * Expert-mode BLE screen: scan, connect the first device found, switch each sensor and its notifications
 * (the *ClickListener classes) and show the values the device sends.
 */
public class BleMainActivity extends Activity implements ISenseConnection, ISenseDataListener {

    /**
     * The label the connection button goes back to whenever a connection fails or drops.
     */
    private static final String CONNECT = "CONNECT";

    /**
     * Null when getInstance threw in onCreate. Scan and connect are then disabled, and onDestroy,
     * connect and disconnect check for it.
     */
    ConnectionManager connectionManager = null;
    CompoundButton ecgService, ecgNotification, oxiService, oxiNotification, temperatureService,
            temperatureNotification, batteryNotification;
    Button btnConnection;
    View btnScan;

    private TextView txtDevice, txtConnectionTimer, txtEcgVal, txtOxiVal, txtTemperatureVal, txtBatteryVal;
    /**
     * The single device kept from a scan. startScan resets it, and while it is null connect
     * throws.
     */
    private Device device = null;
    /**
     * Stays -1 until the first heart rate and keeps its last value after a disconnect. It is shown
     * beside ECG only when above 0.
     */
    private int heartRate = -1;
    /**
     * Uses elapsedRealtime, so changing the wall clock does not affect the timer.
     */
    private long connectedAt = 0;
    private final Handler timerHandler = new Handler(Looper.getMainLooper());
    private final Runnable timerTick = new Runnable() {
        @Override
        public void run() {
            // Each tick recomputes from connectedAt rather than counting, so posting delays never
            // add up. For example, 125 s gives "02:05"; past 99 minutes the minutes take more
            // digits.
            long seconds = (SystemClock.elapsedRealtime() - connectedAt) / 1000;
            txtConnectionTimer.setText(String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60));
            // Re-posts itself every second until removeCallbacks runs in onDestroy or on a
            // terminal connection state.
            timerHandler.postDelayed(this, 1000);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.debug_ble_main_activity);
        txtDevice = (TextView) findViewById(R.id.txtDevice);
        txtConnectionTimer = (TextView) findViewById(R.id.txtConnectionTimer);
        txtEcgVal = (TextView) findViewById(R.id.txtEcgVal);
        txtOxiVal = (TextView) findViewById(R.id.txtOxiVal);
        txtTemperatureVal = (TextView) findViewById(R.id.txtTemperatureVal);
        txtBatteryVal = (TextView) findViewById(R.id.txtBatteryVal);
        btnScan = findViewById(R.id.btnScan);
        btnConnection = (Button) findViewById(R.id.btnConnection);
        ecgService = (CompoundButton) findViewById(R.id.tglEcgService);
        ecgNotification = (CompoundButton) findViewById(R.id.tglEcgNotification);
        oxiService = (CompoundButton) findViewById(R.id.tglOxiService);
        oxiNotification = (CompoundButton) findViewById(R.id.tglOxiNotification);
        temperatureService = (CompoundButton) findViewById(R.id.tglTemperatureService);
        temperatureNotification = (CompoundButton) findViewById(R.id.tglTemperatureNotification);
        batteryNotification = (CompoundButton) findViewById(R.id.tglBatteryNotification);

        btnConnection.setText(CONNECT);
        btnScan.setOnClickListener(new ScanClickListener(this));
        btnConnection.setOnClickListener(new ConnectionButtonClickListener(this));
        ecgService.setOnClickListener(new EcgServiceClickListener(this));
        ecgNotification.setOnClickListener(new EcgNotificationClickListener(this));
        oxiService.setOnClickListener(new OxiServiceClickListener(this));
        oxiNotification.setOnClickListener(new OxiNotificationClickListener(this));
        temperatureService.setOnClickListener(new TemperatureServiceClickListener(this));
        temperatureNotification.setOnClickListener(new TemperatureNotificationClickListener(this));
        batteryNotification.setOnClickListener(new BatteryNotificationClickListener(this));
        // Toggles start disabled and unchecked until DEVICE_CONNECTED.
        setSensorTogglesEnabled(false);

        try {
            connectionManager = ConnectionManager.getInstance(getApplicationContext());
            connectionManager.registerCallback(this);
        } catch (AzException e) {
            showError(e.getMessage());
            btnScan.setEnabled(false);
            btnConnection.setEnabled(false);
        }
    }

    @Override
    protected void onDestroy() {
        // The timer stops first so that no tick touches views after destruction.
        timerHandler.removeCallbacks(timerTick);
        if (connectionManager != null) {
            // This runs only when a manager was obtained. It stops the scan, drops the sensor
            // listeners, drops the link, then removes this screen's callback.
            connectionManager.scanForAzoiSense(false, "BleMainActivity");
            unregisterForSensorDataListener();
            disconnect();
            connectionManager.unregisterCallback(this);
        }
        super.onDestroy();
    }

    void startScan() {
        // Clearing device lets onDeviceDiscovered accept the first device of this new scan.
        device = null;
        txtDevice.setText("Scanning...");
        connectionManager.scanForAzoiSense(true, "BleMainActivity");
    }

    /**
     * Connects the device the scan found, with this screen listening to its sensors.
     *
     * @throws AzException when no device was found or the SDK refuses the connection
     */
    void connect() throws AzException {
        try {
            if (connectionManager == null) {
                throw new AzException(getString(R.string.ble_not_supported));
            }
            if (device == null) {
                throw new AzException(getString(R.string.no_device_paired_yet));
            }
            // The four sensor listeners are registered at FASTEST before connect, so listening is
            // in place when the link comes up.
            for (Sensor sensor : new Sensor[]{Sensor.TYPE_ECG, Sensor.TYPE_PULSE_OXI, Sensor.TYPE_THERMOMETER,
                    Sensor.TYPE_BATTERY}) {
                device.registerListener(sensor, this, SensorDelay.FASTEST);
            }
            connectionManager.connect(device, false);
            // This only says connecting. The connected text comes from onConnectionStatusChange.
            txtDevice.setText(R.string.device_conneting);
        } catch (AzException e) {
            // Every failure path resets the button label, shows the message as text and toast, and
            // rethrows to the caller.
            btnConnection.setText(CONNECT);
            showError(e.getMessage());
            throw e;
        }
    }

    void disconnect() {
        if (connectionManager != null) {
            connectionManager.disconnect();
        }
    }

    void unregisterForSensorDataListener() {
        if (device != null) {
            device.unregisterListener(this);
        }
    }

    private void showError(String message) {
        txtDevice.setText(message);
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    private void setSensorTogglesEnabled(boolean enabled) {
        for (CompoundButton toggle : new CompoundButton[]{ecgService, ecgNotification, oxiService, oxiNotification,
                temperatureService, temperatureNotification, batteryNotification}) {
            toggle.setEnabled(enabled);
            // Disabling also unchecks, so after a disconnect no toggle claims a service or
            // notification is on. Enabling leaves the checked state alone.
            if (!enabled) {
                toggle.setChecked(false);
            }
        }
    }

    @Override
    public void onConnectionStatusChange(Bluetooth_State state) {
        switch (state) {
            case DEVICE_CONNECTED:
                // Relies on device being the one connect used. It is not reset between connect and
                // this callback.
                txtDevice.setText(device.getName() + "  " + device.getAddress());
                setSensorTogglesEnabled(true);
                RawDataProcessor.getInstance().startLiveReading();
                connectedAt = SystemClock.elapsedRealtime();
                timerHandler.post(timerTick);
                break;
            // The intermediate connection states change nothing on screen.
            case DEVICE_CONNECTING:
            case DEVICE_SERVICE_DISCOVERY_IN_PROGRESS:
            case DEVICE_SERVICE_DISCOVERED:
                break;
            // Any other state stops live reading and the timer and resets toggles and buttons. The
            // timer text keeps its last value, and txtDevice shows the state's name.
            default:
                RawDataProcessor.getInstance().stopLiveReading();
                timerHandler.removeCallbacks(timerTick);
                setSensorTogglesEnabled(false);
                btnConnection.setText(CONNECT);
                btnScan.setEnabled(true);
                txtDevice.setText(state.toString());
                break;
        }
    }

    @Override
    public void onDeviceDiscovered(Device discovered) {
        // Only the first report of a scan is kept, and the scan is stopped at once. Later reports
        // are ignored until startScan clears device.
        if (device == null) {
            device = discovered;
            connectionManager.scanForAzoiSense(false, "BleMainActivity");
            btnScan.setEnabled(true);
            txtDevice.setText(discovered.getName() + "  " + discovered.getAddress());
        }
    }

    @Override
    public void onScanningFinished() {
        // Re-enables scanning at the end of each scan. If nothing was kept, the no-device text
        // replaces "Scanning...".
        btnScan.setEnabled(true);
        if (device == null) {
            txtDevice.setText(R.string.no_device_paired_yet);
        }
    }

    @Override
    public void onECGReceived(ECGSensorEvent data) {
        // For example, ECG 0.347 with heartRate 72 shows "0.3  HR 72". Before any heart rate it
        // shows just "0.3".
        txtEcgVal.setText(String.format(Locale.US, "%.1f", data.getEcgValue())
                + (heartRate > 0 ? "  HR " + heartRate : ""));
    }

    @Override
    public void onHeartRateReceived(int hr) {
        // Only stored here. It appears with the next ECG value.
        heartRate = hr;
    }

    @Override
    public void onPulseOxiDataReceived(PulseOxiSensorEvent data) {
        // SpO2 and the IR/red callback both write txtOxiVal, so whichever arrived last is shown.
        txtOxiVal.setText("SpO2 " + data.getSpo2() + "%");
    }

    @Override
    public void onIRRedDataReceived(PulseOxiSensorEvent data) {
        txtOxiVal.setText("IR " + data.getIr() + "  Red " + data.getRedLed());
    }

    @Override
    public void onTemperatureReceived(ThermometerSensorEvent data) {
        // Always labelled °F with one decimal, so a reading of 98.64 shows "98.6 °F".
        txtTemperatureVal.setText(String.format(Locale.US, "%.1f \u00b0F", data.getTemperature()));
    }

    @Override
    public void onBatteryStatusReceived(BatterySensorEvent battery) {
        // A level of 85 shows "85%", or "85% +" while charging.
        txtBatteryVal.setText(battery.getBatteryLevel() + "%" + (battery.getIsCharging() ? " +" : ""));
    }

    @Override
    public void onSensorHealthCheckFail(Sensor sensor) {
        // The failing sensor's toString is appended to the message.
        showError(getString(R.string.sensor_service_not_found) + ": " + sensor);
    }

    /**
     * This and the remaining callbacks are empty, so those kinds of data are ignored on this
     * screen.
     */
    @Override
    public void onTestDeviceDataReceived(TestDeviceSensorEvent data) {
    }

    @Override
    public void onBloodPressureReceived(int systolic, int diastolic) {
    }

    @Override
    public void onSpirometerReceived(SpirometerSensorEvent data) {
    }

    @Override
    public void onFingerPlacementStatusChange(boolean fingerPlaced) {
    }

    @Override
    public void onECGFingerPlaced(boolean status) {
    }

    @Override
    public void onSPO2FingerPlaced(boolean status) {
    }
}
