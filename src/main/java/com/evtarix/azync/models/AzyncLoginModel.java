/*
 * Holds a password-grant login request: device id, client id, username, password and grant type,
 * each exposed to JSON under its own key. Unlike the other models it carries no authentication.
 * validate() first requires four of the fields, then checks their format, and returns an empty map
 * when all pass.
 */
package com.evtarix.azync.models;

import com.evtarix.azync.utils.AzStringUtils;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

public class AzyncLoginModel
{

	private String requestTag = getClass().getName();

	@Expose
	@SerializedName("dev_id")
	private String deviceID;

	@Expose
	@SerializedName("client_id")
	private String clientID;

	@Expose
	@SerializedName("username")
	private String username;

	@Expose
	@SerializedName("password")
	private String password;

	@Expose
	@SerializedName("grant_type")
	private String grantType;

	public String getRequestTag()
	{
		return requestTag;
	}

	public void setRequestTag(String requestTag)
	{
		this.requestTag = requestTag;
	}

	public String getDeviceID()
	{
		return deviceID;
	}

	public void setDeviceID(String deviceID)
	{
		this.deviceID = deviceID;
	}

	public String getClientID()
	{
		return clientID;
	}

	public String getUsername()
	{
		return username;
	}

	public String getPassword()
	{
		return password;
	}

	public String getGrantType()
	{
		return grantType;
	}

	public void setGrantType(String grantType)
	{
		this.grantType = grantType;
	}

	public void setClientID(String clientID)
	{
		this.clientID = clientID;
	}

	public void setUsername(String username)
	{
		this.username = username;
	}

	public void setPassword(String password)
	{
		this.password = password;
	}

	public Map<String, Object> validate()
	{
		Map<String, Object> errors = new HashMap<String, Object>();

		// The username is reported under the email key. deviceID is not among the required fields.
		if (getUsername() == null) errors.put("email", "email is required");
		if (getClientID() == null) errors.put("client_id", "client_id is required");
		if (getPassword() == null) errors.put("password", "password is required");
		if (getGrantType() == null) errors.put("grant_type", "grant_type is required");

		// Format checks run only when all four values are present, so none of the calls below
		// touch null. Within this block each check is independent, so several errors can come back
		// together.
		if (errors.size() == 0)
		{
			if (!AzStringUtils.isValidEmailAddress(getUsername()))
				errors.put("email", "Invalid Email Address (username)");
			else if (getUsername().length() > 256) errors.put("email", "Email (username) is too longer (max-length:256)");

			// The client id must be exactly 30 characters long; 29 or 31 characters both fail.
			if (getClientID().length() != 30) errors.put("client_id", "client id length must be 30");
			// The comparison is exact and case-sensitive, so "PASSWORD" fails.
			if (!getGrantType().equals("password")) errors.put("grant_type", "grant type should be password");
			if (!AzStringUtils.isValidPasswordPattern(getPassword()))
				errors.put("password", "Invalid Password. Minimum 4 characters required");
		}
		return errors;
	}

	@Override
	public String toString()
	{
		return "LoginModel [username=" + username + "]";
	}

}
