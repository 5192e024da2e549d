/*
 * Deactivates an account through the remote service after the request model is validated locally.
 * If validation fails, no network call is made: the errors become an ERROR event with code
 * BAD_REQUEST, which is posted through the request manager. A valid request is sent with a bearer
 * header. Retrofit's callback then passes the reply or the error to the shared response handler,
 * tagged DEACTIVATE_ACCOUNT, together with the original model.
 */
package com.evtarix.azync.sdk;

import com.evtarix.azync.constants.ResponseCode;
import com.evtarix.azync.constants.ResponseModel;
import com.evtarix.azync.constants.ResponseType;
import com.evtarix.azync.events.DeactivateResponseEvent;
import com.evtarix.azync.interfaces.IAzyncServices;
import com.evtarix.azync.models.AzyncDeactivateAccountModel;
import com.google.gson.Gson;

import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class AzyncDeactivateHandler {
	private static AzyncDeactivateHandler aDeactivateAccountHandler = null;
	/**
	 * Field initializers run in textual order, so wrm must stay above the two fields that are
	 * built from it.
	 */
	private WelloRequestManager wrm = WelloRequestManager.getInstance();
	private IAzyncServices azyncServices = wrm.createAzyncService();
	private AzyncResponseHandler aResponseHandler = new AzyncResponseHandler(
			wrm);

	protected static AzyncDeactivateHandler getInstance() {
		if (aDeactivateAccountHandler == null)
			aDeactivateAccountHandler = new AzyncDeactivateHandler();
		return aDeactivateAccountHandler;
	}

	public void deactivateAccount(
			final AzyncDeactivateAccountModel deactivateAccountModel) {
		// The authentication is dereferenced before validate() runs, so the model needs a non-null
		// authentication even when it is invalid.
		final String accessToken = deactivateAccountModel.getAuthentication()
				.getAccessToken();
		Map<String, Object> errors = deactivateAccountModel.validate();
		if (errors.size() != 0) {
			DeactivateResponseEvent deactivateEvent = new DeactivateResponseEvent();
			deactivateEvent.setResponseType(ResponseType.ERROR);
			deactivateEvent.setRequestObject(deactivateAccountModel);
			deactivateEvent.setResponseModel(ResponseModel.DEACTIVATE_ACCOUNT);
			deactivateEvent.setResponseCode(ResponseCode.BAD_REQUEST);
			Gson gson = new Gson();
			// Gson writes the error map as a JSON object; for example, one entry "a" mapped to "b"
			// becomes {"a":"b"}.
			deactivateEvent.setMessage(gson.toJson(errors));
			wrm.post(deactivateEvent);
		} else {
			// The header is "Bearer " followed by the token; for example, token abc gives "Bearer
			// abc".
			final String authorizationHeader = "Bearer "+accessToken;
			azyncServices.deactivateAccount(authorizationHeader,
					deactivateAccountModel,
					new Callback<DeactivateResponseEvent>() {

						@Override
						public void success(
								DeactivateResponseEvent deactivateResponseEvent,
								Response response) {
							aResponseHandler
									.successHandler(
											deactivateResponseEvent,
											response,
											ResponseModel.DEACTIVATE_ACCOUNT,
											deactivateAccountModel);
						}

						@Override
						public void failure(RetrofitError retrofitError) {
							aResponseHandler.failureHandler(retrofitError,
									ResponseModel.DEACTIVATE_ACCOUNT,
									deactivateAccountModel);
						}
					});
		}
	}

}
