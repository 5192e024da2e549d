/*
 * Sends a sync-data-sharing request through one shared instance and reports each outcome as a
 * PostSyncDataSharingResponseEvent. The model is validated first; if validation returns any
 * errors, a BAD_REQUEST error event carrying those errors as JSON is posted and no network call is
 * made. Otherwise the access token goes out as a Bearer header, and the asynchronous success or
 * failure is passed to the response handler along with the original model.
 */
package com.evtarix.azync.sdk;

import com.evtarix.azync.constants.ResponseCode;
import com.evtarix.azync.constants.ResponseModel;
import com.evtarix.azync.constants.ResponseType;
import com.evtarix.azync.events.PostSyncDataSharingResponseEvent;
import com.evtarix.azync.interfaces.IAzyncServices;
import com.evtarix.azync.models.AzyncSyncDataShareModel;
import com.google.gson.Gson;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;

import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class AzyncSyncDataShareHandler {
	private static AzyncSyncDataShareHandler azyncSyncDataShareHandler = null;

	WelloRequestManager wrm = WelloRequestManager.getInstance();
	private IAzyncServices azyncService = wrm.createAzyncService();
	private AzyncResponseHandler aResponseHandler = new AzyncResponseHandler(wrm);

	private AzyncSyncDataShareHandler() {

	}

	/**
	 * The instance is created on the first call, and every later call returns that same object.
	 */
	protected static AzyncSyncDataShareHandler getInstance() {
		if (azyncSyncDataShareHandler == null) {
			azyncSyncDataShareHandler = new AzyncSyncDataShareHandler();
		}
		return azyncSyncDataShareHandler;
	}

	public void shareSyncData(final AzyncSyncDataShareModel azyncSyncDataShareModel) {
		Map<String, Object> vErrors = azyncSyncDataShareModel.validate();
		// Any entry in the validation map counts as failure; only an empty map lets the request be
		// sent.
		if (vErrors.size() != 0) {
			PostSyncDataSharingResponseEvent pSyncDataSharingResponseEvent = new PostSyncDataSharingResponseEvent();
			pSyncDataSharingResponseEvent.setResponseType(ResponseType.ERROR);
			pSyncDataSharingResponseEvent.setRequestObject(azyncSyncDataShareModel);
			pSyncDataSharingResponseEvent.setResponseModel(ResponseModel.SYNC_DATA_SHARING);
			pSyncDataSharingResponseEvent.setResponseCode(ResponseCode.BAD_REQUEST);
			Gson gson = new Gson();
			// The error map is serialized to JSON text so the listener receives the field errors
			// as the message.
			pSyncDataSharingResponseEvent.setMessage(GsonInstrumentation.toJson(gson, vErrors));
			wrm.post(pSyncDataSharingResponseEvent);
			return;
		} else {
			String at = azyncSyncDataShareModel.getAuthentication().getAccessToken();
			// A token "abc" becomes the header value "Bearer abc".
			at = "Bearer " + at;
			azyncService
					.syncDataSharing(
							at,
							azyncSyncDataShareModel,
							new Callback<PostSyncDataSharingResponseEvent>() {
								@Override
								public void success(
										PostSyncDataSharingResponseEvent pSyncDataSharingResponseEvent,
										Response response) {
									// The request model is passed along so the handler can tie the
									// response back to this request.
									aResponseHandler
											.successHandler(pSyncDataSharingResponseEvent,
													response,
													ResponseModel.SYNC_DATA_SHARING,
													azyncSyncDataShareModel);
								}

								@Override
								public void failure(RetrofitError retrofitError) {
									aResponseHandler.failureHandler(retrofitError,
											ResponseModel.SYNC_DATA_SHARING,
											azyncSyncDataShareModel);
								}
							});
		}
	}
}
