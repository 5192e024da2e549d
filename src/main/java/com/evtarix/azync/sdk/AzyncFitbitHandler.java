/*
 * Sends Fitbit requests to the remote service: it posts a Fitbit token and reads the step count
 * for a date. Both calls build a bearer header from the model's access token and return at once.
 * Retrofit later calls success or failure, and each is forwarded to the shared response handler
 * with its ResponseModel tag and the request model. Only getFitbitSteps validates first; when the
 * model has errors it posts an ERROR/BAD_REQUEST event instead of calling the service.
 */
package com.evtarix.azync.sdk;

import com.evtarix.azync.constants.ResponseCode;
import com.evtarix.azync.constants.ResponseModel;
import com.evtarix.azync.constants.ResponseType;
import com.evtarix.azync.events.GetFitbitStepsResponseEvent;
import com.evtarix.azync.events.PostFitbitTokenResponseEvent;
import com.evtarix.azync.interfaces.IAzyncServices;
import com.evtarix.azync.models.AzyncGetFitbitStepsModel;
import com.evtarix.azync.models.AzyncPostFitbitTokenModel;
import com.evtarix.azync.utils.AzTimestampUtils;
import com.google.gson.Gson;

import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class AzyncFitbitHandler {

	private static AzyncFitbitHandler aFitbitHandler = null;
	private WelloRequestManager wrm = WelloRequestManager.getInstance();
	private IAzyncServices azyncServices = wrm.createAzyncService();
	private AzyncResponseHandler aResponseHandler = new AzyncResponseHandler(wrm);
	/**
	 * Builds the single instance on the first call; later calls return the same object, with its
	 * service and response handler.
	 */
	protected static AzyncFitbitHandler getInstance() {
		if (aFitbitHandler==null){
			aFitbitHandler = new AzyncFitbitHandler();
		}
		return aFitbitHandler;
		
	}
	/**
	 * No validation runs here, so the model goes to the service exactly as given.
	 */
	public void postFitbitToken(	final AzyncPostFitbitTokenModel postFitbitTokenModel) {
		String welloAccessToken = postFitbitTokenModel.getAuthentication().getAccessToken();
		azyncServices.postFitbitToken("Bearer "+welloAccessToken, postFitbitTokenModel, new Callback<PostFitbitTokenResponseEvent>() {

			@Override
			public void success(PostFitbitTokenResponseEvent responseObject,
					Response response) {
				aResponseHandler.successHandler(responseObject, response, ResponseModel.POST_FITBIT_TOKEN, postFitbitTokenModel);
				
				
			}

			@Override
			public void failure(RetrofitError retrofitError) {
				aResponseHandler.failureHandler(retrofitError, ResponseModel.POST_FITBIT_TOKEN, postFitbitTokenModel);
				
			}
		});
	}
	public void getFitbitSteps(final AzyncGetFitbitStepsModel azGetFitbitStepsModel) {
		// A non-empty error map stops the request; the event carries the errors as JSON and the
		// model as its request object.
		Map<String,Object> errors = azGetFitbitStepsModel.validate();
		if (errors.size()!=0){
			GetFitbitStepsResponseEvent getFitbitResponseEvent = new GetFitbitStepsResponseEvent();
			getFitbitResponseEvent.setRequestObject(azGetFitbitStepsModel);
			getFitbitResponseEvent.setResponseType(ResponseType.ERROR);
			getFitbitResponseEvent.setResponseModel(ResponseModel.GET_FITBIT_STEPS);
			getFitbitResponseEvent.setResponseCode(ResponseCode.BAD_REQUEST);
			Gson gson = new Gson();
			getFitbitResponseEvent.setMessage(gson.toJson(errors));
			wrm.post(getFitbitResponseEvent);
		} else {
			String welloAccessToken = azGetFitbitStepsModel.getAuthentication().getAccessToken();
			// The model's date is converted by AzTimestampUtils into the string the service
			// receives; the model itself is not sent in this call.
			String dateStringInISO8601Format = AzTimestampUtils.getDateTimeWithTimeZone((azGetFitbitStepsModel.getDate()));
			// The parameter is final because the anonymous callback captures it and reports it
			// back as the request object.
			azyncServices.getFitbitSteps("Bearer "+welloAccessToken, dateStringInISO8601Format, new Callback<GetFitbitStepsResponseEvent>() {
	
				@Override
				public void failure(RetrofitError retrofitError) {
					aResponseHandler.failureHandler(retrofitError, ResponseModel.GET_FITBIT_STEPS, azGetFitbitStepsModel);
				}
	
				@Override
				public void success(
						GetFitbitStepsResponseEvent responseObject,
						Response response) {
					aResponseHandler.successHandler(responseObject, response, ResponseModel.GET_FITBIT_STEPS, azGetFitbitStepsModel);
				}
			});
		}
	}

}
