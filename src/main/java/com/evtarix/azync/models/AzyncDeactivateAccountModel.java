/*
 * Holds an account deactivation request: the password, exposed to JSON as password, and the
 * authentication used to send it. validate() returns an empty map when the request passes.
 */
package com.evtarix.azync.models;

import com.evtarix.azync.utils.AzStringUtils;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class AzyncDeactivateAccountModel
{

	/**
	 * Defaults to the runtime class name; setRequestTag overrides it.
	 */
	private String requestTag	= getClass().getName();

	@Expose
	@SerializedName("password")
	private String		password;

	private AzyncAuthentication	authentication;

	public String getRequestTag()
	{
		return requestTag;
	}

	public void setRequestTag(String requestTag)
	{
		this.requestTag = requestTag;
	}

	public String getPassword()
	{
		return password;
	}

	public void setPassword(String password)
	{
		this.password = password;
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
				// A missing password stops at the required message. Only a present password is
				// matched against the pattern, so isValidPasswordPattern never receives null here.
				if (getPassword() == null)
					errors.put("password", "password is required");
				if (errors.size() == 0)
				{
					if (!AzStringUtils.isValidPasswordPattern(getPassword()))
						errors.put("password", "Invalid Password. (Min: 4 characters, Max: 20 characters)");
				}
			}
		}
		return errors;
	}

	@Override
	public String toString()
	{
		return "DeactivateAccountModel []";
	}

}
