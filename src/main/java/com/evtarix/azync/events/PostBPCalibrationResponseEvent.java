/*
 * Parses the reply to a calibration upload, of which only the new calibration's id is read.
 */
package com.evtarix.azync.events;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Answer to a BP calibration upload: {"results":{"calibration_data_id"}}.
 */
public class PostBPCalibrationResponseEvent extends AzResponseEvent {

	@Expose
	@SerializedName("results")
	private Results results;

	public class Results {

		/**
		 * Null when the server's results carry no id.
		 */
		@Expose
		@SerializedName("calibration_data_id")
		private String calibrationDataId;

		public String getCalibrationDataId() {
			return calibrationDataId;
		}
	}

	public Results getResults() {
		return results;
	}
}
