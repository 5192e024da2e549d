/*
 * Writes and reads user settings on the remote service. putSettings validates its model first and
 * posts an ERROR/BAD_REQUEST event with the errors as JSON when any exist; a valid model is sent
 * with a bearer header. getSettings skips validation and sends only the header. In both methods,
 * Retrofit's success or failure is handed to the shared response handler, tagged PUT_SETTINGS or
 * GET_SETTINGS.
 */
package com.evtarix.azync.sdk;

import com.evtarix.azync.constants.ResponseCode;
import com.evtarix.azync.constants.ResponseModel;
import com.evtarix.azync.constants.ResponseType;
import com.evtarix.azync.events.SettingsResponseEvent;
import com.evtarix.azync.interfaces.IAzyncServices;
import com.evtarix.azync.models.AzyncAuthentication;
import com.evtarix.azync.models.AzyncSettingsModel;
import com.google.gson.Gson;

import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class AzyncSettingsHandler {

	private static AzyncSettingsHandler settingsHandler=null;
	private WelloRequestManager wrm = WelloRequestManager.getInstance();
	private IAzyncServices azyncService = wrm.createAzyncService();
	private AzyncResponseHandler aResponseHandler = new AzyncResponseHandler(wrm);

	private AzyncSettingsHandler() {

	}

	protected static AzyncSettingsHandler getInstance() {
		if(settingsHandler==null){
			settingsHandler = new AzyncSettingsHandler();
		}
		return settingsHandler;
	}

	/**
	 * The parameter is final because the anonymous callback captures it for the response handler.
	 */
	public void putSettings(final AzyncSettingsModel settingsModel) {
		Map<String,Object> errors = settingsModel.validate();
		if (errors.size()!=0){
			SettingsResponseEvent responseEvent = new SettingsResponseEvent();
			responseEvent.setRequestObject(settingsModel);
			responseEvent.setResponseCode(ResponseCode.BAD_REQUEST);
			responseEvent.setResponseModel(ResponseModel.PUT_SETTINGS);
			responseEvent.setResponseType(ResponseType.ERROR);
			Gson gson = new Gson();
			responseEvent.setMessage(gson.toJson(errors));
			wrm.post(responseEvent);
		}
		else{
			// The token is read only after validation, so an invalid model never has its
			// authentication dereferenced in this method.
			String accessToken = settingsModel.getAuthentication().getAccessToken();
			final String authorization = "Bearer "+accessToken;
			azyncService.putSettings(authorization, settingsModel, new 	Callback<SettingsResponseEvent>() {

				@Override
				public void success(SettingsResponseEvent settignsResponseEvent,
						Response response) {
					aResponseHandler.successHandler(settignsResponseEvent, response, ResponseModel.PUT_SETTINGS, settingsModel);
				}

				@Override
				public void failure(RetrofitError retrofitError) {
					aResponseHandler.failureHandler(retrofitError, ResponseModel.PUT_SETTINGS, settingsModel);
				}
			});
		}
	}

	/**
	 * The authentication itself, not a model, is passed back as the request object in both
	 * callbacks.
	 */
	public void getSettings(final AzyncAuthentication azyncAuthentication) {
		String accessToken = azyncAuthentication.getAccessToken();
		String authorization = "Bearer "+accessToken;
		// The request carries no body, only the authorization header.
		azyncService.getSettings(authorization, new Callback<SettingsResponseEvent>() {

			@Override
			public void failure(RetrofitError retrofitError) {
				aResponseHandler.failureHandler(retrofitError, ResponseModel.GET_SETTINGS, azyncAuthentication);
			}

			@Override
			public void success(SettingsResponseEvent settingsResponseEvent, Response response) {
				aResponseHandler.successHandler(settingsResponseEvent, response, ResponseModel.GET_SETTINGS, azyncAuthentication);
			}
		});
	}

}
