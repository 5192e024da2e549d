/*
 * Declares the two callbacks a response handler provides: one for a Retrofit failure and one for a
 * successful reply, each given its ResponseModel and request object.
 */
package com.evtarix.azync.sdk;

import com.evtarix.azync.constants.ResponseModel;
import com.evtarix.azync.events.AzResponseEvent;

import retrofit.RetrofitError;
import retrofit.client.Response;

public abstract class AzyncHandler {

	protected abstract void failureHandler(RetrofitError error,
			ResponseModel type, Object requestObject);

	protected abstract void successHandler(AzResponseEvent azResponseEvent,
			Response response, ResponseModel responseModel,
			Object requestObject);

}
