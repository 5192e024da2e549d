/*
 * Maps one row of the bpcalibration table through ORMLite annotations, tying a serialized blood
 * pressure calibration constant to a required user credentials row, with a default flag and an
 * offline flag. validate is the only logic. It rejects a record with no user or no constant, and
 * one whose calibration list holds more than four entries.
 */
package com.evtarix.kito.middleware.db;

import android.util.Log;

import com.evtarix.sense.BloodPressureCalibrationConstant;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "bpcalibration")
public class BPCalibration implements Serializable {

	@DatabaseField(generatedId = true)
	int id;

	/**
	 * Stored as a serialized blob, so the constant's class must stay serialization-compatible for
	 * existing rows to load.
	 */
	@DatabaseField(dataType = DataType.SERIALIZABLE)
	BloodPressureCalibrationConstant bloodPressureCalibrationConstant;

	/**
	 * Foreign key column userCredentials_id; ORMLite stores the referenced row's id here, not the
	 * credentials' own fields.
	 */
	@DatabaseField(canBeNull = false, foreign = true, columnName = "userCredentials_id", index = true)
	UserCredentials userCredential;

	@DatabaseField(defaultValue = "false")
	boolean isDefault;

	@DatabaseField(canBeNull = false)
	boolean offline;

	public int getId() {
		return id;
	}

	public BloodPressureCalibrationConstant getBloodPressureCalibrationConstant() {
		return bloodPressureCalibrationConstant;
	}

	public void setBloodPressureCalibrationConstant(BloodPressureCalibrationConstant bloodPressureCalibrationConstant) {
		this.bloodPressureCalibrationConstant = bloodPressureCalibrationConstant;
	}

	public UserCredentials getUserCredential() {
		return userCredential;
	}

	public void setUserCredential(UserCredentials userCredentials) {
		this.userCredential = userCredentials;
	}

	/**
	 * A null calibration list is accepted. A list of 5 entries fails the size check, while a list
	 * of 4 passes. Each call with a non-null list writes the list size to the error log under the
	 * tag AZYNC_DAO.
	 */
	public boolean validate() {
		if (getUserCredential() == null || getBloodPressureCalibrationConstant() == null)
			return false;
		if (getBloodPressureCalibrationConstant().getCalibrationList() != null) {
			Log.e("AZYNC_DAO", "size calibration list = " + getBloodPressureCalibrationConstant().getCalibrationList().size());
			if (getBloodPressureCalibrationConstant().getCalibrationList().size() > 4) {
				return false;
			}
		}
		return true;
	}

	public boolean isOffline() {
		return offline;
	}

	public void setOffline(boolean offline) {
		this.offline = offline;
	}

	public boolean isDefault() {
		return isDefault;
	}

	public void setDefault(boolean isDefault) {
		this.isDefault = isDefault;
	}

	@Override
	public String toString() {
		return "BPCalibration [id=" + id + ", bloodPressureCalibrationConstant=" + bloodPressureCalibrationConstant
				+ ", userCredentials=" + userCredential + ", isDefault=" + isDefault + "]";
	}
}
