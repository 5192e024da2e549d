/*
 * Holds a forgot-password request with a client id and an email, both exposed to JSON. It carries
 * no authentication, so validate() checks the fields directly and returns an empty map when both
 * pass.
 */
package com.evtarix.azync.models;

import com.evtarix.azync.utils.AzStringUtils;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

public class AzyncForgotPasswordModel
{

	private String requestTag		= getClass().getName();

	@Expose
	@SerializedName("client_id")
	private String		clientId;

	@Expose
	@SerializedName("email")
	private String		email;

	public String getRequestTag()
	{
		return requestTag;
	}

	public void setRequestTag(String requestTag)
	{
		this.requestTag = requestTag;
	}

	public String getEmail()
	{
		return email;
	}

	public void setEmail(String email)
	{
		this.email = email;
	}

	public String getClientId()
	{
		return clientId;
	}

	public void setClientId(String clientId)
	{
		this.clientId = clientId;
	}

	@Override
	public String toString()
	{
		return "ForgotPasswordModel [email=" + email + "]";
	}

	public Map<String, Object> validate()
	{
		Map<String, Object> errors = new HashMap<String, Object>();
		// Both null checks run, so a request missing both fields reports client_id and email
		// together.
		if (getClientId() == null)
			errors.put("client_id", "ClientID is required");
		if (getEmail() == null)
			errors.put("email", "email is required");

		if (errors.size() == 0)
		{
			// Reached only when both values are present. Length is tested only on an address that
			// passes the format check.
			if (!AzStringUtils.isValidEmailAddress(getEmail()))
				errors.put("email", "Invalid Email Address");
			else if (getEmail().length() > 256) errors.put("email", "Email (username) is too longer (max-length:256)");
		}
		return errors;
	}

}
