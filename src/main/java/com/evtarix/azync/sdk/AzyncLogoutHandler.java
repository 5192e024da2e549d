/*
 * Logs a user out of the remote service. It builds a logout model from the given authentication
 * and validates it. On errors it posts an ERROR/BAD_REQUEST event with the errors as JSON.
 * Otherwise it sends only a bearer header and forwards Retrofit's result to the shared response
 * handler, tagged LOGOUT, with the built model as the request object.
 */
package com.evtarix.azync.sdk;

import com.evtarix.azync.constants.ResponseCode;
import com.evtarix.azync.constants.ResponseModel;
import com.evtarix.azync.constants.ResponseType;
import com.evtarix.azync.events.LogoutResponseEvent;
import com.evtarix.azync.interfaces.IAzyncServices;
import com.evtarix.azync.models.AzyncAuthentication;
import com.evtarix.azync.models.AzyncLogoutModel;
import com.google.gson.Gson;

import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class AzyncLogoutHandler{
	private static AzyncLogoutHandler logoutHandler=null;
	private WelloRequestManager wrm = WelloRequestManager.getInstance();
	private IAzyncServices azyncService = wrm.createAzyncService();
	private AzyncResponseHandler aResponseHandler = new AzyncResponseHandler(wrm);

	private AzyncLogoutHandler() {

	}

	protected static AzyncLogoutHandler getInstance() {
		if(logoutHandler==null){
			logoutHandler = new AzyncLogoutHandler();
		}
		return logoutHandler;
	}
	public void logout(AzyncAuthentication authentication) {
		// The model is created here and is final so that both callbacks can report it as the
		// request object.
		final AzyncLogoutModel logoutModel = new AzyncLogoutModel();
		logoutModel.setAuthentication(authentication);
		// Validation sees only the authentication set just above, so its result depends on that
		// argument alone.
		Map<String, Object> errors = logoutModel.validate();
		if (errors.size()!=0){
			LogoutResponseEvent logoutEvent = new LogoutResponseEvent();
			logoutEvent.setResponseType(ResponseType.ERROR);
			logoutEvent.setRequestObject(logoutModel);
			logoutEvent.setResponseModel(ResponseModel.LOGOUT);
			logoutEvent.setResponseCode(ResponseCode.BAD_REQUEST);
			Gson gson = new Gson();
			logoutEvent.setMessage(gson.toJson(errors));
			wrm.post(logoutEvent);
		}
		else{
			// The token is read only after validation has passed, and it comes from the
			// authentication argument rather than the model.
			final String authorization = "Bearer "+authentication.getAccessToken();
			azyncService.logout(authorization, new Callback<LogoutResponseEvent>() {

				@Override
				public void success(LogoutResponseEvent logoutResponse,
						Response response) {
					aResponseHandler.successHandler(logoutResponse, response, ResponseModel.LOGOUT, logoutModel);
				}

				@Override
				public void failure(RetrofitError retrofitError) {
					aResponseHandler.failureHandler(retrofitError, ResponseModel.LOGOUT, logoutModel);
				}
			});
		}
	}

}
