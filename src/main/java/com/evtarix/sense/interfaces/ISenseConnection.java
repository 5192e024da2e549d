package com.evtarix.sense.interfaces;

import com.evtarix.sense.Device;
import com.evtarix.sense.constants.Bluetooth_State;

/**
 * Callbacks for a device's connection state changes and for the devices found by a scan.
 */
public interface ISenseConnection {
		
	/**
	 * Triggered when there is a connection or disconnection to the device.
	 * @param connectedState state of connection.
	 */
	void onConnectionStatusChange(Bluetooth_State connectedState);
	
	/**
	 * Trigged when a a discovered device is found using scan method
	 * @param device device object found
	 */
	void onDeviceDiscovered(Device device);
	
	/**
	 * Triggered when scanning is finished.
	 */
	void onScanningFinished();

}
