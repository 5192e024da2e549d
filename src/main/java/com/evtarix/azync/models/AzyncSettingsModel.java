/*
 * Holds four optional on/off settings, fitbit, reminder, care_taker_mode and reminder_repeat_mode,
 * plus the authentication that must accompany them. validate checks only the authentication, and
 * no setting is required.
 */
package com.evtarix.azync.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class AzyncSettingsModel {
	private String requestTag = this.getClass().getName();

	public String getRequestTag() {
		return this.requestTag;
	}

	public void setRequestTag(String requestTag) {
		this.requestTag = requestTag;
	}

	AzyncAuthentication authentication;

	public AzyncAuthentication getAuthentication() {
		return authentication;
	}

	public void setAuthentication(AzyncAuthentication authentication) {
		this.authentication = authentication;
	}

	/**
	 * Boxed Boolean, so an unset setting stays null; Gson by default omits null fields, which lets
	 * a request send only the settings that were set.
	 */
	@SerializedName("fitbit")
	@Expose
	private Boolean fitbit;
	
	@SerializedName("reminder")
	@Expose
	private Boolean reminder;
	
	@SerializedName("care_taker_mode")
	@Expose
	private Boolean careTakerMode;
	
	@SerializedName("reminder_repeat_mode")
	@Expose
	private Boolean reminderRepeatMode;
	
	
	public Boolean isFitbit() {
		return fitbit;
	}

	public void setFitbit(Boolean fitbit) {
		this.fitbit = fitbit;
	}

	public Boolean isReminder() {
		return reminder;
	}

	public void setReminder(Boolean reminder) {
		this.reminder = reminder;
	}

	public Boolean isCareTakerMode() {
		return careTakerMode;
	}

	public void setCareTakerMode(Boolean careTakerMode) {
		this.careTakerMode = careTakerMode;
	}

	public Boolean isReminderRepeatMode() {
		return reminderRepeatMode;
	}

	public void setReminderRepeatMode(Boolean reminderRepeatMode) {
		this.reminderRepeatMode = reminderRepeatMode;
	}

	public Map<String, Object> validate() {
		Map<String, Object> errors = AzyncAuthentication
				.isAuthenticationNull(this.authentication);
		if (errors.size() == 0) {
			// A null authentication stops at the first check, so validateAuthentication is never
			// called on null.
			errors = this.authentication.validateAuthentication();
		}
		return errors;
	}
}
