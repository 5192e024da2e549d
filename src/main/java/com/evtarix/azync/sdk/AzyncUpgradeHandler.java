/*
 * Sends the two over-the-air upgrade requests: the upgrade list for a device family and model, and
 * the file info for one OTA id. Every outcome reaches callers only as an event on the shared
 * manager's bus, never as a return value. Each public method first validates its model, and a
 * failed check posts an error event at once. A valid model goes out through the Retrofit service,
 * whose callbacks pass the result to the response handler tagged with the matching ResponseModel.
 */
package com.evtarix.azync.sdk;

import com.evtarix.azync.constants.ResponseCode;
import com.evtarix.azync.constants.ResponseModel;
import com.evtarix.azync.constants.ResponseType;
import com.evtarix.azync.events.GetOtaFileInfoResponseEvent;
import com.evtarix.azync.events.OtaListResponseEvent;
import com.evtarix.azync.interfaces.IAzyncServices;
import com.evtarix.azync.models.AzyncGetOtaFileInfoModel;
import com.evtarix.azync.models.AzyncGetUpgradeModel;
import com.google.gson.Gson;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;

import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * This Handler handles which sends request to server to get list of available upgrades
 * for particular device and retrieve particular upgrade and it is responsible for linking
 * approriate event with approriate request.
 */
public class AzyncUpgradeHandler {

    /**
     * Created lazily by getInstance; the request factory hands out this one instance.
     */
    private static AzyncUpgradeHandler azyncUpgradeHandler = null;
    private WelloRequestManager wrm = WelloRequestManager.getInstance();
    /**
     * Fetched once when the single instance is built and kept for its lifetime, so the headers and
     * executors it was built with stay with this handler.
     */
    private IAzyncServices azyncService = wrm.createAzyncService();
    /**
     * Turns Retrofit success and failure callbacks into bus events for both request methods.
     */
    private AzyncResponseHandler aResponseHandler = new AzyncResponseHandler(wrm);

    private AzyncUpgradeHandler() {

    }

    protected static AzyncUpgradeHandler getInstance() {
        if (azyncUpgradeHandler == null) {
            azyncUpgradeHandler = new AzyncUpgradeHandler();
        }
        return azyncUpgradeHandler;
    }

    /**
     * Sends request to fetch list of available upgrades.
     *
     * @param azyncGetUpgradeModel
     */
    public void getUpgradeList(final AzyncGetUpgradeModel azyncGetUpgradeModel) {
        // Validation runs before any network work; an empty map means the model passed, and any
        // entry means the request is never sent.
        Map<String, Object> errors = azyncGetUpgradeModel.validate();
        if (errors.size() != 0) {
            OtaListResponseEvent upgradeResponseEvent = new OtaListResponseEvent();
            upgradeResponseEvent.setResponseType(ResponseType.ERROR);
            upgradeResponseEvent.setResponseModel(ResponseModel.GET_UPGRADE_LIST);
            upgradeResponseEvent.setResponseCode(ResponseCode.BAD_REQUEST);
            Gson gson = new Gson();
            // The whole errors map becomes the message, so a map with two entries yields a JSON
            // object with those two keys for the subscriber to read.
            upgradeResponseEvent.setMessage(GsonInstrumentation.toJson(gson, errors));
            // Posting is the only output of the error path; nothing is returned or thrown to the
            // caller.
            wrm.post(upgradeResponseEvent);
        } else {
            String accessToken = azyncGetUpgradeModel.getAuthentication().getAccessToken();
            // The token is sent as a Bearer credential; for a token abc the header value is Bearer
            // abc.
            String authorization = "Bearer " + accessToken;

            // The call is asynchronous: the method returns at once, and exactly one of the two
            // callback methods later runs with the outcome.
            azyncService.getOtaList(authorization, azyncGetUpgradeModel.getDeviceFamily(), azyncGetUpgradeModel.getModel(),
                    new Callback<OtaListResponseEvent>() {
                        // The request model travels with the response so the handler can tie the
                        // resulting event to this request.
                        @Override
                        public void success(OtaListResponseEvent updgradeResponse, Response response) {

                            // handle the successful response
                            aResponseHandler.successHandler(updgradeResponse, response, ResponseModel.GET_UPGRADE_LIST,
                                    azyncGetUpgradeModel);
                        }

                        @Override
                        public void failure(RetrofitError retrofitError) {
                            // handle the failure response
                            aResponseHandler.failureHandler(retrofitError, ResponseModel.GET_UPGRADE_LIST,
                                    azyncGetUpgradeModel);

                        }
                    });


        }
    }

    /**
     * Sends request to fetch file info for particular OTA_ID.
     *
     * @param azyncGetOtaFileInfoModel
     */
    public void getOtaFileInfo(final AzyncGetOtaFileInfoModel azyncGetOtaFileInfoModel) {
        // Same validate-then-send flow as getUpgradeList, but it posts a
        // GetOtaFileInfoResponseEvent tagged GET_UPGRADE_FILE_INFO.
        Map<String, Object> errors = azyncGetOtaFileInfoModel.validate();
        if (errors.size() != 0) {
            GetOtaFileInfoResponseEvent upgradeResponseEvent = new GetOtaFileInfoResponseEvent();
            upgradeResponseEvent.setResponseType(ResponseType.ERROR);
            upgradeResponseEvent.setResponseModel(ResponseModel.GET_UPGRADE_FILE_INFO);
            upgradeResponseEvent.setResponseCode(ResponseCode.BAD_REQUEST);
            Gson gson = new Gson();
            upgradeResponseEvent.setMessage(GsonInstrumentation.toJson(gson, errors));
            wrm.post(upgradeResponseEvent);
        } else {

            String accessToken = azyncGetOtaFileInfoModel.getAuthentication().getAccessToken();
            String authorization = "Bearer " + accessToken;

            // Only the token and the OTA id are sent; subscribers get the result through the
            // response handler.
            azyncService.getOtaById(authorization, azyncGetOtaFileInfoModel.getOtaId(),
                    new Callback<GetOtaFileInfoResponseEvent>() {
                        @Override
                        public void success(GetOtaFileInfoResponseEvent getOtaFileInfoResponseEvent, Response response) {

                            // handle the successful response
                            aResponseHandler.successHandler(getOtaFileInfoResponseEvent, response, ResponseModel.GET_UPGRADE_FILE_INFO,
                                    azyncGetOtaFileInfoModel);
                        }

                        @Override
                        public void failure(RetrofitError retrofitError) {
                            // handle the failure response
                            aResponseHandler.failureHandler(retrofitError, ResponseModel.GET_UPGRADE_FILE_INFO,
                                    azyncGetOtaFileInfoModel);

                        }
                    });


        }
    }

}
