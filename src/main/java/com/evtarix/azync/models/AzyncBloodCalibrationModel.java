/*
 * Holds a blood pressure calibration request: a timestamp plus lists of sync identifiers and sibp
 * and dibp readings, along with the caller's authentication. The Gson annotations name the JSON
 * keys for the exposed fields. The authentication and request tag carry no @Expose, so they stay
 * out of the JSON whenever Gson is built to skip unexposed fields. validate() returns an empty map
 * when the request is acceptable; otherwise it returns a map from field key to message.
 */
package com.evtarix.azync.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AzyncBloodCalibrationModel
{

	/**
	 * Defaults to the runtime class name, so each instance is tagged with its own class unless
	 * setRequestTag replaces it.
	 */
	private String requestTag								= getClass().getName();

	@Expose
	@SerializedName("timestamp")
	private String								timestamp;

	@Expose
	@SerializedName("sync_ids")
	private List<String>						syncIds;

	@Expose
	@SerializedName("sibp")
	private List<Double>						sibp;

	@Expose
	@SerializedName("dibp")
	private List<Double>						dibp;

	private AzyncAuthentication	authentication;

	public String getRequestTag()
	{
		return requestTag;
	}

	public void setRequestTag(String requestTag)
	{
		this.requestTag = requestTag;
	}

	public String getTimestamp()
	{
		return timestamp;
	}

	public void setTimestamp(String timestamp)
	{
		this.timestamp = timestamp;
	}

	public List<String> getSyncIds()
	{
		return syncIds;
	}

	public void setSyncIds(List<String> syncIds)
	{
		this.syncIds = syncIds;
	}

	public List<Double> getSibp()
	{
		return sibp;
	}

	public void setSibp(List<Double> sibp)
	{
		this.sibp = sibp;
	}

	public List<Double> getDibp()
	{
		return dibp;
	}

	public void setDibp(List<Double> dibp)
	{
		this.dibp = dibp;
	}

	@Override
	public String toString()
	{
		return "AzyncBloodCalibrationModel [syncIds=" + syncIds + ", sibp=" + sibp + ", dibp=" + dibp + "]";
	}

	public AzyncAuthentication getAuthentication()
	{
		return authentication;
	}

	public void setAuthentication(AzyncAuthentication authentication)
	{
		this.authentication = authentication;
	}

	private Map<String, Object> validateAuthentication()
	{
		Map<String, Object> errors = new HashMap<String, Object>();

		if (authentication == null) errors.put("authentication", "Authentication is required");

		if (errors.size() == 0
				&& (authentication.getAccessToken() == null || authentication.getRefreshToken() == null
						|| authentication.getUserId() == null))
			errors.put("authentication", "Authentication instance is invalid (unique identifier, access token, refresh token is required)");

		return errors;
	}

	public Map<String, Object> validate()
	{
		// Checks run in stages: authentication presence, then authentication contents, then the
		// fields. Each stage runs only when the one before it left no errors, so the map holds
		// only the errors of the first failing stage.
		Map<String, Object> errors = AzyncAuthentication.isAuthenticationNull(this.authentication);

		if (errors.size() == 0)
		{
			errors = this.authentication.validateAuthentication();

			if (errors.size() == 0)
			{
				// All three null checks run, so several missing lists are reported together.
				if (getSyncIds() == null)
					errors.put("syncIds", "syncIds is required");
				if (getSibp() == null)
					errors.put("sibp", "sibp is required");
				if (getDibp() == null)
					errors.put("dibp", "dibp is required");

				if (errors.size() == 0)
				{
					// Sizes are read only after every list is known to be non-null, so size() is
					// never called on null; a list with no elements gets its own empty message.
					if (getSyncIds().size() == 0)
						errors.put("syncIds", "syncIds is empty");
					if (getSibp().size() == 0)
						errors.put("sibp", "sibp is empty");
					if (getDibp().size() == 0)
						errors.put("dibp", "dibp is empty");
				}
			}
		}
		return errors;
	}

}
