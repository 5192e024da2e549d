/*
 * Holds a request for the sync before or after a given timestamp, with its authentication.
 * validate() returns an empty map when authentication passes and the timestamp is set.
 */
package com.evtarix.azync.models;

import java.util.Date;
import java.util.Map;

public class AzyncGetSyncPrevNextModel
{

	private String				requestTag			= getClass().getName();
	private Date				timestamp;
	private AzyncAuthentication	authentication;

	public String getRequestTag()
	{
		return requestTag;
	}

	public void setRequestTag(String requestTag)
	{
		this.requestTag = requestTag;
	}

	public Date getTimestamp()
	{
		return timestamp;
	}

	public void setTimestamp(Date timestamp)
	{
		this.timestamp = timestamp;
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
				// A missing timestamp is reported under the key fromTimestamp with the
				// from-timestamp message, so callers must look up that key.
				if (timestamp == null)
					errors.put("fromTimestamp", "from timestamp is required");
			}
		}
		return errors;
	}
}
