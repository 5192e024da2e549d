/*
 * Holds an upgrade lookup for a device family and model, with the authentication used to send it.
 * validate() checks authentication first and, only if it passes, requires both strings. It returns
 * an empty map on success.
 */
package com.evtarix.azync.models;

import java.util.Map;

public class AzyncGetUpgradeModel
{

	private String				requestTag		= getClass().getName();

	private String				deviceFamily;
	private String				model;

	private AzyncAuthentication	authentication;

	public String getRequestTag()
	{
		return requestTag;
	}

	public void setRequestTag(String requestTag)
	{
		this.requestTag = requestTag;
	}

	public AzyncAuthentication getAuthentication()
	{
		return authentication;
	}

	public void setAuthentication(AzyncAuthentication authentication)
	{
		this.authentication = authentication;
	}

	public String getModel()
	{
		return model;
	}

	public void setModel(String model)
	{
		this.model = model;
	}

	public String getDeviceFamily()
	{
		return deviceFamily;
	}

	public void setDeviceFamily(String deviceFamily)
	{
		this.deviceFamily = deviceFamily;
	}

	public Map<String, Object> validate()
	{
		Map<String, Object> errors = AzyncAuthentication.isAuthenticationNull(this.authentication);

		if (errors.size() == 0)
		{
			errors = this.authentication.validateAuthentication();
			if (errors.size() == 0)
			{
				// Each check runs on its own, so a request lacking both values reports
				// deviceFamily and model together.
				if (deviceFamily == null)
					errors.put("deviceFamily", "deviceFamily is required");
				if (model == null)
					errors.put("model", "model is required");
			}
		}
		return errors;
	}

}
