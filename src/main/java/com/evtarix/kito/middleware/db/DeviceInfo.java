/*
 * Maps a row of the device table holding firmware version, address, serial and service mode, and
 * derives a device type and variant from the serial. Setting the serial triggers the derivation.
 * The derived type is kept only in memory, because deviceType carries no DatabaseField.
 */
package com.evtarix.kito.middleware.db;

import com.evtarix.sense.constants.DeviceType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "device")
public class DeviceInfo implements Serializable {
	@DatabaseField(generatedId = true)
	int id;

	@DatabaseField
	String firmwareVersion;

	@DatabaseField
	String deviceAddress;

	@DatabaseField
	String deviceSerial;

	@DatabaseField
	boolean serviceMode;

	private DeviceType deviceType = null;

	/**
	 * Only the position of "CC" is used from this template; that index is 6, so the class code is
	 * the seventh and eighth characters of the serial.
	 */
	private static final String SERIAL_NUMBER_FORMAT = "YYWWLLCCUUUUK";

	public boolean isServiceMode() {
		return serviceMode;
	}

	public void setServiceMode(boolean serviceMode) {
		this.serviceMode = serviceMode;
	}

	public String getDeviceAddress() {
		return deviceAddress;
	}

	public void setDeviceAddress(String deviceAddress) {
		this.deviceAddress = deviceAddress;
	}

	public String getFirmwareVersion() {
		// Removes every NUL character before returning; a null field stays null.
		return firmwareVersion == null ? null : firmwareVersion.replace("\0", "");
	}

	public void setFirmwareVersion(String firmwareVersion) {
		this.firmwareVersion = firmwareVersion;
	}

	public String getDeviceSerial() {
		return deviceSerial == null ? null : deviceSerial.replace("\0", "");
	}

	public void setDeviceSerial(String deviceSerial) {
		this.deviceSerial = deviceSerial;
		setDeviceTypeAndVariant();
	}

	public int getId() {
		return id;
	}

	public boolean validate() {
		if (getDeviceSerial() == null || getFirmwareVersion() == null)
			return false;
		return true;
	}

	/**
	 * Reads the raw field, so NUL characters are not stripped before indexing. Only the eighth
	 * character (index 7) picks the result. 'M' there gives KITO_PLUS with variant MMX, 'T' gives
	 * WELLO with IPHONE, 'Z' gives KITO_PLUS with AZOI, and anything else gives UNKNOWN for both.
	 * A serial shorter than eight characters throws StringIndexOutOfBoundsException. A null serial
	 * leaves the type UNKNOWN and sets no variant.
	 */
	public void setDeviceTypeAndVariant() {
		deviceType = DeviceType.UNKNOWN;
		if (deviceSerial != null) {
			char[] classCode;
			DeviceType.Variants variant;
			int startIndexForDeviceType = 0;
			startIndexForDeviceType = SERIAL_NUMBER_FORMAT.indexOf("CC");
			classCode = new char[2];
			classCode[0] = deviceSerial.charAt(startIndexForDeviceType);
			classCode[1] = deviceSerial.charAt(startIndexForDeviceType + 1);
			variant = DeviceType.Variants.IPHONE;
			switch (classCode[1]) {
			case 'M':
				deviceType = DeviceType.KITO_PLUS;
				variant = DeviceType.Variants.MMX;
				break;
			case 'T':
				deviceType = DeviceType.WELLO;
				variant = DeviceType.Variants.IPHONE;
				break;
			case 'Z':
				deviceType = DeviceType.KITO_PLUS;
				variant = DeviceType.Variants.AZOI;
				break;
			default:
				deviceType = DeviceType.UNKNOWN;
				variant = DeviceType.Variants.UNKNOWN;
				break;
			}
			deviceType.setVariant(variant);
		}
	}

	/**
	 * Null until setDeviceTypeAndVariant has run at least once.
	 */
	public DeviceType getDeviceType() {
		return deviceType;
	}

	@Override
	public String toString() {
		return "DeviceInfo [firmwareVersion=" + firmwareVersion + ", deviceSerial=" + deviceSerial + "]";
	}

}
