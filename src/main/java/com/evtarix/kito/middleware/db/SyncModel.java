/*
 * Maps one measurement session in the sync table, owned by a user credentials row. A session holds
 * vital signs, an ECG graph, temperatures, internal and external blood pressure, raw and session
 * data, a time zone and several flags. Records sort by dateTime through compareTo, and validate
 * checks the two columns the table declares not-null.
 */
package com.evtarix.kito.middleware.db;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.Date;

@DatabaseTable(tableName = "sync")
public class SyncModel implements Comparable<SyncModel>, Serializable {

	static DecimalFormat temperatureDecimalFormat = null;

	@DatabaseField(generatedId = true)
	int id;

	/**
	 * Unique and indexed, so the database rejects a second row carrying the same syncID.
	 */
	@DatabaseField(index = true, unique = true)
	String syncID;

	/**
	 * The boxed types let a reading that was not taken stay null instead of defaulting to zero.
	 */
	@DatabaseField
	Integer respirationRate;

	@DatabaseField
	Integer spo2;

	@DatabaseField
	Integer heartRate;

	@DatabaseField
	String ecgGraph;

	/**
	 * Stored as epoch milliseconds. It is required by the column, by validate and by compareTo.
	 */
	@DatabaseField(canBeNull = false, dataType = DataType.DATE_LONG)
	Date dateTime;

	@DatabaseField
	Float objectTemperature;

	@DatabaseField
	Float ambientTemperature;

	@DatabaseField
	Integer systolicBloodPressure;

	@DatabaseField
	Integer diastolicBloodPressure;

	@DatabaseField
	Integer externalSystolicBloodPressure;

	@DatabaseField
	Integer externalDiastolicBloodPressure;

	/**
	 * A primitive, so a new object starts with false here unless setOffline is called.
	 */
	@DatabaseField(canBeNull = false)
	boolean offline;

	@DatabaseField(foreign = true, columnName = "userCredentials_id", canBeNull = false, index = true)
	UserCredentials userCredentials;

	@DatabaseField
	String sessionData;

	@DatabaseField
	String rawData;
	
	@DatabaseField
	String timeZone;

	/**
	 * These initial values apply to objects created in code. ORMLite overwrites them with the
	 * stored column values when it loads a row.
	 */
	@DatabaseField
	Boolean ecgFilter = true;

	@DatabaseField
	Boolean failSync = false;

	@DatabaseField
	Boolean isBPCalibrationReading = false;

	public String getSessionData() {
		return sessionData;
	}

	public void setSessionData(String sessionData) {
		this.sessionData = sessionData;
	}

	public String getRawData() {
		return rawData;
	}

	public void setRawData(String rawData) {
		this.rawData = rawData;
	}

	public String getSyncID() {
		return syncID;
	}

	public Integer getRespirationRate() {
		return respirationRate;
	}

	public Integer getSpo2() {
		return spo2;
	}

	public Integer getHeartRate() {
		return heartRate;
	}

	/**
	 * Unboxes failSync, so it throws NullPointerException if the field holds null.
	 */
	public boolean isFailSync() {
		return failSync;
	}

	/**
	 * Takes a primitive, so a value set through here is never null.
	 */
	public void setFailSync(boolean failSync) {
		this.failSync = failSync;
	}

	public Boolean getEcgFilter() {
		return ecgFilter;
	}

	public void setEcgFilter(Boolean ecgFilter) {
		this.ecgFilter = ecgFilter;
	}

	public Date getDateTime() {
		return dateTime;
	}

	public Float getObjectTemperature() {
		return objectTemperature;
	}

	public Float getAmbientTemperature() {
		return ambientTemperature;
	}

	public Integer getSystolicBloodPressure() {
		return systolicBloodPressure;
	}

	public Integer getDiastolicBloodPressure() {
		return diastolicBloodPressure;
	}

	public void setSyncID(String syncID) {
		this.syncID = syncID;
	}

	public void setRespirationRate(Integer integer) {
		this.respirationRate = integer;
	}

