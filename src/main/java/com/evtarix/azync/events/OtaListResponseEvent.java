/*
 * Parses the firmware release list: each element of "ota" becomes an AzyncWelloOTA, returned as a
 * list in the server's order.
 */
package com.evtarix.azync.events;

import com.evtarix.azync.models.AzyncWelloOTA;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Firmware releases for a device family and model: {"results":{"ota":[...]}}.
 */
public class OtaListResponseEvent extends AzResponseEvent {

	@Expose
	@SerializedName("results")
	private Results results;

	public class Results {

		/**
		 * Null, not an empty list, when the body lacks the key.
		 */
		@Expose
		@SerializedName("ota")
		private List<AzyncWelloOTA> latestAzyncWelloOTA;

		public List<AzyncWelloOTA> getLatestAzyncWelloOTA() {
			return latestAzyncWelloOTA;
		}
	}

	public Results getResults() {
		return results;
	}
}
