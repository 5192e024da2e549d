/*
 * Holds a request for one sync by its syncID, together with the authentication used to send it.
 * validate() checks authentication in two stages and returns an empty map when both pass; syncID
 * is not examined.
 */
package com.evtarix.azync.models;

import java.util.Map;

public class AzyncGetSyncModel
{

	private String				requestTag		= getClass().getName();

	private String				syncID;

	private AzyncAuthentication	authentication;

	public String getRequestTag()
	{
		return requestTag;
	}

	public void setRequestTag(String requestTag)
	{
		this.requestTag = requestTag;
	}

	public String getSyncID()
	{
		return syncID;
	}

	public void setSyncID(String syncID)
	{
		this.syncID = syncID;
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
		}
		return errors;
	}

	@Override
	public String toString()
	{
		// Only syncID appears in the text; authentication is left out.
		return "GetSyncModel [syncID=" + syncID + "]";
	}

}