	public void setSpo2(Integer spo2) {
		this.spo2 = spo2;
	}

	public void setHeartRate(Integer heartRate) {
		this.heartRate = heartRate;
	}

	public int getId() {
		return id;
	}

	/**
	 * Public here, unlike the protected id setters in UserCareTaker and UserPreferences. Changing
	 * the id changes which row an ORMLite update or delete targets.
	 */
	public void setId(int id) {
		this.id = id;
	}

	public String getEcgGraph() {
		return ecgGraph;
	}

	public void setEcgGraph(String ecgGraph) {
		this.ecgGraph = ecgGraph;
	}

	public boolean isOffline() {
		return offline;
	}

	public void setOffline(boolean offline) {
		this.offline = offline;
	}

	public UserCredentials getUserCredentials() {
		return userCredentials;
	}

	public void setUserCredentials(UserCredentials userCredentials) {
		this.userCredentials = userCredentials;
	}

	public void setDateTime(Date gmtDate) {
		this.dateTime = gmtDate;
	}

	public void setObjectTemperature(Float objectTemperature) {
		this.objectTemperature = objectTemperature;
	}

	public void setAmbientTemperature(Float ambientTemperature) {
		this.ambientTemperature = ambientTemperature;
	}

	public void setSystolicBloodPressure(Integer systolicBloodPressure) {
		this.systolicBloodPressure = systolicBloodPressure;
	}

	public void setDiastolicBloodPressure(Integer diastolicBloodPressure) {
		this.diastolicBloodPressure = diastolicBloodPressure;
	}

	public Integer getExternalSystolicBloodPressure() {
		return externalSystolicBloodPressure;
	}

	public void setExternalSystolicBloodPressure(Integer externalSystolicBloodPressure) {
		this.externalSystolicBloodPressure = externalSystolicBloodPressure;
	}

	public Integer getExternalDiastolicBloodPressure() {
		return externalDiastolicBloodPressure;
	}

	public void setExternalDiastolicBloodPressure(Integer externalDiastolicBloodPressure) {
		this.externalDiastolicBloodPressure = externalDiastolicBloodPressure;
	}

	public String getTimeZone() {
		return timeZone;
	}

	public void setTimeZone(String timeZone) {
		this.timeZone = timeZone;
	}
	
	public Boolean getIsBPCalibrationReading() {
		return isBPCalibrationReading;
	}

	public void setIsBPCalibrationReading(Boolean isBPCalibrationReading) {
		this.isBPCalibrationReading = isBPCalibrationReading;
	}

	/**
	 * Only dateTime and userCredentials are checked; every measurement field may be null and still
	 * pass.
	 */
	public boolean validate() {
		if (getDateTime() == null || getUserCredentials() == null)
			return false;
		return true;
	}

	/**
	 * Leaves out sessionData, rawData, timeZone, ecgFilter, failSync and userCredentials.
	 */
	@Override
	public String toString() {
		return "SyncModel [id=" + id + ", syncID=" + syncID + ", respirationRate=" + respirationRate + ", spo2=" + spo2
				+ ", heartRate=" + heartRate + ", ecgGraph=" + ecgGraph + ", dateTime=" + dateTime
				+ ", objectTemperature=" + objectTemperature + ", ambientTemperature=" + ambientTemperature
				+ ", systolicBloodPressure=" + systolicBloodPressure + ", diastolicBloodPressure="
				+ diastolicBloodPressure + ", externalSystolicBloodPressure=" + externalSystolicBloodPressure
				+ ", externalDiastolicBloodPressure=" + externalDiastolicBloodPressure + ", offline=" + offline
				+ ", isBPCalibrationReading=" + isBPCalibrationReading + "]";
	}

	/**
	 * Orders ascending by dateTime, so a negative result means this record is earlier. A null
	 * dateTime on either side throws NullPointerException; any record that passes validate has
	 * one.
	 */
	public int compareTo(SyncModel sync) {
		return getDateTime().compareTo(sync.getDateTime());
	}
}
