/*
 * Registers a device for push notifications and posts a GCM key, both against the remote service.
 * Each method validates its model first. On errors it posts an ERROR event with BAD_REQUEST and
 * the errors as JSON instead of calling the service. Valid models are sent with a bearer header,
 * and Retrofit's callbacks are forwarded to the shared response handler, tagged
 * REGISTER_DEVICE_GCM or POST_GCM_KEY, along with the model.
 */
package com.evtarix.azync.sdk;

import com.evtarix.azync.constants.ResponseCode;
import com.evtarix.azync.constants.ResponseModel;
import com.evtarix.azync.constants.ResponseType;
import com.evtarix.azync.events.PostGCMKeyResponseEvent;
import com.evtarix.azync.events.RegisterDeviceGCMResponseEvent;
import com.evtarix.azync.interfaces.IAzyncServices;
import com.evtarix.azync.models.AzyncPostGCMKeyModel;
import com.evtarix.azync.models.AzyncRegisterDeviceGCMModel;
import com.google.gson.Gson;

import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class AzyncGCMHandler {

	private static AzyncGCMHandler azyncGcmHandler=null;
	private WelloRequestManager wrm = WelloRequestManager.getInstance();
	private IAzyncServices azyncServices = wrm.createAzyncService();
	private AzyncResponseHandler aResponseHandler = new AzyncResponseHandler(wrm);

	/**
	 * The private constructor leaves getInstance as the only way to obtain a handler.
	 */
	private AzyncGCMHandler() {

	}

	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	protected static AzyncGCMHandler getInstance() {
		if (azyncGcmHandler==null) {
			azyncGcmHandler = new AzyncGCMHandler();
		}
		return azyncGcmHandler;
	}

	public void registerDevice(final AzyncRegisterDeviceGCMModel aRegisterDeviceGcmModel) {
		// The token is read before validate(), so the model's authentication must be non-null even
		// for a request that will be rejected.
		final String accessToken = aRegisterDeviceGcmModel.getAuthentication().getAccessToken();
		Map<String,Object> errors = aRegisterDeviceGcmModel.validate();
		if (errors.size()!=0){
			RegisterDeviceGCMResponseEvent registerGCMResponseEvent = new RegisterDeviceGCMResponseEvent();
			registerGCMResponseEvent.setRequestObject(aRegisterDeviceGcmModel);
			registerGCMResponseEvent.setResponseType(ResponseType.ERROR);
			registerGCMResponseEvent.setResponseModel(ResponseModel.REGISTER_DEVICE_GCM);
			registerGCMResponseEvent.setResponseCode(ResponseCode.BAD_REQUEST);
			Gson gson = new Gson();
			registerGCMResponseEvent.setMessage(gson.toJson(errors));
			wrm.post(registerGCMResponseEvent);
		} else {
			// The header is "Bearer " followed by the token; for example, token xyz gives "Bearer
			// xyz".
			azyncServices.registerDeviceForPushNotification("Bearer "+accessToken, aRegisterDeviceGcmModel,
					new Callback<RegisterDeviceGCMResponseEvent>() {

						@Override
						public void failure(RetrofitError retrofitError) {
							aResponseHandler.failureHandler(retrofitError, ResponseModel.REGISTER_DEVICE_GCM, aRegisterDeviceGcmModel);
						}

						@Override
						public void success(
								RegisterDeviceGCMResponseEvent registerGcmResponseEvent,
								Response response) {
							aResponseHandler.successHandler(registerGcmResponseEvent, response, ResponseModel.REGISTER_DEVICE_GCM, aRegisterDeviceGcmModel);
						}
					});
		}
	}
	
	public void postGcmKey(final AzyncPostGCMKeyModel azyncGCMKeyModel){
		// As in registerDevice, the authentication is dereferenced ahead of validation.
		String accessToken = azyncGCMKeyModel.getAuthentication().getAccessToken();
		Map<String, Object> errors = azyncGCMKeyModel.validate();
		if(errors.size() != 0){
			PostGCMKeyResponseEvent postGCMResponseEvent = new PostGCMKeyResponseEvent();
			postGCMResponseEvent.setRequestObject(azyncGCMKeyModel);
			postGCMResponseEvent.setResponseType(ResponseType.ERROR);
			postGCMResponseEvent.setResponseModel(ResponseModel.POST_GCM_KEY);
			postGCMResponseEvent.setResponseCode(ResponseCode.BAD_REQUEST);
			Gson gson = new Gson();
			postGCMResponseEvent.setMessage(gson.toJson(errors));
			wrm.post(postGCMResponseEvent);
		}else{
			// The method returns before the reply arrives; success or failure runs later, and only
			// then is the response handler invoked.
			azyncServices.postGcmKey("Bearer "+accessToken, azyncGCMKeyModel, new Callback<PostGCMKeyResponseEvent>(){

				@Override
				public void success(PostGCMKeyResponseEvent gcmResponse,
						Response response) {
					aResponseHandler.successHandler(gcmResponse, response, ResponseModel.POST_GCM_KEY, azyncGCMKeyModel);
				}

				@Override
				public void failure(RetrofitError retrofitError) {
					aResponseHandler.failureHandler(retrofitError, ResponseModel.POST_GCM_KEY, azyncGCMKeyModel);
				}
				
			});
		}
	}

}
