/*
 * Holds a lookup by date, a sync database id that starts at 0, and the authentication for the
 * call. validate() checks only authentication, so date and syncDbId may still be unset when it
 * returns an empty map.
 */
package com.evtarix.azync.models;

import java.util.Date;
import java.util.Map;

public class AzyncGetSyncIdByTimestamp
{

	private String				requestTag		= getClass().getName();

	private Date				date;

	private int					syncDbId		= 0;

	private AzyncAuthentication	authentication;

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

	public int getSyncDbId()
	{
		return syncDbId;
	}

	public void setSyncDbId(int syncDbId)
	{
		this.syncDbId = syncDbId;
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
			// The map from validateAuthentication is returned as it is; no field of this class
			// adds to it.
			errors = this.authentication.validateAuthentication();
		}
		return errors;
	}

	@Override
	public String toString()
	{
		return "AzyncGetSyncModelByTimestamp [date=" + date + "]";
	}
}
