/*
 * Gson model for a steps reply: results.steps holds one step count and results.goals.steps the
 * goal count, each reached through getResults().
 */
package com.evtarix.azync.events;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GetFitbitStepsResponseEvent extends AzResponseEvent {

	@Expose
	@SerializedName("results")
	private Results results;

	public class Results {

		/**
		 * The JSON key is "goals" while the field and its accessors are singular.
		 */
		@Expose
		@SerializedName("goals")
		private Goals goal;
		/**
		 * Because this is a primitive int, a missing steps key leaves 0 rather than null, so an
		 * absent count cannot be told apart from zero steps.
		 */
		@Expose
		@SerializedName("steps")
		private int steps;

		public class Goals {

			@Expose
			@SerializedName("steps")
			private int steps;

			public int getSteps() {
				return steps;
			}

			/**
			 * Setters are protected, so outside the package and subclasses only Gson's reflective
			 * binding fills these values.
			 */
			protected void setSteps(int steps) {
				this.steps = steps;
			}

			@Override
			public String toString() {
				return "Goals [steps=" + steps + "]";
			}
		}

		public Goals getGoals() {
			return goal;
		}

		protected void setGoals(Goals goal) {
			this.goal = goal;
		}

		public int getSteps() {
			return steps;
		}

		protected void setSteps(int steps) {
			this.steps = steps;
		}

		@Override
		public String toString() {
			return "Results [goal=" + goal + ", steps=" + steps + "]";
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
		return "GetFitbitStepsResponseEvent [results=" + results + "]";
	}

	@Override
	public String getResponse() {
		Gson gson = new Gson();
		return gson.toJson(this);
	}
}
