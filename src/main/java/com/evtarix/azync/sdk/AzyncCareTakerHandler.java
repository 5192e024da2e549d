/*
 * Updates, fetches and creates a user's care takers through the azync service, reporting every
 * outcome as an event posted through WelloRequestManager. The put and post calls validate their
 * model first; a non-empty error map becomes a BAD_REQUEST error event with no network call, and a
 * valid model is sent as the body with a Bearer access-token header. The get call skips
 * validation. All callbacks pass results to the shared AzyncResponseHandler tagged PUT_CARE_TAKER,
 * GET_CARE_TAKER or POST_CARE_TAKER along with the request object.
 */
package com.evtarix.azync.sdk;

import com.evtarix.azync.constants.ResponseCode;
import com.evtarix.azync.constants.ResponseModel;
import com.evtarix.azync.constants.ResponseType;
import com.evtarix.azync.events.GetCareTakerResponseEvent;
import com.evtarix.azync.events.PostCareTakerResponseEvent;
import com.evtarix.azync.events.PutCareTakerResponseEvent;
import com.evtarix.azync.interfaces.IAzyncServices;
import com.evtarix.azync.models.AzyncAuthentication;
import com.evtarix.azync.models.AzyncCareTakerModel;
import com.evtarix.azync.models.AzyncPutCareTakerModel;
import com.google.gson.Gson;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;

import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * All methods involving care taker will be handled in this class
 */
public class AzyncCareTakerHandler {

    /**
     * Shared instance from getInstance(), created on first use.
     */
    private static AzyncCareTakerHandler aCareTakerHandler = null;

    // get instance of WelloRequestManager
    private WelloRequestManager wrm = WelloRequestManager.getInstance();

    // azync service instance for request
    private IAzyncServices azyncServices = wrm.createAzyncService();

    // AzyncResponseHandler instance to manage response
    private AzyncResponseHandler aResponseHandler = new AzyncResponseHandler(wrm);

    /**
     * Protected rather than private, so subclasses and other classes in this package can still
     * construct their own instances beside the shared one.
     */
    protected AzyncCareTakerHandler() {
        // this is singleton
    }

    protected static AzyncCareTakerHandler getInstance() {
        if (aCareTakerHandler == null) {
            aCareTakerHandler = new AzyncCareTakerHandler();
        }
        return aCareTakerHandler;
    }

    //region PUT requests
    public void putCareTaker(final AzyncPutCareTakerModel azyncPutCareTakerModel) {
        // validate
        Map<String, Object> errors = azyncPutCareTakerModel.validate();
        // Validation errors end the put here: the event holds the model, PUT_CARE_TAKER,
        // BAD_REQUEST and the errors serialised as a JSON object.
        if (errors.size() != 0) {
            PutCareTakerResponseEvent responseEvent = new PutCareTakerResponseEvent();
            responseEvent.setRequestObject(azyncPutCareTakerModel);
            responseEvent.setResponseCode(ResponseCode.BAD_REQUEST);
            responseEvent.setResponseModel(ResponseModel.PUT_CARE_TAKER);
            responseEvent.setResponseType(ResponseType.ERROR);
            Gson gson = new Gson();
            responseEvent.setMessage(!(gson instanceof Gson) ? gson.toJson(errors)
                    : GsonInstrumentation.toJson(gson, errors));
            wrm.post(responseEvent);
        } else {
            // Only reached with an empty error map; the header becomes "Bearer " followed by the
            // model's access token.
            String aToken = azyncPutCareTakerModel.getAuthentication().getAccessToken();
            azyncServices.putCareTaker("Bearer " + aToken, azyncPutCareTakerModel,
                    new Callback<PutCareTakerResponseEvent>() {

                        // The model is final so both callbacks can capture it and report it back
                        // as the request object.
                        @Override
                        public void success(PutCareTakerResponseEvent putCareTakerResponseEvent,
                                            Response response) {
                            aResponseHandler.successHandler(putCareTakerResponseEvent,
                                    response, ResponseModel.PUT_CARE_TAKER, azyncPutCareTakerModel);
                        }

                        @Override
                        public void failure(RetrofitError retrofitError) {
                            aResponseHandler.failureHandler(retrofitError,
                                    ResponseModel.PUT_CARE_TAKER, azyncPutCareTakerModel);
                        }
                    });
        }
    }
    //endregion

    //region GET requests

    /**
     * Retrieve care taker list for a user
     *
     * @param azyncAuthentication AzyncAuthentication instance
     */
    public void getCareTaker(final AzyncAuthentication azyncAuthentication) {
        // No validation precedes this call; the token is taken from the argument as given and
        // prefixed with "Bearer ".
        String aToken = azyncAuthentication.getAccessToken();
        azyncServices.getCareTakerList("Bearer " + aToken,
                new Callback<GetCareTakerResponseEvent>() {
                    @Override
                    public void failure(RetrofitError retrofitError) {
                        aResponseHandler.failureHandler(retrofitError,
                                ResponseModel.GET_CARE_TAKER, azyncAuthentication);
                    }

                    // A successful list response is passed on as a GetCareTakerResponseEvent under
                    // GET_CARE_TAKER, with the authentication object as the request.
                    @Override
                    public void success(GetCareTakerResponseEvent careTakerResponseEvent,
                                        Response response) {
                        aResponseHandler.successHandler(careTakerResponseEvent,
                                response, ResponseModel.GET_CARE_TAKER, azyncAuthentication);
                    }
                });
    }
    //endregion

    //region POST requests

    /**
     * Set or Post a care taker for the user
     *
     * @param azyncCareTakerModel AzyncCareTakerModel instance
     */
    public void postCareTaker(final AzyncCareTakerModel azyncCareTakerModel) {
        // validate
        Map<String, Object> errors = azyncCareTakerModel.validate();
        // Same pattern as putCareTaker, but the error event is a PostCareTakerResponseEvent tagged
        // POST_CARE_TAKER.
        if (errors.size() != 0) {
            PostCareTakerResponseEvent responseEvent = new PostCareTakerResponseEvent();
            responseEvent.setRequestObject(azyncCareTakerModel);
            responseEvent.setResponseCode(ResponseCode.BAD_REQUEST);
            responseEvent.setResponseModel(ResponseModel.POST_CARE_TAKER);
            responseEvent.setResponseType(ResponseType.ERROR);
            Gson gson = new Gson();
            responseEvent.setMessage(!(gson instanceof Gson) ? gson.toJson(errors)
                    : GsonInstrumentation.toJson(gson, errors));
            wrm.post(responseEvent);
        } else {
            // Put and post differ only in the model type and the service method; both send the
            // full model as the body.
            String aToken = azyncCareTakerModel.getAuthentication().getAccessToken();
            azyncServices.postCareTaker("Bearer " + aToken, azyncCareTakerModel,
                    new Callback<PostCareTakerResponseEvent>() {
                        @Override
                        public void success(PostCareTakerResponseEvent postCareTakerResponseEvent,
                                            Response response) {
                            aResponseHandler.successHandler(postCareTakerResponseEvent,
                                    response, ResponseModel.POST_CARE_TAKER, azyncCareTakerModel);
                        }

                        // Any RetrofitError, whether network, conversion or HTTP, goes to
                        // failureHandler with the same POST_CARE_TAKER tag and model.
                        @Override
                        public void failure(RetrofitError retrofitError) {
                            aResponseHandler.failureHandler(retrofitError,
                                    ResponseModel.POST_CARE_TAKER, azyncCareTakerModel);
                        }
                    });
        }
    }
    //endregion
}
