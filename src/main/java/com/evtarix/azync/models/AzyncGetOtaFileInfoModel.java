/*
 * Holds a request for information on one OTA file, identified by otaId, with the authentication
 * used to send it. validate() requires authentication to pass before otaId is checked and returns
 * an empty map on success.
 */
package com.evtarix.azync.models;

import java.util.Map;

public class AzyncGetOtaFileInfoModel
{

	private String				requestTag		= getClass().getName();

	private String				otaId;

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

	public String getOtaId()
	{
		return otaId;
	}

	public void setOtaId(String otaId)
	{
		this.otaId = otaId;
	}

	public Map<String, Object> validate()
	{
		Map<String, Object> errors = AzyncAuthentication.isAuthenticationNull(this.authentication);

		if (errors.size() == 0)
		{
			errors = this.authentication.validateAuthentication();
			if (errors.size() == 0)
			{
				if (otaId == null) errors.put("otaId", "otaId is required");
			}
		}
		return errors;
	}

	@Override
	public String toString()
	{
		// The text includes the authentication object's own toString output.
		return "AzyncGetOtaFileInfoModel{" +
				"authentication=" + authentication +
				", otaId='" + otaId + '\'' +
				'}';
	}

}
