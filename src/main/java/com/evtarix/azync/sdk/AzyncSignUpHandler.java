/*
 * Creates an account on the remote service. The sign-up model is validated first. Any errors
 * become an ERROR event with BAD_REQUEST and the error map as JSON, posted through the request
 * manager with no network call. A valid model is sent without an authorization header, and
 * Retrofit's success or failure is forwarded to the shared response handler, tagged SIGNUP, with
 * the model as the request object.
 */
package com.evtarix.azync.sdk;

import com.evtarix.azync.constants.ResponseCode;
import com.evtarix.azync.constants.ResponseModel;
import com.evtarix.azync.constants.ResponseType;
import com.evtarix.azync.events.SignUpResponseEvent;
import com.evtarix.azync.interfaces.IAzyncServices;
import com.evtarix.azync.models.AzyncSignUpModel;
import com.google.gson.Gson;

import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class AzyncSignUpHandler {
	private static AzyncSignUpHandler aSignUpHandler=null;
	private WelloRequestManager wrm = WelloRequestManager.getInstance();
	private IAzyncServices azyncServices = wrm.createAzyncService();
	private AzyncResponseHandler aResponseHandler = new AzyncResponseHandler(wrm);

	private AzyncSignUpHandler() {

	}

	protected static AzyncSignUpHandler getInstance() {
		if (aSignUpHandler==null){
			aSignUpHandler = new AzyncSignUpHandler();
		}
		return aSignUpHandler;
	}

	/**
	 * Returns at once in both branches; callers learn the outcome only through posted events or
	 * the response handler, never from a return value.
	 */
	public void signUp(final AzyncSignUpModel signUpPayload) {
		Map<String,Object> errors = signUpPayload.validate();
		if (errors.size()!=0)
		{
			SignUpResponseEvent signUpEvent = new SignUpResponseEvent();
			signUpEvent.setResponseType(ResponseType.ERROR);
			signUpEvent.setResponseModel(ResponseModel.SIGNUP);
			signUpEvent.setRequestObject(signUpPayload);
			signUpEvent.setResponseCode(ResponseCode.BAD_REQUEST);
			Gson gson = new Gson();
			String errorMessage = gson.toJson(errors);
			signUpEvent.setMessage(errorMessage);
			wrm.post(signUpEvent);
		}
		else{
			azyncServices.signUp(signUpPayload,new Callback<SignUpResponseEvent>(){

				@Override
				public void failure(RetrofitError retrofit_error) {
					aResponseHandler.failureHandler(retrofit_error, ResponseModel.SIGNUP, signUpPayload);

				}


				@Override
				public void success(SignUpResponseEvent signUpEvent, Response signup_response) {
					aResponseHandler.successHandler(signUpEvent, signup_response, ResponseModel.SIGNUP, signUpPayload);

				}	

			});
		}
	}
}
