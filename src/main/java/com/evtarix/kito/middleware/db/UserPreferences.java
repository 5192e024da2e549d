/*
 * Maps the per-user settings row in user_preferences: feature switches, a reminder schedule, a
 * Fitbit user name, a temperature unit and an offline flag. The userCredential column is unique,
 * so each credentials row has at most one preferences row. validate ties the reminder switch to
 * its schedule fields and requires the owning credentials.
 */
package com.evtarix.kito.middleware.db;

import android.util.Log;

import com.evtarix.kito.middleware.constants.Days;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

@DatabaseTable(tableName = "user_preferences")
public class UserPreferences implements Serializable {

	@DatabaseField(generatedId = true)
	int id;

	/**
	 * Booleans are stored as 0 or 1, with column defaults matching the field initializers;
	 * ecgFilter is the only switch that starts on.
	 */
	@DatabaseField(dataType = DataType.BOOLEAN, defaultValue = "0")
	boolean careTaker = false;

	@DatabaseField(dataType = DataType.BOOLEAN, defaultValue = "0")
	boolean reminder = false;

	@DatabaseField(dataType = DataType.BOOLEAN, defaultValue = "0")
	boolean securityLock = false;

	@DatabaseField(dataType = DataType.BOOLEAN, defaultValue = "0")
	boolean fitBit = false;

	@DatabaseField(dataType = DataType.BOOLEAN, defaultValue = "1")
	boolean ecgFilter = true;

	@DatabaseField(dataType = DataType.BOOLEAN, defaultValue = "0")
	boolean repeatMode = false;

	/**
	 * Serialized as a single blob, so the whole list is written on each update. The Days type must
	 * stay serialization-compatible for stored rows to read back.
	 */
	@DatabaseField(dataType = DataType.SERIALIZABLE)
	ArrayList<Days> reminderDays;

	/**
	 * Stored as HH:mm text with column default 00:00. Only hour and minute survive a round trip,
	 * so a Date of 07:30:45 on any day reads back as 07:30 with its date, seconds and milliseconds
	 * dropped.
	 */
	@DatabaseField(dataType = DataType.DATE_STRING, format = "HH:mm", defaultValue = "00:00")
	Date reminderTime;

	/**
	 * Unique and indexed, so inserting a second preferences row for the same credentials fails at
	 * the database.
	 */
	@DatabaseField(foreign = true, columnName = "userCredentials_id", canBeNull = false, unique = true, index = true)
	UserCredentials userCredential;

	@DatabaseField
	String fitBitUserName;

	@DatabaseField(canBeNull = false, defaultValue = "1")
	boolean offline = true;

	@DatabaseField
	String temperatureUnit;

	public int getId() {
		return id;
	}

	protected void setId(int id) {
		this.id = id;
	}

	public String getFitBitUserName() {
		return fitBitUserName;
	}

	public void setFitBitUserName(String fitBitUserName) {
		this.fitBitUserName = fitBitUserName;
	}

	public boolean isCareTaker() {
		return careTaker;
	}

	public void setCareTaker(boolean careTaker) {
		this.careTaker = careTaker;
	}

	public boolean isReminder() {
		return reminder;
	}

	public void setReminder(boolean reminder) {
		this.reminder = reminder;
	}

	public boolean isSecurityLock() {
		return securityLock;
	}

	public void setSecurityLock(boolean securityLock) {
		this.securityLock = securityLock;
	}

	public boolean isFitBit() {
		return fitBit;
	}

	public void setFitBit(boolean fitBit) {
		this.fitBit = fitBit;
	}

	public boolean isECGFilterOn() {
		return ecgFilter;
	}

	public void setECGFilter(boolean ecgFilter) {
		this.ecgFilter = ecgFilter;
	}

	public ArrayList<Days> getReminderDays() {
		return reminderDays;
	}

	public void setReminderDays(ArrayList<Days> reminderDays) {
		this.reminderDays = reminderDays;
	}

	public Date getReminderTime() {
		return reminderTime;
	}

	public void setReminderTime(Date reminderTime) {
		this.reminderTime = reminderTime;
	}

	public UserCredentials getUserCredential() {
		return userCredential;
	}

	public void setUserCredential(UserCredentials userCredential) {
		this.userCredential = userCredential;
	}

	public String getTemperatureUnit() {
		return temperatureUnit;
	}

	public void setTemperatureUnit(String temperatureUnit) {
		this.temperatureUnit = temperatureUnit;
	}

	/**
	 * Protected, so only this package and subclasses can read or change the offline flag.
	 */
	protected boolean isOffline() {
		return offline;
	}

	protected void setOffline(boolean offline) {
		this.offline = offline;
	}

	public boolean isRepeatMode() {
		return repeatMode;
	}

	public void setRepeatMode(boolean repeatMode) {
		this.repeatMode = repeatMode;
	}

	/**
	 * When reminder is on, reminderTime and reminderDays must both be non-null, though an empty
	 * days list passes; when reminder is off, neither is checked. For example, reminder on with
	 * null reminderDays returns false before the credential check is reached. A null
	 * userCredential fails in either case. Each check that runs writes an info log under the tag
	 * UserPreferences.
	 */
	public boolean validate() {
		if (isReminder()) {
			Log.i("UserPreferences", "reminder is on");
			if (reminderTime == null || reminderDays == null) {
				return false;
			}
		}
		if (userCredential == null) {
			Log.i("UserPreferences", "userCredential is null");
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		return "UserPreferences [id=" + id + ", careTaker=" + careTaker + ", reminder=" + reminder + ", securityLock="
				+ securityLock + ", fitBit=" + fitBit + ", reminderDays=" + reminderDays + ", reminderTime="
				+ reminderTime + ", repeatMode=" + repeatMode + ", userCredential=" + userCredential + ", offline="
				+ offline + ", temperatureUnit=" + temperatureUnit + "]";
	}

}
