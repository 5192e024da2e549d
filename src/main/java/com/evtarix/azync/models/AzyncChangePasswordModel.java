/*
 * Holds a password change request: the old and new passwords, exposed to JSON as old_password and
 * new_password, plus the authentication used to send it. validate() files its errors under the
 * public key constants, so callers can tell which field failed. An empty map means the request
 * passed.
 */
package com.evtarix.azync.models;

import com.evtarix.azync.R;
import com.evtarix.azync.sdk.WelloRequestManager;
import com.evtarix.azync.utils.AzStringUtils;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class AzyncChangePasswordModel
{

	/**
	 * These keys index the map returned by validate. KEY_OLD_AND_NEW_PASSWORD marks the case where
	 * both passwords are equal.
	 */
	public static String				KEY_OLD_PASSWORD			= "old_password";
	public static String				KEY_NEW_PASSWORD			= "new_password";
	public static String				KEY_OLD_AND_NEW_PASSWORD	= "old_and_new_password";
	private String requestTag		= getClass().getName();

	@Expose
	@SerializedName("old_password")
	private String		oldPassword;

	@Expose
	@SerializedName("new_password")
	private String		newPassword;

	private AzyncAuthentication	authentication;

	public String getRequestTag()
	{
		return requestTag;
	}

	public void setRequestTag(String requestTag)
	{
		this.requestTag = requestTag;
	}

	public String getOldPassword()
	{
		return oldPassword;
	}

	public String getNewPassword()
	{
		return newPassword;
	}

	public void setOldPassword(String oldPassword)
	{
		this.oldPassword = oldPassword;
	}

	public void setNewPassword(String newPassword)
	{
		this.newPassword = newPassword;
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
				// The old and new password checks are independent of each other, so both can be
				// reported at once.
				if (getOldPassword() == null || !AzStringUtils.isValidPasswordPattern(getOldPassword()))
					errors.put(KEY_OLD_PASSWORD, "Invalid Password. (Min: 4 characters, Max: 20 characters)");
				if (!AzStringUtils.isValidPasswordPattern(getNewPassword()))
					errors.put(KEY_NEW_PASSWORD, "Invalid Password. (Min: 4 characters, Max: 20 characters)");

				// Equality is tested even when a pattern check has already failed. Its message
				// comes from the Android string resources, reached through WelloRequestManager's
				// application context.
				if (getOldPassword() != null && getOldPassword().equals(getNewPassword())) errors.put(KEY_OLD_AND_NEW_PASSWORD, WelloRequestManager
						.getApplicationContext().getResources().getString(R.string.new_and_old_password_error));
			}
		}
		return errors;
	}

	@Override
	public String toString()
	{
		return "ChangePasswordModel []";
	}

}
