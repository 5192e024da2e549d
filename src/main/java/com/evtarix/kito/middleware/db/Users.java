/*
 * Plain serializable value object with getters and setters and no checks; every field starts null
 * or false. GetSyncDataService matches its userId against the requested ids and uses its email to
 * load the full credentials.
 */
package com.evtarix.kito.middleware.db;

import java.io.Serializable;

/**
 * One row of the user list (AzyncDAO.getUsers): a stored user with a profile and preferences.
 */
public class Users implements Serializable {

	/**
	 * Kept as a String here, unlike the int id of UserCredentials.
	 */
	private String id;
	private String userId;
	private String email;
	private String name;
	private boolean securityLock;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isSecurityLock() {
		return securityLock;
	}

	public void setSecurityLock(boolean securityLock) {
		this.securityLock = securityLock;
	}
}
