package com.evtarix.sense.interfaces;

import com.evtarix.sense.BatterySensorEvent;
import com.evtarix.sense.ECGSensorEvent;
import com.evtarix.sense.PulseOxiSensorEvent;
import com.evtarix.sense.SpirometerSensorEvent;
import com.evtarix.sense.TestDeviceSensorEvent;
import com.evtarix.sense.ThermometerSensorEvent;
import com.evtarix.sense.constants.Sensor;

/**
 * Receives sensor readings and finger or battery status from a device. Blood pressure and heart
 * rate arrive as plain ints rather than event objects. The SpO2 and IR red callbacks share the
 * PulseOxiSensorEvent type, so a handler can tell them apart only by which callback fired.
 */
public interface ISenseDataListener {
	
	/**
	 * Triggered when the device reports a failed sensor health check
	 */
	void onSensorHealthCheckFail(Sensor sensor);
	
	
	/**
	 * Triggered when TestDevice sensor data is received
	 */
	void onTestDeviceDataReceived(TestDeviceSensorEvent data);
	
	/**
	 * Triggered when Temperature sensor data is received
	 */
	void onTemperatureReceived(ThermometerSensorEvent data);
	
	/**
	 * Triggered when blood pressure data is received 
	 */
	void onBloodPressureReceived(int systolic, int diastolic);
	
	/**
	 * Triggered when ECG sensor data is received
	 */
	void onECGReceived(ECGSensorEvent data);
	
	/**
	 * Triggered when SPO2 sensor data is received
	 */
	void onPulseOxiDataReceived(PulseOxiSensorEvent data);
	
	/**
	 * Triggered when IR sensor data is received
	 */
	void onIRRedDataReceived(PulseOxiSensorEvent data);

	
	/**
	 * Triggered when heart rate is received.
	 */
	void onHeartRateReceived(int hr);
	
	
	/**
	 * Triggered when Spirometer data is received.
	 */
	void onSpirometerReceived(SpirometerSensorEvent data);
	
	/**
	 * Triggered when there is change in Finger placement status of Azoi Sense Device.
	 */
	void onFingerPlacementStatusChange(boolean fingerPlaced);
	
	/**
	 * Tiggered when ECG Finger is placed or removed
	 */
	void onECGFingerPlaced(boolean status);
	
	/**
	 * Tiggered when SpO2 Finger is placed or removed
	 */
	void onSPO2FingerPlaced(boolean status);
	
	/**
	 * Tiggered when Battery status is received from the device
	 */
	void onBatteryStatusReceived(BatterySensorEvent battery );

}
