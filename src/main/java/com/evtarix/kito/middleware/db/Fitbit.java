/*
 * Maps one row of the fitbit table: a step count and a step goal for a date, owned by a required
 * user credentials row.
 */
package com.evtarix.kito.middleware.db;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = "fitbit")
public class Fitbit {

	@DatabaseField(generatedId = true)
	int id;

	@DatabaseField(foreign = true, columnName = "userCredentials_id", canBeNull = false)
	UserCredentials userCredentials;

	@DatabaseField
	int steps;

	@DatabaseField
	int goal;

	/**
	 * Stored as epoch milliseconds in a long column and declared not-null.
	 */
	@DatabaseField(dataType = DataType.DATE_LONG, canBeNull = false)
	Date dateTime;

	public int getSteps() {
		return steps;
	}

	public void setSteps(int steps) {
		this.steps = steps;
	}

	public int getGoal() {
		return goal;
	}

	public void setGoal(int goal) {
		this.goal = goal;
	}

	public Date getDateTime() {
		return dateTime;
	}

	public void setDateTime(Date dateTime) {
		this.dateTime = dateTime;
	}

	public UserCredentials getUserCredentials() {
		return userCredentials;
	}

	public void setUserCredentials(UserCredentials userCredentials) {
		this.userCredentials = userCredentials;
	}

	public int getId() {
		return id;
	}

	/**
	 * Checks only the two fields the table declares not-null. Steps and goal are not checked, so
	 * zero or negative values pass.
	 */
	public boolean validate() {
		if (getDateTime() == null || getUserCredentials() == null)
			return false;
		return true;
	}

	@Override
	public String toString() {
		return "Fitbit [id=" + id + ", steps=" + steps + ", goal=" + goal + ", dateTime=" + dateTime + ", userCredentials="
				+ userCredentials + "]";
	}

}
