/*
 * Response event with no fields of its own; toString prints the inherited ones and getResponse
 * writes them as JSON through Gson.
 */
package com.evtarix.azync.events;

import com.google.gson.Gson;

public class NetworkErrorEvent extends AzResponseEvent
{
	@Override
	public String toString() {
		return "NetworkErrorEvent [responseCode=" + responseCode
				+ ", responseType=" + responseType + ", responseModel="
				+ responseModel + "]";
	}

	@Override
	public String getResponse() {
		
		Gson gson = new Gson();
		return gson.toJson(this);
	}
}
