package com.evtarix.kito.connection;

import com.evtarix.kito.battery.BatteryData;
import com.evtarix.kito.utils.Constant;
import com.evtarix.sense.BatterySensorEvent;
import com.evtarix.sense.ECGSensorEvent;
import com.evtarix.sense.PulseOxiSensorEvent;
import com.evtarix.sense.SpirometerSensorEvent;
import com.evtarix.sense.TestDeviceSensorEvent;
import com.evtarix.sense.ThermometerSensorEvent;
import com.evtarix.sense.constants.Bluetooth_State;
import com.evtarix.sense.constants.Sensor;

/**
 * The Interface IDeviceConnection for listeners.
 */
public interface IDeviceConnection {

    /**
     * On device connection failure.
     *
     * @param title   the title
     * @param message the message
     * @param status  the bluetooth state
     */
    void onDeviceConnectionFailure(String title, String message, Bluetooth_State status);

    /**
     * On successful device connection.
     *
     * @param batteryData the battery data
     */
    void onSuccessfulDeviceConnection(BatteryData batteryData);

    /**
     * A combined placement flag. The ECG and SpO2 callbacks below report placement for each sensor
     * separately.
     */
    void onFingerPlacementStatusChange(boolean deviceStatus);

    /**
     * ECG finger placement has its own flag, independent of the SpO2 one.
     */
    void onECGFingerPlaced(boolean isFingerPlaced);

    void onSPO2FingerPlaced(boolean isFingerPlaced);

    void onPulseOxiDataReceived(PulseOxiSensorEvent plusOxiSensorEvent);

    /**
     * Heart rate arrives as a bare int, separate from the pulse-oximeter event object.
     */
    void onHeartRateReceived(int heartRate);

    /**
     * Both pressures arrive in one call, so a reading is never split across callbacks.
     */
    void onBloodPressureReceived(int systolicPressure, int diastolicPressure);

    /**
     * Temperature, ECG and spirometer readings each arrive as the whole sensor event object.
     */
    void onTemperatureReceived(ThermometerSensorEvent thermometerSensorEvent);

    void onECGReceived(ECGSensorEvent ecgSensorEvent);

    void onSpirometerReceived(SpirometerSensorEvent spirometerSensorEvent);

    /**
     * On battery status received.
     *
     * @param batterySensorEvent the battery sensor event
     */
    void onBatteryStatusReceived(BatterySensorEvent batterySensorEvent);

    /**
     * On test device data received.
     *
     * @param testDeviceSensorEvent the test device sensor event
     */
    void onTestDeviceDataReceived(TestDeviceSensorEvent testDeviceSensorEvent);

    /**
     * On Device Found.
     *
     * @param isDeviceFound boolean
     * @param status        device scanning status
     * @param title         the title
     */
    void onDeviceFound(boolean isDeviceFound, Constant.DEVICE_SCANNING_STATUS status, String title);

    /**
     * call once device sanity check checking is complete
     *
     * @param sensor Sensor_Constant sensor is not functioning properly
     */
    void onSensorHealthCheckFail(Sensor sensor);


    /**
     * Every implementer must provide this login-result callback, including screens that only
     * handle device events.
     */
    void onFitBitLoginStatus(boolean isSuccess);

}
