/*
 * Maps the latest BP calibration answer onto nested objects: Gson fills the event's Results from
 * "results" and each Results field from the key named in its @SerializedName. Every getter returns
 * the parsed value as it is, with no copying or conversion.
 */
package com.evtarix.azync.events;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The user's latest BP calibration:
 * {"results":{"calibration_data_id","timestamp","sync_ids","sibp","dibp"}}.
 */
public class GetBPCalibrationResponseEvent extends AzResponseEvent {

	/**
	 * Null when the body has no "results" object; any key missing inside it leaves that field null
	 * too, lists included, so check before reading.
	 */
	@Expose
	@SerializedName("results")
	private Results results;

	public class Results {

		@Expose
		@SerializedName("calibration_data_id")
		private String calibrationDataId;

		@Expose
		@SerializedName("timestamp")
		private String timestamp;

		@Expose
		@SerializedName("sync_ids")
		private List<String> syncIds;

		@Expose
		@SerializedName("sibp")
		private List<Double> sibp;

		@Expose
		@SerializedName("dibp")
		private List<Double> dibp;

		public String getCalibrationDataId() {
			return calibrationDataId;
		}

		public String getTimestamp() {
			return timestamp;
		}

		public List<String> getSyncIds() {
			return syncIds;
		}

		public List<Double> getSibp() {
			return sibp;
		}

		public List<Double> getDibp() {
			return dibp;
		}
	}

	public Results getResults() {
		return results;
	}
}
