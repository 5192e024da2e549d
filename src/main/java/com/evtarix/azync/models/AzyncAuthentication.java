package com.evtarix.azync.models;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * The signed-in user's identity and tokens, handed to every call that needs a Bearer header. It is
 * never sent as JSON itself.
 */
public class AzyncAuthentication implements Serializable {

	private static final long serialVersionUID = 1L;

	private String userId;
	private String email;
	private String accessToken;
	private Integer expiresIn;
	private String refreshToken;

	public AzyncAuthentication(String userId, String email, String accessToken, Integer expiresIn,
			String refreshToken) {
		this.userId = userId;
		this.email = email;
		this.accessToken = accessToken;
		this.expiresIn = expiresIn;
		this.refreshToken = refreshToken;
	}

	/**
	 * Returns a mutable map, holding "authentication" when the given instance is null.
	 */
	public static Map<String, Object> isAuthenticationNull(AzyncAuthentication authentication) {
		Map<String, Object> errors = new HashMap<String, Object>();
		if (authentication == null) {
			errors.put("authentication", "Authentication is required");
		}
		return errors;
	}

	/**
	 * User id, access token and refresh token are all required.
	 */
	public Map<String, Object> validateAuthentication() {
		Map<String, Object> errors = new HashMap<String, Object>();
		if (accessToken == null || refreshToken == null || userId == null) {
			errors.put("authentication",
					"Authentication instance is invalid (unique identifier, access token, refresh token is required)");
		}
		return errors;
	}

	public String getUserId() {
		return userId;
	}

	public String getEmail() {
		return email;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public Integer getExpiresIn() {
		return expiresIn;
	}

	public String getRefreshToken() {
		return refreshToken;
	}

	/**
	 * Leaves the tokens out.
	 */
	@Override
	public String toString() {
		return "AzyncAuthentication [userId=" + userId + ", email=" + email + ", expiresIn=" + expiresIn + "]";
	}
}
