/*
 * Holds a request for step data on one date together with its authentication; neither field
 * carries Gson annotations. validate() returns an empty map when authentication passes and a date
 * is set.
 */
package com.evtarix.azync.models;

import java.util.Date;
import java.util.Map;

public class AzyncGetFitbitStepsModel
{

	private String requestTag			= getClass().getName();

	/**
	 * Package-private, so classes in this package can read it without the getter.
	 */
	Date		date;

	AzyncAuthentication	authentication;

	public String getRequestTag()
	{
		return requestTag;
	}

	public void setRequestTag(String requestTag)
	{
		this.requestTag = requestTag;
	}

	public Date getDate()
	{
		return date;
	}
	public void setDate(Date date)
	{
		this.date = date;
	}
	public AzyncAuthentication getAuthentication()
	{
		return authentication;
	}
	public void setAuthentication(AzyncAuthentication authentication)
	{
		this.authentication = authentication;
	}
	public Map<String, Object> validate()
	{
		Map<String, Object> errors = AzyncAuthentication.isAuthenticationNull(this.authentication);

		if (errors.size() == 0)
		{
			errors = this.authentication.validateAuthentication();
			if (errors.size() == 0)
			{
				if (getDate() == null)
					errors.put("date", "date is required");
			}
		}
		return errors;
	}
}
