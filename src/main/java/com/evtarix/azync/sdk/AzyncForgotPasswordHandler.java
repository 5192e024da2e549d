/*
 * Requests a password reset from the remote service. The model is validated first. Any error
 * becomes an ERROR event with BAD_REQUEST and a JSON message, which is posted through the request
 * manager without a network call. Otherwise the model is sent with no authorization header, and
 * Retrofit's success or failure callback is passed to the shared response handler, tagged
 * FORGOT_PASSWORD.
 */
package com.evtarix.azync.sdk;

import com.evtarix.azync.constants.ResponseCode;
import com.evtarix.azync.constants.ResponseModel;
import com.evtarix.azync.constants.ResponseType;
import com.evtarix.azync.events.ForgotPasswordResponseEvent;
import com.evtarix.azync.interfaces.IAzyncServices;
import com.evtarix.azync.models.AzyncForgotPasswordModel;
import com.google.gson.Gson;

import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class AzyncForgotPasswordHandler {
	private static AzyncForgotPasswordHandler aForgotPasswordHandler=null;
	private WelloRequestManager wrm = WelloRequestManager.getInstance();
	private IAzyncServices azyncServices = wrm.createAzyncService();
	private AzyncResponseHandler aResponseHandler = new AzyncResponseHandler(wrm);
	protected static AzyncForgotPasswordHandler getInstance() {
		if (aForgotPasswordHandler==null)
			aForgotPasswordHandler = new	AzyncForgotPasswordHandler();
		return aForgotPasswordHandler;
	}
	/**
	 * The parameter is final because the anonymous callback captures it and hands it back as the
	 * request object.
	 */
	public void forgotPassword(final AzyncForgotPasswordModel forgotPasswordModel) {
		Map<String,Object> errors = forgotPasswordModel.validate();
		if(errors.size()!=0){
			ForgotPasswordResponseEvent forgotPasswordResponseEvent = new 	ForgotPasswordResponseEvent();
			forgotPasswordResponseEvent.setRequestObject(forgotPasswordModel);
			forgotPasswordResponseEvent.setResponseType(ResponseType.ERROR);
			forgotPasswordResponseEvent.setResponseModel(ResponseModel.FORGOT_PASSWORD);
			forgotPasswordResponseEvent.setResponseCode(ResponseCode.BAD_REQUEST);
			Gson gson = new Gson();
			forgotPasswordResponseEvent.setMessage(gson.toJson(errors));
			wrm.post(forgotPasswordResponseEvent);
		}
		else{
			// The call returns at once; the outcome arrives only through the callback, never as a
			// return value.
			azyncServices.forgotPassword(forgotPasswordModel, 
					new Callback<ForgotPasswordResponseEvent>() {
						
							@Override
							public void success(	
								final ForgotPasswordResponseEvent forgotPasswordResponseEvent, Response response) {
							aResponseHandler.successHandler(forgotPasswordResponseEvent, response, ResponseModel.FORGOT_PASSWORD, forgotPasswordModel);
						}
						
						@Override
						public void failure(RetrofitError retrofitError) {
							aResponseHandler.failureHandler(retrofitError, ResponseModel.FORGOT_PASSWORD, forgotPasswordModel);
						}
					}
						);
		}
	}

}
