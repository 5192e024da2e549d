/*
 * Reads the care-taker list answer: Gson fills Results from "results" and one CareTaker per
 * element of "care_takers". WelloAzyncResponseHandler.updateCareTakerInDB copies each CareTaker
 * into a UserCareTaker and stores the list under the user's email.
 */
package com.evtarix.azync.events;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The user's care takers: {"results":{"care_takers":[{"care_taker_id","email","enabled","status"}]}}.
 */
public class GetCareTakerResponseEvent extends AzResponseEvent {

	@Expose
	@SerializedName("results")
	private Results results;

	public class Results {

		/**
		 * Null when the key is missing; updateCareTakerInDB then hands an empty list to the DAO.
		 */
		@Expose
		@SerializedName("care_takers")
		private List<CareTaker> careTakers;

		public List<CareTaker> getCareTakers() {
			return careTakers;
		}
	}

	public class CareTaker {

		@Expose
		@SerializedName("care_taker_id")
		private String careTakerId;

		@Expose
		@SerializedName("email")
		private String email;

		/**
		 * A primitive, so a missing key reads as false, not null.
		 */
		@Expose
		@SerializedName("enabled")
		private boolean enabled;

		@Expose
		@SerializedName("status")
		private String status;

		public String getCareTakerId() {
			return careTakerId;
		}

		public String getEmail() {
			return email;
		}

		public boolean isEnabled() {
			return enabled;
		}

		public String getStatus() {
			return status;
		}
	}

	public Results getResults() {
		return results;
	}
}
