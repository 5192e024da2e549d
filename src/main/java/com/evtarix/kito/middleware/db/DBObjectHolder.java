/*
 * Keeps the current session's database objects in memory: authentication, credentials,
 * preferences, profile, device info, a user list and two calibration records. A single lazily
 * created instance is reached through getInstance. setDBHolder can swap that instance for another,
 * so any caller that fetches the instance after a swap sees the new object.
 */
package com.evtarix.kito.middleware.db;

import com.evtarix.azync.models.AzyncAuthentication;

import java.io.Serializable;
import java.util.List;

public class DBObjectHolder implements Serializable {
	/**
	 * Shared instance; it is null until the first getInstance call, and again after setDBHolder is
	 * given null.
	 */
	private static DBObjectHolder dbObject = null;
	private AzyncAuthentication azyncAuthentication = null;
	private UserCredentials userCredentials = null;
	private UserPreferences userPreferences = null;
	private UserProfile userProfile = null;
	private DeviceInfo deviceInfo = null;
	private List<Users> usersList = null;
	private BPCalibration bpCalibrationDefaultTrue = null;
	private BPCalibration bpCalibrationDefaultFalse = null;

	private DBObjectHolder() {
		super();
		reset();
	}

	/**
	 * Clears credentials, preferences, profile, authentication and both calibration slots, but
	 * leaves deviceInfo and usersList as they were.
	 */
	public void reset() {
		userCredentials = null;
		userPreferences = null;
		userProfile = null;
		bpCalibrationDefaultTrue = null;
		bpCalibrationDefaultFalse = null;
		azyncAuthentication = null;
	}

	public AzyncAuthentication getAzyncAuthentication() {
		return azyncAuthentication;
	}

	public void setAzyncAuthentication(AzyncAuthentication azyncAuthentication) {
		this.azyncAuthentication = azyncAuthentication;
	}

	public DeviceInfo getDeviceInfo() {
		return deviceInfo;
	}

	public void setDeviceInfo(DeviceInfo deviceInfo) {
		this.deviceInfo = deviceInfo;
	}

	public List<Users> getUsersList() {
		return usersList;
	}

	public void setUsersList(List<Users> usersList) {
		this.usersList = usersList;
	}

	/**
	 * Creates the holder on first use; later calls return that same object until setDBHolder
	 * replaces it.
	 */
	public static DBObjectHolder getInstance() {
		if (dbObject == null) {
			dbObject = new DBObjectHolder();
		}
		return dbObject;
	}

	public UserProfile getUserProfile() {
		return userProfile;
	}

	public void setUserProfile(UserProfile userProfile) {
		this.userProfile = userProfile;
	}

	public UserCredentials getUserCredentials() {
		return userCredentials;
	}

	public void setUserCredentials(UserCredentials userCredentials) {
		this.userCredentials = userCredentials;
	}

	public UserPreferences getUserPreferences() {
		return userPreferences;
	}

	public void setUserPreferences(UserPreferences userPreferences) {
		this.userPreferences = userPreferences;
	}

	public BPCalibration getBpCalibrationDefaultTrue() {
		return bpCalibrationDefaultTrue;
	}

	public void setBpCalibrationDefaultTrue(BPCalibration bpCalibrationDefaultTrue) {
		this.bpCalibrationDefaultTrue = bpCalibrationDefaultTrue;
	}

	public BPCalibration getBPCalibrationDefaultFalse() {
		return bpCalibrationDefaultFalse;
	}

	public void setBPCalibrationDefaultFalse(BPCalibration bpCalibrationDefaultFalse) {
		this.bpCalibrationDefaultFalse = bpCalibrationDefaultFalse;
	}

	/**
	 * Passing null makes the next getInstance build a new holder with every field empty.
	 */
	public static void setDBHolder(DBObjectHolder dbObjectHolder) {
		dbObject = dbObjectHolder;
	}

}
