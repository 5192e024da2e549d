/*
 * Models the user-settings reply. Gson maps the JSON "results" object to Results, and its
 * "user_settings" object becomes UserSettings with four boolean flags. getResponse writes the
 * event back out as JSON. Reading a flag takes getResults(), then getUserSettings(), then an
 * is-getter; either of the first two returns null when its key is absent from the reply.
 */
package com.evtarix.azync.events;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;

public class SettingsResponseEvent extends AzResponseEvent {

	public SettingsResponseEvent() {
		super();
	}
	
	@Expose
	@SerializedName("results")
	private Results results;
	
	
	public class Results {
		
		@Expose
		@SerializedName("user_settings")
		private UserSettings userSettings;

		public UserSettings getUserSettings() {
			return userSettings;
		}

		public void setUserSettings(UserSettings userSettings) {
			this.userSettings = userSettings;
		}

		@Override
		public String toString() {
			return "Results [userSettings=" + userSettings + "]";
		}
		
		
	}
	
	/**
	 * Each flag is a primitive boolean, so a key missing from the JSON reads as false rather than
	 * null. An absent flag therefore cannot be told apart from one sent as false.
	 */
	public class UserSettings {
		
		@Expose
		@SerializedName("fitbit")
		private boolean fitbit;
		@Expose
		@SerializedName("reminder")
		private boolean reminder;
		@Expose
		@SerializedName("care_taker_mode")
		private boolean careTakerMode;
		@Expose
		@SerializedName("reminder_repeat_mode")
		private boolean reminderRepeatMode;
		
		
		public boolean isFitbit() {
			return fitbit;
		}
		public void setFitbit(boolean fitbit) {
			this.fitbit = fitbit;
		}
		public boolean isReminder() {
			return reminder;
		}
		public void setReminder(boolean reminder) {
			this.reminder = reminder;
		}
		public boolean isCareTakerMode() {
			return careTakerMode;
		}
		public void setCareTakerMode(boolean careTakerMode) {
			this.careTakerMode = careTakerMode;
		}
		
		
		public boolean isReminderRepeatMode() {
			return reminderRepeatMode;
		}
		public void setReminderRepeatMode(boolean reminderRepeatMode) {
			this.reminderRepeatMode = reminderRepeatMode;
		}
		@Override
		public String toString() {
			return "UserSettings [fitbit=" + fitbit + ", reminder=" + reminder + ", careTakerMode=" + careTakerMode +
					", reminderRepeatMode=" + reminderRepeatMode + "]";
		}
		
	}
	
	public Results getResults() {
		return results;
	}
	public void setResults(Results results) {
		this.results = results;
	}
	@Override
	public String toString() {
		return "SettingsResponseEvent [results=" + results + "]";
	}
	/**
	 * Same JSON conversion as the other events: a new Gson passed to GsonInstrumentation.toJson
	 * together with this event.
	 */
	@Override
	public String getResponse() {
		Gson gson = new Gson();
		if (gson instanceof Gson) {
			return GsonInstrumentation.toJson(gson, this);
		} else {
			return gson.toJson(this);
		}
	}
		
}
