package com.evtarix.azync.models;

/**
 * Posted on the SDK bus when a user's session can no longer be used (refresh failed, or the server
 * answered error code 601/603), so the app can sign that user out.
 */
public class AzyncUnauthorizedModel {

	private String userId;
	private int statusCode;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	@Override
	public String toString() {
		return "AzyncUnauthorizedModel [userId=" + userId + ", statusCode=" + statusCode + "]";
	}
}
