package com.evtarix.sense;

/**
 * Identity of the device of the current session, filled from the device-information reads and
 * cleared when a new session starts.
 */
public class SessionLogs {

	private static SessionLogs sessionLogs = null;

	private String firmwareVersion, deviceSerialNumber, deviceName;

	public static SessionLogs getInstance() {
		if (sessionLogs == null) {
			sessionLogs = new SessionLogs();
		}
		return sessionLogs;
	}

	public void clearLogs() {
		firmwareVersion = null;
		deviceSerialNumber = null;
		deviceName = null;
	}

	public String getFirmwareVersion() {
		return firmwareVersion;
	}

	public void setFirmwareVersion(String firmwareVersion) {
		this.firmwareVersion = firmwareVersion;
	}

	public String getDeviceSerialNumber() {
		return deviceSerialNumber;
	}

	public void setDeviceSerialNumber(String deviceSerialNumber) {
		this.deviceSerialNumber = deviceSerialNumber;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}
}
