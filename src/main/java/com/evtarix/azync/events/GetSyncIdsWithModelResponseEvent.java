/*
 * Gson model for a list of synced vital-sign readings: JSON results.sync is an array, and each
 * element is bound to an AzyncSyncModelResponse with a nested BloodPressure. Which fields arrive
 * depends on the filter query of the request. Every measurement uses a boxed type, so a key the
 * server omits reads back as null rather than 0. getResponse turns the whole event back into JSON.
 */
package com.evtarix.azync.events;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

@SuppressWarnings("unused")
public class GetSyncIdsWithModelResponseEvent extends AzResponseEvent {

	@Expose
	@SerializedName("results")
	private Results results;

	public class Results {

		/**
		 * Null when the reply has no sync key, and an empty list for an empty array.
		 */
		@Expose
		@SerializedName("sync")
		private List<AzyncSyncModelResponse> syncIdList;

		public List<AzyncSyncModelResponse> getSyncIdList() {
			return syncIdList;
		}

		public void setSyncIdList(List<AzyncSyncModelResponse> syncIdList) {
			this.syncIdList = syncIdList;
		}

		@Override
		public String toString() {
			return "Results [syncIdList=" + syncIdList + "]";
		}
	}

	public class AzyncSyncModelResponse {

		@Expose
		@SerializedName("sync_id")
		String syncId;

		/**
		 * Kept as the raw timestamp text; nothing here parses it, so any timezone offset in it is
		 * preserved as sent.
		 */
		@Expose
		@SerializedName("timestamp")
		String dateTimeWithTZ;

		@Expose
		@SerializedName("spo2")
		Integer spo2;

		/**
		 * Read as Float, so a JSON number such as 36.6 keeps its fraction, while spo2, heart_rate
		 * and respiration_rate are Integer.
		 */
		@Expose
		@SerializedName("object_temp")
		Float objectTemperature;

		@Expose
		@SerializedName("heart_rate")
		Integer heartRate;

		@Expose
		@SerializedName("respiration_rate")
		Integer respirationRate;

		@Expose
		@SerializedName("bp")
		BloodPressure bloodPressure;

		/**
		 * Boolean flags, like ecg_filter here and bp_calibration_reading below, have three states:
		 * true, false, or null when the key is missing.
		 */
		@Expose
		@SerializedName("ecg_filter")
		Boolean ecgFilter;

		@Expose
		@SerializedName("ecg_graph")
		List<Double> ecgGraph;

		@Expose
		@SerializedName("bp_calibration_reading")
		Boolean isBPCalibrationReading;
		
		@Expose
		@SerializedName("raw_data")
		String rawData;
		
		/**
		 * Gson fills an untyped map with its own nested maps and lists, and numbers come back as
		 * Double, so {"count": 3} yields 3.0.
		 */
		@Expose
		@SerializedName("session_data")
		Map<String, Object> sessionData;
		
		public Boolean getEcgFilter() {
			return ecgFilter;
		}

		public void setEcgFilter(Boolean ecgFilter) {
			this.ecgFilter = ecgFilter;
		}

		public Float getObjectTemperature() {
			return objectTemperature;
		}

		public void setObjectTemperature(Float objectTemperature) {
			this.objectTemperature = objectTemperature;
		}

		public String getDateTimeWithTZ() {
			return dateTimeWithTZ;
		}

		public void setDateTimeWithTZ(String dateTimeWithTZ) {
			this.dateTimeWithTZ = dateTimeWithTZ;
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

		public List<Double> getEcgGraph() {
			return ecgGraph;
		}

		public String getRawData() {
			return rawData;
		}

		public Map<String, Object> getSessionData() {
			return sessionData;
		}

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

		public String getSyncId() {
			return syncId;
		}

		public void setSyncId(String syncId) {
			this.syncId = syncId;
		}

		public Boolean getIsBPCalibrationReading() {
			return isBPCalibrationReading;
		}

		public void setIsBPCalibrationReading(Boolean isBPCalibrationReading) {
			this.isBPCalibrationReading = isBPCalibrationReading;
		}

		/**
		 * Maps the bp object: sibp goes to the systolic value and dibp to the diastolic value, and
		 * both are null if absent.
		 */
		public class BloodPressure {

			@Expose
			@SerializedName("sibp")
			Integer systolicBloodPressure;

			@Expose
			@SerializedName("dibp")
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
	}

	public Results getResults() {
		return results;
	}

	public void setResults(Results results) {
		this.results = results;
	}

	@Override
	public String toString() {
		return "GetSyncIdsResponseEvent [results=" + results + "]";
	}

	@Override
	public String getResponse() {
		Gson gson = new Gson();
		return gson.toJson(this);
	}
}
