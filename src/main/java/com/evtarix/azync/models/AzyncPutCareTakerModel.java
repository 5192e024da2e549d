/*
 * Requests a change to a caretaker's enabled flag, with care_taker_id and enabled mapped to JSON
 * keys. After the authentication checks pass, validate requires both the ID and an email.
 */
package com.evtarix.azync.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class AzyncPutCareTakerModel {

	private String requestTag = this.getClass().getName();

	public String getRequestTag() {
		return this.requestTag;
	}

	public void setRequestTag(String requestTag) {
		this.requestTag = requestTag;
	}

	@SerializedName("care_taker_id")
	@Expose
	private String careTakerID;

	public String getCareTakerID() {
		return careTakerID;
	}

	public void setCareTakerID(String careTakerID) {
		this.careTakerID = careTakerID;
	}

	/**
	 * Primitive, so an unset flag reads as false rather than absent, and Gson always writes it.
	 */
	@SerializedName("enabled")
	@Expose
	private boolean enabled;
	private String email;

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	@Override
	public String toString() {
		String retval = "";
		// Only the flag is printed; the ID and email stay out of the text.
		retval = "AzyncPutCareTakerModel [enabled=" + enabled + "]";
		return retval;
	}

	private AzyncAuthentication authentication;

	public AzyncAuthentication getAuthentication() {
		return authentication;
	}

	public void setAuthentication(AzyncAuthentication authentication) {
		this.authentication = authentication;
	}

	public Map<String, Object> validate() {
		Map<String, Object> errors = AzyncAuthentication
				.isAuthenticationNull(this.authentication);
		if (errors.size() == 0) {
			errors = this.authentication.validateAuthentication();

			if (errors.size() == 0) {
				if (getCareTakerID() == null) {
					errors.put("care_taker_id", "care_taker_id is required");
				}
				if (getEmail() == null) {
					errors.put("email", "email is required");
				}
			}
		}
		return errors;
	}

}
