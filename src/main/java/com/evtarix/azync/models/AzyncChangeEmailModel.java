/*
 * Holds a request to change the account email, pairing the new address with the authentication
 * used to send it. Only email is mapped into JSON by the Gson annotations. validate() returns an
 * empty map when the request passes.
 */
package com.evtarix.azync.models;

import com.evtarix.azync.utils.AzStringUtils;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class AzyncChangeEmailModel
{

	private String requestTag				= getClass().getName();

	@Expose
	@SerializedName("email")
	private String			email;

	private AzyncAuthentication	authentication;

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

	public AzyncAuthentication getAuthentication()
	{
		return authentication;
	}

	public void setAuthentication(AzyncAuthentication authentication)
	{
		this.authentication = authentication;
	}

	@Override
	public String toString()
	{
		return "AzyncChangeEmailModel{" +
				"email='" + email + '\'' +
				'}';
	}

	public Map<String, Object> validate()
	{
		Map<String, Object> errors = AzyncAuthentication.isAuthenticationNull(this.authentication);

		if (errors.size() == 0)
		{
			errors = this.authentication.validateAuthentication();
			if (errors.size() == 0)
			{
				if (getEmail() == null)
					errors.put("email", "email is required");
				// Because of the else branch, length is tested only on a well-formed address. A
				// 300-character address that passes the format check gets the too-long message,
				// while a malformed one gets only the format message.
				if (errors.size() == 0)
				{
					if (!AzStringUtils.isValidEmailAddress(getEmail()))
						errors.put("email", "Invalid Email Address (username)");
					else if (getEmail().length() > 256) errors.put("email", "Email (username) is too longer (max-length:256)");
				}
			}
		}
		return errors;
	}

}
