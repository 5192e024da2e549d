/*
 * Parses the token answer shared by log in and refresh; WelloAzyncResponseHandler.onEvent acts on
 * it only for a successful REFRESH_TOKEN event, copying access token, refresh token and expiry
 * into the user's stored credentials.
 */
package com.evtarix.azync.events;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Answer to log in and to the token refresh:
 * {"results":{"access_token","refresh_token","expires_in","user_id"}}.
 */
public class LoginResponseEvent extends AzResponseEvent {

	@Expose
	@SerializedName("results")
	private Results results;

	public class Results {

		@Expose
		@SerializedName("access_token")
		private String accessToken;

		@Expose
		@SerializedName("refresh_token")
		private String refreshToken;

		/**
		 * An Integer, so a missing key leaves null rather than 0, and that null is what the stored
		 * credentials then receive.
		 */
		@Expose
		@SerializedName("expires_in")
		private Integer expiresIn;

		@Expose
		@SerializedName("user_id")
		private String userId;

		public String getAccessToken() {
			return accessToken;
		}

		public String getRefreshToken() {
			return refreshToken;
		}

		public Integer getExpiresIn() {
			return expiresIn;
		}

		public String getUserId() {
			return userId;
		}
	}

	public Results getResults() {
		return results;
	}
}
