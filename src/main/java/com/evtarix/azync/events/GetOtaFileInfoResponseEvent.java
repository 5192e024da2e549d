/*
 * Gson model for firmware update metadata: JSON results.ota carries firmware_file and
 * firmware_file_link, bound into Results and then OtaFileInfo and read through
 * getResults().getOtaFileInfo().
 */
package com.evtarix.azync.events;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class GetOtaFileInfoResponseEvent extends AzResponseEvent {

	@Expose
	@SerializedName("results")
	private Results results;

	/**
	 * There is no setter for results, so only Gson's reflective binding fills it; a reply without
	 * a results key leaves it null.
	 */
	public Results getResults() {
		return results;
	}

	@Override
	public String toString() {
		return "GetOtaFileInfoResponseEvent{" +
				"results=" + results +
				'}';
	}

	public class Results {

		@Expose
		@SerializedName("ota")
		private OtaFileInfo otaFileInfo;

		public OtaFileInfo getOtaFileInfo() {
			return otaFileInfo;
		}

		public void setOtaFileInfo(OtaFileInfo otaFileInfo) {
			this.otaFileInfo = otaFileInfo;
		}

		@Override
		public String toString() {
			return "Results{" +
					"otaFileInfo=" + otaFileInfo +
					'}';
		}
	}

	public class OtaFileInfo {
		
		/**
		 * Both strings stay null when their keys are absent; toString then shows them as 'null'
		 * inside the quotes.
		 */
		@Expose
		@SerializedName("firmware_file")
		String firmwareFile;

		@Expose
		@SerializedName("firmware_file_link")
		String firmwareFileLink;

		public String getFirmwareFile() {
			return firmwareFile;
		}

		public void setFirmwareFile(String firmwareFile) {
			this.firmwareFile = firmwareFile;
		}

		public String getFirmwareFileLink() {
			return firmwareFileLink;
		}

		public void setFirmwareFileLink(String firmwareFileLink) {
			this.firmwareFileLink = firmwareFileLink;
		}

		@Override
		public String toString() {
			return "OtaFileInfo{" +
					"firmwareFile='" + firmwareFile + '\'' +
					", firmwareFileLink='" + firmwareFileLink + '\'' +
					'}';
		}
	}
}
