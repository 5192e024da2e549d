/*
 * Gson model for a reading's ECG trace: JSON nested as results, then sync, then ecg_graph is bound
 * into Results and then AzyncECGBySyncIdModel, and each level is left null when its key is absent.
 */
package com.evtarix.azync.events;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

@SuppressWarnings("unused")
public class GetECGBySyncIdResponseEvent extends AzResponseEvent {

	@Expose
	@SerializedName("results")
    private Results results;
    
    public class AzyncECGBySyncIdModel {
		
		@Expose
		@SerializedName("ecg_graph")
		List<Double> ecgGraph;

		public List<Double> getEcgGraph() {
			return ecgGraph;
		}

		public void setEcgGraph(List<Double> ecgGraph) {
			this.ecgGraph = ecgGraph;
		}

		@Override
		public String toString() {
			return "AzyncECGBySyncIdModel [ecgGraph=" + ecgGraph + "]";
		}
	}
    
    public class Results {
		
		@Expose
		@SerializedName("sync")
		AzyncECGBySyncIdModel ecgSyncModel;

		public AzyncECGBySyncIdModel getEcgSyncModel() {
			return ecgSyncModel;
		}

		public void setEcgSyncModel(AzyncECGBySyncIdModel ecgSyncModel) {
			this.ecgSyncModel = ecgSyncModel;
		}

		@Override
		public String toString() {
			return "Results [ecgSyncModel=" + ecgSyncModel + "]";
		}
	}

	public Results getResults() {
		return results;
	}

	public void setResults(Results results) {
		this.results = results;
	}

	/**
	 * Prints the inherited responseCode, responseType and responseModel, not results.
	 */
	@Override
	public String toString() {
		return "GetSyncResponseEvent [responseCode=" + responseCode
				+ ", responseType=" + responseType + ", responseModel="
				+ responseModel + "]";
	}

	@Override
	public String getResponse() {
		
		Gson gson = new Gson();
		return gson.toJson(this);
	}
}
