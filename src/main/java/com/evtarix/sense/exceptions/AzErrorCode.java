/*
 * Enumerates the library's failure conditions, each with a fixed human-readable message that
 * AzException uses as its exception text when built from a code alone.
 */
package com.evtarix.sense.exceptions;

public enum AzErrorCode {
	
	BLE_NOT_SUPPORTED("Your device do not have BLE support"), 
	
	ALREADY_CONNECTED_DEVICE("A Device is already connected. Cannot connect to multiple device"),
	
	SENSOR_ON_OFF_NOT_SUPPORTED("Sensor on or off service characteristic not available"), 
	
	SENSOR_SERVICE_NOT_AVAILABLE("Sensor service not available"),
	
	MAX_REGISTRATION_NOTIFICATION_RECEIVED("Max Notification Reached, registration failed."),
	
	UNSUPPORTED_DEVICE("Unsupported Device"),
	
	AFTER_DISCONNECTED_OPERATION("Operation cannot be performed as the device got hung or is disconnected"),
	
	ALREADY_CONNECTION_PENDING_REQUEST("A connection request is already pending"),
	
	UPGRADE_PROCESS_IN_PROGRESS("Upgrade Process in progress. Please wait until it completes"),
	
	INCOMPATIBLE_IMAGE("Image is of incompatible type"),
	
	OAD_SERVICE_NOT_AVAILABLE("OAD Service not available"),
	
	BATTERY_TOO_LOW_TO_PERFORM_THIS_OPERATION("Battery too low to perform this operation"),
	
	BP_CALIBRATION_READINGS_TOO_LESS_OR_MORE("Too less/more items to call this method"),
	
	SENSOR_IN_BAD_STATE("Sensor is in Bad State"),
	
	/**
	 * AzException also assigns this code when it is built from a bare message string.
	 */
	UNEXPECTED_ERROR("Unexpected Error");
	
	/**
	 * Package-private so that AzException, in the same package, can read it directly; it is set
	 * once by the constructor and never changed here.
	 */
	String message; 
	
	AzErrorCode(String message) {
		this.message = message;
	}
	
}
