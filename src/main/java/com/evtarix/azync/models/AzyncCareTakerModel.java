/*
 * Holds a caretaker request with an enabled flag and an email address, plus the authentication
 * used to send it. The exposed fields map to the JSON keys enabled and email. validate() returns
 * an empty map when the request is acceptable; otherwise it maps field keys to messages.
 */
package com.evtarix.azync.models;

import com.evtarix.azync.utils.AzStringUtils;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

public class AzyncCareTakerModel
{

	/**
	 * Defaults to the runtime class name; setRequestTag overrides it.
	 */
	private String requestTag = getClass().getName();

	@Expose
	@SerializedName("enabled")
	private boolean				enabled;

	@Expose
	@SerializedName("email")
	private String				email;

	private AzyncAuthentication	authentication;

	public String getRequestTag()
	{
		return requestTag;
	}

	public void setRequestTag(String requestTag)
	{
		this.requestTag = requestTag;
	}

	public boolean isEnabled()
	{
		return enabled;
	}

	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}

	public String getEmail()
	{
		return email;
	}

	public void setEmail(String email)
	{
		this.email = email;
	}

	@Override
	public String toString()
	{
		return "AzyncCareTakerModel []";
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
		Map<String, Object> errors = AzyncAuthentication.isAuthenticationNull(this.authentication);

		if (errors.size() == 0)
		{
			// This replaces the map from the presence check, and later field errors are put into
			// it, so the map returned by validateAuthentication has to accept additions.
			errors = this.authentication.validateAuthentication();

			if (errors.size() == 0)
			{
				// enabled is a primitive boolean that defaults to false, so only email can be
				// missing.
				if (getEmail() == null)
					errors.put("email", "email is required");

				if (errors.size() == 0)
				{
					// Format is checked only after the null check passes, so isValidEmailAddress
					// never receives null here.
					if (!AzStringUtils.isValidEmailAddress(getEmail())) errors.put("email", "Invalid email address");
				}
			}
		}
		return errors;
	}
}
