/*
 * Parses the account-and-profile answer into two nested objects under Results: AzyncUser from
 * "user" and AzyncUserProfile from "user_profile". Dates and gender stay strings in the formats
 * noted on their fields; nothing here converts them.
 */
package com.evtarix.azync.events;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The user's account and profile: {"results":{"user":{"email","create_ts"},
 * "user_profile":{"name","gender","birthday","height","weight"}}}.
 */
public class UserProfileResponseEvent extends AzResponseEvent {

	@Expose
	@SerializedName("results")
	private Results results;

	public class Results {

		/**
		 * Either part may be null on its own when the server leaves out its key, so check each one
		 * separately.
		 */
		@Expose
		@SerializedName("user")
		private AzyncUser azyncUser;

		@Expose
		@SerializedName("user_profile")
		private AzyncUserProfile azyncUserProfile;

		public AzyncUser getAzyncUser() {
			return azyncUser;
		}

		public AzyncUserProfile getAzyncUserProfile() {
			return azyncUserProfile;
		}
	}

	public class AzyncUser {

		@Expose
		@SerializedName("email")
		private String email;

		/**
		 * UTC, "yyyy-MM-dd'T'HH:mm:ss.SSS+0000".
		 */
		@Expose
		@SerializedName("create_ts")
		private String createTs;

		public String getEmail() {
			return email;
		}

		public String getCreateTs() {
			return createTs;
		}
	}

	public class AzyncUserProfile {

		@Expose
		@SerializedName("name")
		private String name;

		/**
		 * "M" or "F".
		 */
		@Expose
		@SerializedName("gender")
		private String gender;

		/**
		 * "yyyy-MM-dd".
		 */
		@Expose
		@SerializedName("birthday")
		private String birthday;

		/**
		 * Primitive doubles, so a missing height or weight reads as 0.0, not null, and cannot be
		 * told apart from a zero the server sent.
		 */
		@Expose
		@SerializedName("height")
		private double height;

		@Expose
		@SerializedName("weight")
		private double weight;

		public String getName() {
			return name;
		}

		public String getGender() {
			return gender;
		}

		public String getBirthday() {
			return birthday;
		}

		public double getHeight() {
			return height;
		}

		public double getWeight() {
			return weight;
		}
	}

	public Results getResults() {
		return results;
	}
}
