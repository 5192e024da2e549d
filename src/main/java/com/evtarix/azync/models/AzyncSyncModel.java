/*
 * Carries one sync reading with its timestamp and timezone: temperature, respiration rate, SpO2,
 * heart rate, device and external blood pressure, ECG samples, raw data text and a free-form
 * session map, each under its own JSON key. Two inner classes give the blood-pressure pairs their
 * sibp and dibp keys. validate checks only the authentication, so no reading is required.
 */
package com.evtarix.azync.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AzyncSyncModel {
	private String requestTag = this.getClass().getName();

	public String getRequestTag() {
		return this.requestTag;
	}

	public void setRequestTag(String requestTag) {
		this.requestTag = requestTag;
	}

	/**
	 * Boxed types such as Float and Integer let a reading that was not taken stay null, and Gson
	 * by default omits null fields from the JSON.
	 */
	@SerializedName("object_temp")
	@Expose
	Float objectTemperature;

	/**
	 * Kept as text and not parsed here; the timezone is held separately.
	 */
	@SerializedName("timestamp")
	@Expose
	String dateTimeWithTZ;

	@SerializedName("timezone")
	@Expose
	String timeZone;
	public String getTimeZone() {
		return timeZone;
	}

	public void setTimeZone(String timeZone) {
		this.timeZone = timeZone;
	}

	public Float getObjectTemperature() {
		return objectTemperature;
	}

	public void setObjectTemperature(Float objectTemperature) {
		this.objectTemperature = objectTemperature;
	}

	/**
	 * Boxed Boolean, so null stays distinct from false for readings not marked either way.
	 */
	@SerializedName("bp_calibration_reading")
	@Expose
	Boolean isBPCalibrationReading;

	public String getDateTimeWithTZ() {
		return dateTimeWithTZ;
	}

	public void setDateTimeWithTZ(String dateTimeWithTZ) {
		this.dateTimeWithTZ = dateTimeWithTZ;
	}

	@SerializedName("respiration_rate")
	@Expose
	Integer respirationRate;

	@SerializedName("spo2")
	@Expose
	Integer spo2;

	@SerializedName("heart_rate")
	@Expose
	Integer heartRate;

	@SerializedName("bp")
	@Expose
	BloodPressure bloodPressure;

	@SerializedName("external_bp")
	@Expose
	ExternalBloodPressure externalBloodPressure;

	public Integer getRespirationRate() {
		return respirationRate;
	}

	public Integer getSpo2() {
		return spo2;
	}

	public Integer getHeartRate() {
		return heartRate;
	}

	public List<Double> getEcgGraph() {
		return ecgGraph;
	}

	public String getRawData() {
		return rawData;
	}

	public Map<String, Object> getSessionData() {
		return sessionData;
	}

	/**
	 * Stored as given; no length or value range is enforced.
	 */
	@SerializedName("ecg_graph")
	@Expose
	List<Double> ecgGraph;

	public void setRespirationRate(Integer respirationRate) {
		this.respirationRate = respirationRate;
	}

	public void setSpo2(Integer spo2) {
		this.spo2 = spo2;
	}

	public void setHeartRate(Integer heartRate) {
		this.heartRate = heartRate;
	}

	public BloodPressure getBloodPressure() {
		return bloodPressure;
	}

	public void setBloodPressure(BloodPressure bloodPressure) {
		this.bloodPressure = bloodPressure;
	}

	public void setEcgGraph(List<Double> ecgGraph) {
		this.ecgGraph = ecgGraph;
	}

	public void setRawData(String rawData) {
		this.rawData = rawData;
	}

	public void setSessionData(Map<String, Object> sessionData) {
		this.sessionData = sessionData;
	}

	@SerializedName("raw_data")
	@Expose
	String rawData;

	/**
	 * Values are untyped, so Gson writes whatever nested maps, lists or numbers the caller put in.
	 */
	@SerializedName("session_data")
	@Expose
	Map<String, Object> sessionData;

	public Boolean getEcgFilter() {
		return ecgFilter;
	}

	public void setEcgFilter(Boolean ecgFilter) {
		this.ecgFilter = ecgFilter;
	}

	/**
	 * Defaults to true, so it is sent as true unless setEcgFilter changes it, even when no ECG
	 * data is set.
	 */
	@SerializedName("ecg_filter")
	@Expose
	Boolean ecgFilter = true;

	int id;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public ExternalBloodPressure getExternalBloodPressure() {
		return externalBloodPressure;
	}

	public void setExternalBloodPressure(
			ExternalBloodPressure externalBloodPressure) {
		this.externalBloodPressure = externalBloodPressure;
	}

	public Boolean getIsBPCalibrationReading() {
		return isBPCalibrationReading;
	}

	public void setIsBPCalibrationReading(Boolean isBPCalibrationReading) {
		this.isBPCalibrationReading = isBPCalibrationReading;
	}

	AzyncAuthentication authentication;

	public AzyncAuthentication getAuthentication() {
		return authentication;
	}

	public void setAuthentication(AzyncAuthentication authentication) {
		this.authentication = authentication;
	}

	/**
	 * Builds its own result. The size test keeps the token and user ID calls from running on a
	 * null authentication, and one combined entry covers any missing access token, refresh token
	 * or user ID.
	 */
	private Map<String, Object> validateAuthentication() {
		Map<String, Object> errors = new HashMap<String, Object>();
		if (this.authentication == null) {
			errors.put("authentication", "Authentication is required");
		}
		if (errors.size() == 0) {
			if (this.authentication.getAccessToken() == null
					|| this.authentication.getRefreshToken() == null
					|| this.authentication.getUserId() == null) {
				errors.put(
						"authentication",
						"Authentication instance is invalid (unique identifier, access token, refresh token is required)");
			}
		}

		return errors;
	}

	/**
	 * Returns the shared null check's result when authentication is missing, and otherwise
	 * AzyncAuthentication's own validation.
	 */
	public Map<String, Object> validate() {
		Map<String, Object> errors = AzyncAuthentication
				.isAuthenticationNull(this.authentication);
		if (errors.size() == 0) {
			errors = this.authentication.validateAuthentication();
		}
		return errors;
	}

	/**
	 * A non-static inner class, so code outside must create it through an instance, as sync.new
	 * ExternalBloodPressure(). It shares the sibp and dibp keys with BloodPressure and differs
	 * only in sitting under external_bp instead of bp.
	 */
	public class ExternalBloodPressure {
		@SerializedName("sibp")
		@Expose
		Integer systolicBloodPressure;

		@SerializedName("dibp")
		@Expose
		Integer diastolicBloodPressure;

		public Integer getSystolicBloodPressure() {
			return systolicBloodPressure;
		}

		public Integer getDiastolicBloodPressure() {
			return diastolicBloodPressure;
		}

		public void setSystolicBloodPressure(Integer systolicBloodPressure) {
			this.systolicBloodPressure = systolicBloodPressure;
		}

		public void setDiastolicBloodPressure(Integer diastolicBloodPressure) {
			this.diastolicBloodPressure = diastolicBloodPressure;
		}

		@Override
		public String toString() {
			return "ExternalBloodPressure [systolicBloodPressure="
					+ systolicBloodPressure + ", diastolicBloodPressure="
					+ diastolicBloodPressure + "]";
		}
	}

	/**
	 * Also non-static; it is built as sync.new BloodPressure() and sent under the bp key.
	 */
	public class BloodPressure {

		@SerializedName("sibp")
		@Expose
		Integer systolicBloodPressure;

		@SerializedName("dibp")
		@Expose
		Integer diastolicBloodPressure;

		public Integer getSystolicBloodPressure() {
			return systolicBloodPressure;
		}

		public Integer getDiastolicBloodPressure() {
			return diastolicBloodPressure;
		}

		public void setSystolicBloodPressure(Integer systolicBloodPressure) {
			this.systolicBloodPressure = systolicBloodPressure;
		}

		public void setDiastolicBloodPressure(Integer diastolicBloodPressure) {
			this.diastolicBloodPressure = diastolicBloodPressure;
		}

		@Override
		public String toString() {
			return "BloodPressure [systolicBloodPressure="
					+ systolicBloodPressure + ", diastolicBloodPressure="
					+ diastolicBloodPressure + "]";
		}
	}

	@Override
	public String toString() {
		String retval = "";
		// Nested pressures print through their own toString, and a null one prints as null.
		retval = "AzyncSyncModel [id=" + id + ", respirationRate="
				+ respirationRate + ", spo2=" + spo2 + ", heartRate="
				+ heartRate + ", bloodPressure=" + bloodPressure
				+ ", externalBloodPressure=" + externalBloodPressure
				+ ", ecgGraph=" + ecgGraph
				+ ", rawData=" + rawData + ", sessionData=" + sessionData
				+ ", dateTimeWithTZ=" + dateTimeWithTZ 
				+ ", objectTemperature=" + objectTemperature + "isBPCalibrationReading="+isBPCalibrationReading+ "]";
		return retval;
	}

}
