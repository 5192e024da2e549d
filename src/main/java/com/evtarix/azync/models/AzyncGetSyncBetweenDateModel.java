/*
 * Holds a request for syncs between a from and a to timestamp, plus authentication. validate()
 * returns an empty map when authentication passes and both timestamps are set.
 */
package com.evtarix.azync.models;

import java.util.Date;
import java.util.Map;

public class AzyncGetSyncBetweenDateModel
{

	/**
	 * Defaults to the runtime class name; setRequestTag overrides it.
	 */
	private String				requestTag			= getClass().getName();

	private Date				fromTimestamp;

	private Date				toTimestamp;

	private AzyncAuthentication	authentication;

	public String getRequestTag()
	{
		return requestTag;
	}

	public void setRequestTag(String requestTag)
	{
		this.requestTag = requestTag;
	}

	public Date getFromTimestamp()
	{
		return fromTimestamp;
	}

	public void setFromTimestamp(Date fromTimestamp)
	{
		this.fromTimestamp = fromTimestamp;
	}

	public Date getToTimestamp()
	{
		return toTimestamp;
	}

	public void setToTimestamp(Date toTimestamp)
	{
		this.toTimestamp = toTimestamp;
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
				// The two checks are independent, so a request with neither timestamp gets errors
				// under both fromTimestamp and toTimestamp.
				if (fromTimestamp == null)
					errors.put("fromTimestamp", "from timestamp is required");
				if (toTimestamp == null)
					errors.put("toTimestamp", "to timestamp is required");
			}
		}
		return errors;
	}

}
