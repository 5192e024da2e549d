/*
 * Posts and fetches blood-pressure calibration data for a user, reporting results as events
 * through WelloRequestManager. The post first runs the model's validate(); errors turn into a
 * BAD_REQUEST error event without any network call, while a valid model is sent with its access
 * token as a Bearer header. The fetch skips validation and sends the given authentication's token
 * straight away. Both hand callback results to the shared AzyncResponseHandler with a
 * ResponseModel tag and the request object.
 */
package com.evtarix.azync.sdk;

import com.evtarix.azync.constants.ResponseCode;
import com.evtarix.azync.constants.ResponseModel;
import com.evtarix.azync.constants.ResponseType;
import com.evtarix.azync.events.GetBPCalibrationResponseEvent;
import com.evtarix.azync.events.PostBPCalibrationResponseEvent;
import com.evtarix.azync.interfaces.IAzyncServices;
import com.evtarix.azync.models.AzyncAuthentication;
import com.evtarix.azync.models.AzyncBloodCalibrationModel;
import com.google.gson.Gson;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;

import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * All methods involving blood pressure calibration will be handled in this class
 */
public class AzyncBPCalibrationHandler {

    /**
     * Single shared instance, built lazily by getInstance().
     */
    private static AzyncBPCalibrationHandler bpCalibrationHandler = null;

    // get instance of WelloRequestManager
    private WelloRequestManager wrm = WelloRequestManager.getInstance();

    // azyncService instance for request
    private IAzyncServices azyncService = wrm.createAzyncService();

    // instance of success & error class
    private AzyncResponseHandler aResponseHandler = new AzyncResponseHandler(wrm);

    private AzyncBPCalibrationHandler() {
        // this is singleton
    }

    protected static AzyncBPCalibrationHandler getInstance() {
        if (bpCalibrationHandler == null) {
            bpCalibrationHandler = new AzyncBPCalibrationHandler();
        }
        return bpCalibrationHandler;
    }

    //region requests

    /**
     * Post blood pressure calibration data
     *
     * @param bcModel AzyncBloodCalibrationModel instance
     */
    public void postBloodPressureCalibration(final AzyncBloodCalibrationModel bcModel) {
        // validate request
        Map<String, Object> errors = bcModel.validate();
        // The error event carries the model, POST_BP_CALIBRATION and the validation errors as a
        // JSON object keyed by field name.
        if (errors.size() != 0) {
            PostBPCalibrationResponseEvent responseEvent = new PostBPCalibrationResponseEvent();
            responseEvent.setRequestObject(bcModel);
            responseEvent.setResponseCode(ResponseCode.BAD_REQUEST);
            responseEvent.setResponseModel(ResponseModel.POST_BP_CALIBRATION);
            responseEvent.setResponseType(ResponseType.ERROR);
            Gson gson = new Gson();
            responseEvent.setMessage(!(gson instanceof Gson) ? gson.toJson(errors)
                    : GsonInstrumentation.toJson(gson, errors));
            wrm.post(responseEvent);
        } else {
            // Reached only when validate() returned no errors; the header is "Bearer " plus the
            // token, so a token abc123 goes out as "Bearer abc123", and the whole model is the
            // request body.
            String aToken = bcModel.getAuthentication().getAccessToken();
            azyncService.postBPCalibrationData("Bearer " + aToken, bcModel,
                    new Callback<PostBPCalibrationResponseEvent>() {
                        // Either outcome is tagged POST_BP_CALIBRATION with bcModel, which is
                        // final so the anonymous callback can capture it.
                        @Override
                        public void success(PostBPCalibrationResponseEvent postBpResponseEvent,
                                            Response response) {
                            aResponseHandler.successHandler(postBpResponseEvent, response,
                                    ResponseModel.POST_BP_CALIBRATION, bcModel);
                        }

                        @Override
                        public void failure(RetrofitError retrofitError) {
                            aResponseHandler.failureHandler(retrofitError,
                                    ResponseModel.POST_BP_CALIBRATION, bcModel);
                        }
                    });
        }
    }

    /**
     * Retrieve blood pressure calibration data for a user
     *
     * @param azyncAuthentication AzyncAuthentication instance
     */
    public void getBloodPressureCalibration(final AzyncAuthentication azyncAuthentication) {
        // No validation runs here: the token is read from the argument as it is, and the callback
        // reports under GET_BP_CALIBRATION_DATA with the authentication object as the request.
        String aToken = azyncAuthentication.getAccessToken();
        azyncService.getBPCalibrationData("Bearer " + aToken,
                new Callback<GetBPCalibrationResponseEvent>() {
                    @Override
                    public void failure(RetrofitError retrofitError) {
                        aResponseHandler.failureHandler(retrofitError,
                                ResponseModel.GET_BP_CALIBRATION_DATA, azyncAuthentication);
                    }

                    @Override
                    public void success(GetBPCalibrationResponseEvent getBPCalibrationResponseEvent,
                                        Response response) {
                        aResponseHandler.successHandler(getBPCalibrationResponseEvent, response,
                                ResponseModel.GET_BP_CALIBRATION_DATA, azyncAuthentication);
                    }
                });
    }


    //endregion
}
