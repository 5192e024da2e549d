/*
 * Maps a caretaker entry in the usercaretaker table: an email, a caretaker id, a status and an
 * enabled flag, linked to a required user preferences row. validate accepts the entry whenever an
 * email is set.
 */
package com.evtarix.kito.middleware.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "usercaretaker")
public class UserCareTaker {
	@DatabaseField(generatedId = true)
	int id;

	/**
	 * The column default Activated is used when a row is inserted with a null status; the Java
	 * field itself starts null.
	 */
	@DatabaseField(defaultValue = "Activated", canBeNull = true, columnName = "status")
	private String status;

	@DatabaseField
	private String careTakerID;

	@DatabaseField(canBeNull = false)
	private String email;

	@DatabaseField
	private boolean enabled;

	@DatabaseField(canBeNull = false, foreign = true, columnName = "userPreferences_id")
	UserPreferences userPreference;

	/**
	 * Starts true in code and defaults to 1 in the column. setOffline is protected, so only this
	 * package or subclasses can change the flag.
	 */
	@DatabaseField(canBeNull = false, defaultValue = "1")
	boolean offline = true;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public boolean isOffline() {
		return offline;
	}

	protected void setOffline(boolean offline) {
		this.offline = offline;
	}

	public int getId() {
		return id;
	}

	/**
	 * Protected, so code outside this package and its subclasses cannot repoint the entry at
	 * another row id.
	 */
	protected void setId(int id) {
		this.id = id;
	}

	public String getCareTakerID() {
		return careTakerID;
	}

	public void setCareTakerID(String careTakerID) {
		this.careTakerID = careTakerID;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	@Override
	public String toString() {
		return "UserCareTaker [id=" + id + ", careTakerID=" + careTakerID + ", email=" + email + ", enabled=" + enabled
				+ ", userPreference=" + userPreference + ", offline=" + offline + "]";
	}

	public UserPreferences getUserPreference() {
		return userPreference;
	}

	public void setUserPreference(UserPreferences userPreferences) {
		this.userPreference = userPreferences;
	}

	/**
	 * Checks only email. A null userPreference or status still passes, and an empty email string
	 * passes too.
	 */
	public boolean validate() {
		return email != null ? true : false;
	}

}
