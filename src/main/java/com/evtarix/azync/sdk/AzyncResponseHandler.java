/*
 * Turns the outcome of each Retrofit call the SDK makes into an event posted on the
 * WelloRequestManager. Each event is tied to a ResponseModel that says which request it answers.
 * successHandler fills the common fields and postSucessHandler posts the event. failureHandler
 * splits failures into network errors, server errors with no body, and HTTP errors whose JSON body
 * supplies a message and an error code. Server error code 602 queues the failed request for its
 * user in the RefreshTokenRequestHandler and starts one token refresh. When that refresh succeeds,
 * callNextRequest re-sends every queued request with the new tokens and the queue is cleared; a
 * failed refresh clears the queue and posts an AzyncUnauthorizedModel instead.
 */
package com.evtarix.azync.sdk;

import android.util.Log;

import com.evtarix.azync.constants.ResponseCode;
import com.evtarix.azync.constants.ResponseModel;
import com.evtarix.azync.constants.ResponseType;
import com.evtarix.azync.events.AzResponseEvent;
import com.evtarix.azync.events.ChangeEmailResponseEvent;
import com.evtarix.azync.events.ChangePasswordResponseEvent;
import com.evtarix.azync.events.DeactivateResponseEvent;
import com.evtarix.azync.events.ForgotPasswordResponseEvent;
import com.evtarix.azync.events.GetBPCalibrationResponseEvent;
import com.evtarix.azync.events.GetCareTakerResponseEvent;
import com.evtarix.azync.events.GetECGBySyncIdResponseEvent;
import com.evtarix.azync.events.GetFitbitStepsResponseEvent;
import com.evtarix.azync.events.GetOtaFileInfoResponseEvent;
import com.evtarix.azync.events.GetRawDataBySyncIdResponseEvent;
import com.evtarix.azync.events.GetSyncIdsResponseEvent;
import com.evtarix.azync.events.GetSyncIdsWithModelResponseEvent;
import com.evtarix.azync.events.GetSyncResponseEvent;
import com.evtarix.azync.events.LoginResponseEvent;
import com.evtarix.azync.events.LogoutResponseEvent;
import com.evtarix.azync.events.NetworkErrorEvent;
import com.evtarix.azync.events.OtaListResponseEvent;
import com.evtarix.azync.events.PostBPCalibrationResponseEvent;
import com.evtarix.azync.events.PostCareTakerResponseEvent;
import com.evtarix.azync.events.PostFitbitTokenResponseEvent;
import com.evtarix.azync.events.PostGCMKeyResponseEvent;
import com.evtarix.azync.events.PostSyncDataSharingResponseEvent;
import com.evtarix.azync.events.PostSyncResponseEvent;
import com.evtarix.azync.events.PostVisitorSyncResponseEvent;
import com.evtarix.azync.events.PutCareTakerResponseEvent;
import com.evtarix.azync.events.PutUserProfileResponseEvent;
import com.evtarix.azync.events.RegisterDeviceGCMResponseEvent;
import com.evtarix.azync.events.SettingsResponseEvent;
import com.evtarix.azync.events.SignUpResponseEvent;
import com.evtarix.azync.events.UserProfileResponseEvent;
import com.evtarix.azync.models.AzyncAuthentication;
import com.evtarix.azync.models.AzyncBloodCalibrationModel;
import com.evtarix.azync.models.AzyncCareTakerModel;
import com.evtarix.azync.models.AzyncChangeEmailModel;
import com.evtarix.azync.models.AzyncChangePasswordModel;
import com.evtarix.azync.models.AzyncDeactivateAccountModel;
import com.evtarix.azync.models.AzyncForgotPasswordModel;
import com.evtarix.azync.models.AzyncGetFitbitStepsModel;
import com.evtarix.azync.models.AzyncGetOtaFileInfoModel;
import com.evtarix.azync.models.AzyncGetSyncBetweenDateModel;
import com.evtarix.azync.models.AzyncGetSyncIdByTimestamp;
import com.evtarix.azync.models.AzyncGetSyncModel;
import com.evtarix.azync.models.AzyncGetSyncPrevNextModel;
import com.evtarix.azync.models.AzyncGetUpgradeModel;
import com.evtarix.azync.models.AzyncLoginModel;
import com.evtarix.azync.models.AzyncPostFitbitTokenModel;
import com.evtarix.azync.models.AzyncPostGCMKeyModel;
import com.evtarix.azync.models.AzyncPutCareTakerModel;
import com.evtarix.azync.models.AzyncRefreshTokenModel;
import com.evtarix.azync.models.AzyncRegisterDeviceGCMModel;
import com.evtarix.azync.models.AzyncSettingsModel;
import com.evtarix.azync.models.AzyncSyncDataShareModel;
import com.evtarix.azync.models.AzyncSyncModel;
import com.evtarix.azync.models.AzyncUnauthorizedModel;
import com.evtarix.azync.models.AzyncUserProfileModel;
import com.evtarix.azync.utils.AzStringUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.EOFException;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.Iterator;
import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Concrete AzyncHandler whose two overrides, successHandler and failureHandler, are the entry
 * points. Every other method is a private helper reached from them, and every event or
 * unauthorized model it produces leaves through wrm.post.
 */
public class AzyncResponseHandler extends AzyncHandler {

    /**
     * Receives every event this handler posts and supplies the request factory that
     * callNextRequest uses to re-send queued requests; it is set once by the constructor.
     */
    private WelloRequestManager wrm = null;
    /**
     * Holds per-user queues of AzyncRefreshTokenModel entries waiting for a token refresh.
     * failureHandler adds to them and clears them, and postSucessHandler drains them after a
     * refresh succeeds.
     */
    private RefreshTokenRequestHandler refreshTokenRequestHandler;
    private final static String TAG_NAME = "AZYNC";

    /**
     * Keeps the manager passed in as the target of all posts and takes the queue holder from
     * RefreshTokenRequestHandler.getInstance() rather than from the caller.
     */
    public AzyncResponseHandler(WelloRequestManager welloRequestManager) {
        this.wrm = welloRequestManager;
        refreshTokenRequestHandler = RefreshTokenRequestHandler.getInstance();
    }

    /**
     * Reads an error body as JSON, records the server's numeric error code on responseEvent and
     * returns the text to use as the event message. Two shapes carry a code:
     * {"error_code":602,"detail":"..."} gives 602 and the detail text, and
     * {"detail":{"error_code":601,"description":"..."}} gives 601 and the description. For a plain
     * string detail, as in {"detail":"..."}, the inner catch returns that string with code 0. Any
     * other failure returns the body unchanged and leaves the event's error code as it was.
     */
    private String checkMessageTypeAndFormResponse(AzResponseEvent responseEvent,
                                                   String message) {
        // Stays 0 unless a code is read, which is the value the string-detail catch records.
        int error_code = 0;
        try {
            // parse throws on malformed text, and getAsJsonObject throws when the body is valid
            // JSON but not an object, such as a bare string; both land in the outer catch, so a
            // body that is not a JSON object is returned as the message unchanged.
            JsonElement jelement = new JsonParser().parse(message);
            JsonObject jobject = jelement.getAsJsonObject();

            try {
                // A top-level error_code takes priority over any error_code nested inside detail.
                if (jobject.has("error_code")) {
                    // Gson's getAsInt also accepts a numeric string such as "602"; a non-numeric
                    // value throws NumberFormatException, which only the outer catch absorbs, so
                    // the raw body becomes the message.
                    error_code = jobject.getAsJsonPrimitive("error_code").getAsInt();
                    message = jobject.getAsJsonPrimitive("detail").getAsString();
                } else {
                    // Gson casts the member here, so this is the step that throws
                    // ClassCastException when detail is a string and sends control to the inner
                    // catch. A missing detail gives null and a NullPointerException, which skips
                    // the inner catch.
                    JsonObject detailObject = jobject.getAsJsonObject("detail");
                    if (detailObject.has("error_code")) {
                        error_code = detailObject.getAsJsonPrimitive("error_code").getAsInt();
                        message = detailObject.getAsJsonPrimitive("description").getAsString();
                    } else {
                        message = jobject.getAsJsonPrimitive("detail").getAsString();
                        error_code = -1;
                    }
                }
                // Only reached when a branch above completed; a missing detail or description
                // throws first, so no code is recorded for that body.
                responseEvent.setErrorCode(error_code);
            } catch (ClassCastException e) {

                JsonPrimitive detailString = jobject.getAsJsonPrimitive("detail");
                message = detailString.getAsString();
                responseEvent.setErrorCode(error_code);

            }
        } catch (Exception e) {
            // Every path that reaches this catch throws before message is reassigned, so the
            // caller gets the raw body back as the message.
            Log.e(TAG_NAME, e.getMessage());

        }

        return message;

    }

    /**
     * Creates the empty event that failureHandler fills for a failed request of responseModel.
     * Several models share a type: GET_SETTINGS and PUT_SETTINGS both get SettingsResponseEvent,
     * and GET_SYNC_MODELS_BETWEEN_DATES, SYNC_NEXT_RECORDS and SYNC_PREV_RECORDS all get
     * GetSyncIdsWithModelResponseEvent. A model without a branch, such as GET_LATEST_UPGRADE or
     * the graph models, yields null. failureHandler uses the result without a null check, so every
     * model that can reach it past the network check needs a branch here.
     */
    private AzResponseEvent getResponseEvent(ResponseModel responseModel) {
        AzResponseEvent responseEvent = null;

        if (responseModel == ResponseModel.GET_SYNC_BY_ID) {
            responseEvent = new GetSyncResponseEvent();
        }
        else if (responseModel == ResponseModel.POST_VISITOR_SYNC) {
            responseEvent = new PostVisitorSyncResponseEvent();
        }
        else if (responseModel == ResponseModel.POST_SYNC) {
            responseEvent = new PostSyncResponseEvent();
        }
        else if (responseModel == ResponseModel.CHANGE_PASSWORD) {
            responseEvent = new ChangePasswordResponseEvent();
        }
        else if (responseModel == ResponseModel.DEACTIVATE_ACCOUNT) {
            responseEvent = new DeactivateResponseEvent();
        }
        else if (responseModel == ResponseModel.FORGOT_PASSWORD) {
            responseEvent = new ForgotPasswordResponseEvent();
        }
        else if (responseModel == ResponseModel.GET_USER_PROFILE) {
            responseEvent = new UserProfileResponseEvent();
        }
        else if (responseModel == ResponseModel.LOGIN) {
            responseEvent = new LoginResponseEvent();

        }

        else if (responseModel == ResponseModel.LOGOUT) {
            responseEvent = new LogoutResponseEvent();
        }

        else if (responseModel == ResponseModel.REFRESH_TOKEN) {
            // Uses the same type that postSucessHandler casts successful refresh results to, so a
            // failed refresh and a successful one reach listeners as the same event class.
            responseEvent = new LoginResponseEvent();

        }
        else if (responseModel == ResponseModel.SIGNUP) {
            responseEvent = new SignUpResponseEvent();
        }
        else if (responseModel == ResponseModel.GET_UPGRADE_FILE_INFO) {
            responseEvent = new GetOtaFileInfoResponseEvent();
        }
        else if (responseModel == ResponseModel.PUT_USER_PROFILE) {
            responseEvent = new PutUserProfileResponseEvent();
        }
        else if (responseModel == ResponseModel.POST_FITBIT_TOKEN) {
            responseEvent = new PostFitbitTokenResponseEvent();
        }
        else if (responseModel == ResponseModel.GET_FITBIT_STEPS) {
            responseEvent = new GetFitbitStepsResponseEvent();
        }
        else if (responseModel == ResponseModel.POST_CARE_TAKER) {
            responseEvent = new PostCareTakerResponseEvent();
        }
        else if (responseModel == ResponseModel.GET_CARE_TAKER) {
            responseEvent = new GetCareTakerResponseEvent();
        }
        else if (responseModel == ResponseModel.PUT_CARE_TAKER) {
            responseEvent = new PutCareTakerResponseEvent();
        }
        else if (responseModel == ResponseModel.POST_GCM_KEY) {
            responseEvent = new PostGCMKeyResponseEvent();
        }
        else if (responseModel == ResponseModel.REGISTER_DEVICE_GCM) {
            responseEvent = new RegisterDeviceGCMResponseEvent();
        }
        else if (responseModel == ResponseModel.POST_BP_CALIBRATION) {
            responseEvent = new PostBPCalibrationResponseEvent();
        }
        else if (responseModel == ResponseModel.GET_BP_CALIBRATION_DATA) {
            responseEvent = new GetBPCalibrationResponseEvent();
        }
        else if (responseModel == ResponseModel.GET_SETTINGS || responseModel == ResponseModel.PUT_SETTINGS) {
            responseEvent = new SettingsResponseEvent();
        }
        else if(responseModel == ResponseModel.GET_SYNC_IDS_BETWEEN_DATES ||
                responseModel == ResponseModel.GET_SYNC_BY_TIMESTAMP) {
            responseEvent = new GetSyncIdsResponseEvent();
        }
        else if(responseModel == ResponseModel.GET_SYNC_MODELS_BETWEEN_DATES) {
            responseEvent = new GetSyncIdsWithModelResponseEvent();
        }
        else if(responseModel == ResponseModel.SYNC_DATA_SHARING) {
            responseEvent = new PostSyncDataSharingResponseEvent();
        }
        else if(responseModel == ResponseModel.GET_ECG_BY_SYNC_ID) {
            responseEvent = new GetECGBySyncIdResponseEvent();
        }
        else if (responseModel == ResponseModel.SYNC_NEXT_RECORDS ||
                responseModel == ResponseModel.SYNC_PREV_RECORDS) {
            responseEvent = new GetSyncIdsWithModelResponseEvent();
        }
        else if (responseModel == ResponseModel.CHANGE_EMAIL) {
            responseEvent = new ChangeEmailResponseEvent();
        }
        else if (responseModel == ResponseModel.GET_UPGRADE_LIST) {
            responseEvent = new OtaListResponseEvent();
        }
        else if (responseModel == ResponseModel.GET_RAW_DATA_BY_SYNC_ID) {
            responseEvent = new GetRawDataBySyncIdResponseEvent();
        }

        return responseEvent;
    }

    /**
     * Reports a failure that has no usable HTTP response as a NetworkErrorEvent that carries
     * ResponseCode.NETWORK_ERROR, the model and the original request object, so listeners can tell
     * which call failed. Only RetrofitError.Kind.NETWORK keeps Retrofit's own message. Other kinds
     * arrive here because their cause was a socket, timeout, connect or EOF exception, and they
     * get the fixed retry hint instead.
     */
    private void networkErrorHandler(RetrofitError retrofitError,
                                     ResponseModel responseModel,
                                     Object requestObject) {
        NetworkErrorEvent networkErrorEvent = new NetworkErrorEvent();
        networkErrorEvent.setRequestObject(requestObject);
        if(retrofitError.getKind() == RetrofitError.Kind.NETWORK) {
            networkErrorEvent.setMessage(retrofitError.getMessage());
        }
        else
        {
            networkErrorEvent.setMessage("Connection Timeout. Try again!!");
        }
        // getMessage can be null, so a fixed text is logged in that case.
        Log.e(TAG_NAME, retrofitError.getMessage() == null ? "Unexpected Error "
                : retrofitError.getMessage());
        networkErrorEvent.setResponseModel(responseModel);
        networkErrorEvent.setResponseType(ResponseType.ERROR);
        networkErrorEvent.setRequestObject(requestObject);
        networkErrorEvent.setResponseCode(ResponseCode.NETWORK_ERROR);

        wrm.post(networkErrorEvent);
    }

    /**
     * Finds the credentials inside a request object so failureHandler can learn the user id. An
     * object that is itself an AzyncAuthentication is returned directly; callNextRequest, for
     * example, passes only credentials to getSettings and getUserProfile. That check must stay
     * first: a GET_SETTINGS request object may be a bare AzyncAuthentication, which the
     * AzyncSettingsModel cast below would reject. Each other branch casts to the model its request
     * uses and throws ClassCastException on any other type. Models with no branch, such as LOGIN,
     * SIGNUP and FORGOT_PASSWORD, give null, which failureHandler treats as having no user.
     */
    private AzyncAuthentication getAzyncAuthentication(ResponseModel responseModel, Object requestObject) {
        AzyncAuthentication authentication = null;
        if(requestObject instanceof AzyncAuthentication){
            authentication = ((AzyncAuthentication) requestObject);
        }
        else if (responseModel == ResponseModel.CHANGE_PASSWORD) {
            authentication = ((AzyncChangePasswordModel) requestObject).getAuthentication();
        } else if (responseModel == ResponseModel.DEACTIVATE_ACCOUNT) {
            authentication = ((AzyncDeactivateAccountModel) requestObject).getAuthentication();
        }
        else if(responseModel == ResponseModel.GET_FITBIT_STEPS) {
            authentication = ((AzyncGetFitbitStepsModel) requestObject).getAuthentication();
        }
        else if(responseModel == ResponseModel.GET_SYNC_BY_ID) {
            authentication = ((AzyncGetSyncModel) requestObject).getAuthentication();
        }
        else if(responseModel == ResponseModel.POST_BP_CALIBRATION) {
            authentication = ((AzyncBloodCalibrationModel) requestObject).getAuthentication();
        }
        else if(responseModel == ResponseModel.POST_CARE_TAKER) {
            authentication = ((AzyncCareTakerModel) requestObject).getAuthentication();
        }
        else if(responseModel == ResponseModel.POST_FITBIT_TOKEN) {
            authentication = ((AzyncPostFitbitTokenModel) requestObject).getAuthentication();
        }
        else if(responseModel == ResponseModel.POST_GCM_KEY) {
            authentication = ((AzyncPostGCMKeyModel) requestObject).getAuthentication();
        }
        else if(responseModel == ResponseModel.POST_SYNC) {
            authentication = ((AzyncSyncModel) requestObject).getAuthentication();
        }
        else if(responseModel == ResponseModel.POST_VISITOR_SYNC) {
            authentication = ((AzyncSyncModel) requestObject).getAuthentication();
        }
        else if(responseModel == ResponseModel.PUT_CARE_TAKER) {
            authentication = ((AzyncPutCareTakerModel) requestObject).getAuthentication();
        }
        else if(responseModel == ResponseModel.PUT_USER_PROFILE) {
            authentication = ((AzyncUserProfileModel) requestObject).getAuthentication();
        }
        else if(responseModel == ResponseModel.REFRESH_TOKEN) {
            // A refresh carries the AzyncRefreshTokenModel built in failureHandler, so this is the
            // user whose queue the refresh serves.
            authentication = ((AzyncRefreshTokenModel) requestObject).getAuthentication();
        }
        else if (responseModel == ResponseModel.REGISTER_DEVICE_GCM) {
            authentication = ((AzyncRegisterDeviceGCMModel) requestObject).getAuthentication();
        }
        else if(responseModel == ResponseModel.GET_SETTINGS) {
            authentication = ((AzyncSettingsModel) requestObject).getAuthentication();
        }
        else if(responseModel == ResponseModel.PUT_SETTINGS) {
            authentication = ((AzyncSettingsModel) requestObject).getAuthentication();
        }
        else if(responseModel == ResponseModel.GET_SYNC_IDS_BETWEEN_DATES
                || responseModel == ResponseModel.GET_SYNC_MODELS_BETWEEN_DATES) {
            authentication = ((AzyncGetSyncBetweenDateModel) requestObject).getAuthentication();
        }
        else if(responseModel == ResponseModel.SYNC_DATA_SHARING) {
            authentication = ((AzyncSyncDataShareModel) requestObject).getAuthentication();
        }
        else if(responseModel == ResponseModel.GET_ECG_BY_SYNC_ID
                || responseModel == ResponseModel.GET_RAW_DATA_BY_SYNC_ID) {
            authentication = ((AzyncGetSyncModel) requestObject).getAuthentication();
        }
        else if(responseModel == ResponseModel.SYNC_NEXT_RECORDS ||
                responseModel == ResponseModel.SYNC_PREV_RECORDS) {
            authentication = ((AzyncGetSyncPrevNextModel) requestObject).getAuthentication();
        }
        else if (responseModel == ResponseModel.GET_BLOOD_PRESSURE_GRAPH ||
                responseModel == ResponseModel.GET_HEART_RATE_GRAPH ||
                responseModel == ResponseModel.GET_PULSE_OXI_GRAPH ||
                responseModel == ResponseModel.GET_RESPIRATION_RATE_GRAPH ||
                responseModel == ResponseModel.GET_TEMPERATURE_GRAPH) {
            authentication = ((AzyncGetSyncBetweenDateModel) requestObject).getAuthentication();
        }
        else if (responseModel == ResponseModel.CHANGE_EMAIL) {
            authentication = ((AzyncChangeEmailModel) requestObject).getAuthentication();
        }
        else if(responseModel == ResponseModel.GET_SYNC_BY_TIMESTAMP) {
            authentication = ((AzyncGetSyncIdByTimestamp) requestObject).getAuthentication();
        }
        else if (responseModel == ResponseModel.GET_UPGRADE_LIST ||
                responseModel == ResponseModel.GET_LATEST_UPGRADE){
            authentication = ((AzyncGetUpgradeModel) requestObject).getAuthentication();
        }

        return authentication;
    }

    /**
     * Turns a failed call into a NetworkErrorEvent, an error event for responseModel, or, for
     * server error code 602, a queued retry behind a token refresh. A failed refresh, or code 601
     * or 603, also posts an AzyncUnauthorizedModel for the user alongside the error event.
     */
    @Override
    protected void failureHandler(RetrofitError retrofitError,
                                  ResponseModel responseModel,
                                  Object requestObject) {

        // Checked before anything reads the response, because these failures carry no HTTP status.
        // An error whose cause is a socket, timeout, connect or EOF exception counts as a network
        // problem whatever Kind Retrofit gave it.
        if (retrofitError.getKind() == RetrofitError.Kind.NETWORK ||
                retrofitError.getCause() instanceof SocketException ||
                retrofitError.getCause() instanceof SocketTimeoutException ||
                retrofitError.getCause() instanceof ConnectException ||
                retrofitError.getCause() instanceof EOFException) {
            networkErrorHandler(retrofitError, responseModel, requestObject);
            return;
        }

        AzResponseEvent responseEvent = getResponseEvent(responseModel);

        responseEvent.setResponseType(ResponseType.ERROR);

        // The request object and model are copied onto the event so listeners can match the error
        // to the call that caused it.
        responseEvent.setRequestObject(requestObject);

        responseEvent.setResponseModel(responseModel);

        Response failure_response = retrofitError.getResponse();

        // With no response or no body there is neither a JSON error code nor a message to parse.
        // The event is posted at once with ResponseCode.UNEXPECTED, and a message ending in that
        // code in angle brackets, whatever the HTTP status. The refresh and unauthorized handling
        // below is skipped.
        if (failure_response == null || failure_response.getBody() == null) {


            responseEvent.setMessage("There's a problem.You seem to be\nexperiencing a Server problem.\n<" + ResponseCode.UNEXPECTED.toString()
                    + ">");
            responseEvent.setResponseCode(ResponseCode.UNEXPECTED);

            wrm.post(responseEvent);
            return;

        }
        // The body is read once here; the message and error code parsed from it decide every
        // branch below.
        String responseBody = AzStringUtils.getStringFromInputStream(failure_response.getBody());

        responseEvent.setMessage(checkMessageTypeAndFormResponse(responseEvent,
                responseBody));

        int statusCode = failure_response.getStatus();
        ResponseCode responseCode = ResponseCode.fromValue(statusCode);

        // For these four server-side codes the parsed body text is replaced by a generic
        // server-problem message that ends with the code in angle brackets. The error code parsed
        // from the body is kept, so the 601, 602 and 603 checks below still apply.
        if (responseCode == ResponseCode.INTERNAL_SERVER_ERROR ||
                responseCode == ResponseCode.GATEWAY_TIME_OUT ||
                responseCode == ResponseCode.SERVICE_UNAVAILABLE ||
                responseCode == ResponseCode.BAD_GATEWAY) {

            responseEvent.setMessage("There's a problem.You seem to be\nexperiencing a Server problem.\n<" + responseCode
                    + ">");
        }

        // Checked before the error-code branches, so a failed refresh never starts another
        // refresh, even when its body carries 602. With a user id, that user's queue is cleared,
        // so no queued request is re-sent, and an AzyncUnauthorizedModel is posted. There is no
        // return, so the error event is also posted at the end, with the HTTP status, or with the
        // UNAUTHORIZED value when a user id was found.
        if(responseModel == ResponseModel.REFRESH_TOKEN) {
            AzyncAuthentication azyncAuthentication = getAzyncAuthentication(responseModel, requestObject);
            if(azyncAuthentication != null) {
                String userId = azyncAuthentication.getUserId();
                if(userId != null) {
                    AzyncUnauthorizedModel azyncUnauthorizedModel = new AzyncUnauthorizedModel();
                    azyncUnauthorizedModel.setUserId(userId);
                    refreshTokenRequestHandler.clearPendingRequest(userId);
                    // Overwriting statusCode also sets the response code of the error event posted
                    // at the end of the method.
                    statusCode = ResponseCode.UNAUTHORIZED.getErrorCode();
                    azyncUnauthorizedModel.setStatusCode(statusCode);
                    wrm.post(azyncUnauthorizedModel);
                }
            }
        }

        // 601 and 603 end the session, 602 means the access token must be refreshed
        else if (responseEvent.getErrorCode() == 603 ||
                responseEvent.getErrorCode() == 601) {

            // These codes post the unauthorized model without touching any refresh queue, then
            // fall through so the error event is posted as well.
            AzyncAuthentication azyncAuthentication =
                    getAzyncAuthentication(responseModel, requestObject);
            if(azyncAuthentication != null) {
                String userId = azyncAuthentication.getUserId();
                if(userId != null) {
                    AzyncUnauthorizedModel azyncUnauthorizedModel = new AzyncUnauthorizedModel();
                    azyncUnauthorizedModel.setUserId(userId);
                    // As in the refresh branch, this overwrite also becomes the final error
                    // event's response code.
                    statusCode = ResponseCode.UNAUTHORIZED.getErrorCode();
                    azyncUnauthorizedModel.setStatusCode(statusCode);
                    wrm.post(azyncUnauthorizedModel);
                }
            }
        }
        else if(responseEvent.getErrorCode() == 602) {
            // A 602 error is answered by refreshing the user's tokens and re-sending the failed
            // request, so the caller gets the outcome of the retried request and never this error
            // event, unless no authentication can be taken from the request.
            AzyncAuthentication azyncAuthentication =
                    getAzyncAuthentication(responseModel, requestObject);
            if(azyncAuthentication != null) {
                String userId = azyncAuthentication.getUserId();
                if (userId != null) {
                    // nextRequest and parameters let callNextRequest rebuild the same call later,
                    // with the credentials swapped for refreshed ones.
                    AzyncRefreshTokenModel azyncRefreshTokenModel = new AzyncRefreshTokenModel();
                    azyncRefreshTokenModel.setAuthentication(azyncAuthentication);
                    azyncRefreshTokenModel.setNextRequest(responseModel);
                    azyncRefreshTokenModel.setParameters(requestObject);

                    // The emptiness check runs before the add below, so only a 602 that finds the
                    // user's queue empty starts a refresh; later ones for the same user just join
                    // the queue. Example: three requests fail with 602 in turn. The first finds no
                    // entries and calls refresh_token, and the second and third find one and two
                    // entries and only append.
                    List<AzyncRefreshTokenModel> refreshTokenModelList =
                            refreshTokenRequestHandler.getPendingRequests(userId);
                    if(refreshTokenModelList == null ||
                            (refreshTokenModelList != null && refreshTokenModelList.size() == 0)) {
                        AzyncAuthenticationHandler azAuthenticationHandler = WelloRequestManager.getInstance()
                                .getRequestFactory().createLoginRequest();
                        // The refresh request's object is this AzyncRefreshTokenModel, and
                        // postSucessHandler later reads the user id and email from it.
                        azAuthenticationHandler.refresh_token(azyncRefreshTokenModel);
                    }

                    // The request that started the refresh is queued too, so it is re-sent along
                    // with every other queued request.
                    refreshTokenRequestHandler.add(userId, azyncRefreshTokenModel);
                }
            }//azyncAuthentication
            else {
                // Without credentials there is no user queue to join, so the error is posted to
                // listeners like any other.
                Log.w("AZYNC_REFRESH_TOKEN", "HTTP Status 602 received after user session cleared.");
                responseEvent.setResponseCode(ResponseCode.fromValue(statusCode));
                wrm.post(responseEvent);
            }
            // Returns without posting the error event unless no authentication could be taken,
            // even when the user id is missing and nothing was queued.
            return;
        }

        // statusCode is still the HTTP status unless a branch above replaced it with the
        // UNAUTHORIZED code.
        responseEvent.setResponseCode(ResponseCode.fromValue(statusCode));

        wrm.post(responseEvent);

    }

    /**
     * Casts the event to the type its model expects and posts it; each branch posts the object it
     * received. An event of another type throws ClassCastException, and a model with no branch,
     * such as a graph model, posts nothing. The LOGIN/REFRESH_TOKEN branch also drains the refresh
     * queue.
     */
    private void postSucessHandler(ResponseModel responseModel,
                                   AzResponseEvent aResponseEvent) {

        if (responseModel == ResponseModel.GET_SYNC_BY_ID) {
            GetSyncResponseEvent responseEvent =
                    (GetSyncResponseEvent) aResponseEvent;

            wrm.post(responseEvent);

        } else if (responseModel == ResponseModel.POST_VISITOR_SYNC) {
            PostVisitorSyncResponseEvent responseEvent =
                    (PostVisitorSyncResponseEvent) aResponseEvent;

            wrm.post(responseEvent);

        } else if (responseModel == ResponseModel.POST_SYNC) {
            PostSyncResponseEvent responseEvent = (PostSyncResponseEvent) aResponseEvent;

            wrm.post(responseEvent);

        } else if (responseModel == ResponseModel.CHANGE_PASSWORD) {
            ChangePasswordResponseEvent responseEvent =
                    (ChangePasswordResponseEvent) aResponseEvent;

            wrm.post(responseEvent);

        } else if (responseModel == ResponseModel.DEACTIVATE_ACCOUNT) {
            DeactivateResponseEvent responseEvent =
                    (DeactivateResponseEvent) aResponseEvent;

            wrm.post(responseEvent);

        } else if (responseModel == ResponseModel.FORGOT_PASSWORD) {
            ForgotPasswordResponseEvent responseEvent =
                    (ForgotPasswordResponseEvent) aResponseEvent;

            wrm.post(responseEvent);

        } else if (responseModel == ResponseModel.GET_USER_PROFILE) {
            UserProfileResponseEvent responseEvent =
                    (UserProfileResponseEvent) aResponseEvent;

            wrm.post(responseEvent);

        } else if (responseModel == ResponseModel.LOGIN || responseModel == ResponseModel.REFRESH_TOKEN) {
            // Listeners receive the new tokens before any queued request is re-sent.
            LoginResponseEvent responseEvent = (LoginResponseEvent) aResponseEvent;
            wrm.post(responseEvent);
            Log.i("AZYNC_REFRESH_TOKEN", "Got new tokens - " + responseEvent);
            if (responseModel == ResponseModel.REFRESH_TOKEN) {
                Log.i("AZYNC_REFRESH_TOKEN", "calling pending request");
                // This is the AzyncRefreshTokenModel that failureHandler passed to refresh_token,
                // put on the event by successHandler. Its authentication names the user whose
                // queue is drained.
                AzyncRefreshTokenModel refreshTokenModel = (AzyncRefreshTokenModel) responseEvent.getRequestObject();

                List<AzyncRefreshTokenModel> refreshTokenModelsList = refreshTokenRequestHandler.getPendingRequests(refreshTokenModel.getAuthentication().getUserId());
                // Null means no queue exists for this user, so nothing is re-sent and nothing is
                // cleared.
                if (refreshTokenModelsList != null) {
                    Iterator<AzyncRefreshTokenModel> it = refreshTokenModelsList.iterator();
                    while (it.hasNext()) {
                        AzyncRefreshTokenModel azyncRefreshTokenModel = it.next();
                        // Each queued request gets its own AzyncAuthentication with the refreshing
                        // user's id and email and the new access token, expiry and refresh token,
                        // in place of the stale credentials it failed with.
                        AzyncAuthentication azyncAuthentication = new AzyncAuthentication(refreshTokenModel.getAuthentication().getUserId(),
                                refreshTokenModel.getAuthentication().getEmail(),
                                responseEvent.getResults().getAccessToken(),
                                responseEvent.getResults().getExpiresIn(),
                                responseEvent.getResults().getRefreshToken());
                        azyncRefreshTokenModel.setAuthentication(azyncAuthentication);
                        Log.i("AZYNC_REFRESH_TOKEN", "request - " + azyncRefreshTokenModel.toString());
                        Log.i(TAG_NAME, "Refreshing the tokens of request manager");
                        // callNextRequest copies these credentials into the request's own model
                        // before issuing the call again.
                        callNextRequest(azyncRefreshTokenModel);
                    }
                    // Cleared once after the loop rather than entry by entry. The next 602 for
                    // this user then finds the queue empty and starts a fresh refresh.
                    refreshTokenRequestHandler.clearPendingRequest(refreshTokenModel.getAuthentication().getUserId());
                }
            }

        } else if (responseModel == ResponseModel.LOGOUT) {
            LogoutResponseEvent responseEvent = (LogoutResponseEvent) aResponseEvent;

            wrm.post(responseEvent);

        } else if (responseModel == ResponseModel.SIGNUP) {

            SignUpResponseEvent responseEvent = (SignUpResponseEvent) aResponseEvent;

            wrm.post(responseEvent);
        }
        else if (responseModel == ResponseModel.GET_UPGRADE_FILE_INFO) {

            GetOtaFileInfoResponseEvent responseEvent = (GetOtaFileInfoResponseEvent) aResponseEvent;

            wrm.post(responseEvent);
        }
        else if (responseModel == ResponseModel.GET_UPGRADE_LIST) {

            OtaListResponseEvent responseEvent = (OtaListResponseEvent) aResponseEvent;

            wrm.post(responseEvent);
        }
        else if (responseModel == ResponseModel.PUT_USER_PROFILE) {

            PutUserProfileResponseEvent responseEvent = (PutUserProfileResponseEvent) aResponseEvent;

            wrm.post(responseEvent);
        }
        else if (responseModel == ResponseModel.POST_FITBIT_TOKEN) {

            PostFitbitTokenResponseEvent responseEvent = (PostFitbitTokenResponseEvent) aResponseEvent;

            wrm.post(responseEvent);
        }
        else if (responseModel == ResponseModel.GET_FITBIT_STEPS) {

            GetFitbitStepsResponseEvent responseEvent = (GetFitbitStepsResponseEvent) aResponseEvent;

            wrm.post(responseEvent);
        }
        else if (responseModel == ResponseModel.GET_CARE_TAKER) {

            GetCareTakerResponseEvent responseEvent = (GetCareTakerResponseEvent) aResponseEvent;

            wrm.post(responseEvent);
        }
        else if (responseModel == ResponseModel.PUT_CARE_TAKER) {

            PutCareTakerResponseEvent responseEvent = (PutCareTakerResponseEvent) aResponseEvent;

            wrm.post(responseEvent);
        }
        else if (responseModel == ResponseModel.POST_CARE_TAKER) {

            PostCareTakerResponseEvent responseEvent = (PostCareTakerResponseEvent) aResponseEvent;

            wrm.post(responseEvent);
        }
        else if (responseModel == ResponseModel.POST_GCM_KEY) {

            PostGCMKeyResponseEvent responseEvent = (PostGCMKeyResponseEvent) aResponseEvent;

            wrm.post(responseEvent);
        }
        else if (responseModel == ResponseModel.REGISTER_DEVICE_GCM) {

            RegisterDeviceGCMResponseEvent responseEvent = (RegisterDeviceGCMResponseEvent) aResponseEvent;

            wrm.post(responseEvent);
        }
        else if (responseModel == ResponseModel.POST_BP_CALIBRATION) {

            PostBPCalibrationResponseEvent responseEvent = (PostBPCalibrationResponseEvent) aResponseEvent;

            wrm.post(responseEvent);
        }
        else if (responseModel == ResponseModel.GET_BP_CALIBRATION_DATA) {

            GetBPCalibrationResponseEvent responseEvent = (GetBPCalibrationResponseEvent) aResponseEvent;

            wrm.post(responseEvent);
        }
        else if (responseModel == ResponseModel.GET_SETTINGS) {

            SettingsResponseEvent responseEvent = (SettingsResponseEvent) aResponseEvent;

            wrm.post(responseEvent);
        }
        else if (responseModel == ResponseModel.PUT_SETTINGS) {

            SettingsResponseEvent responseEvent = (SettingsResponseEvent) aResponseEvent;

            wrm.post(responseEvent);
        }
        else if (responseModel == ResponseModel.GET_SYNC_IDS_BETWEEN_DATES ||
                responseModel == ResponseModel.GET_SYNC_BY_TIMESTAMP) {

            GetSyncIdsResponseEvent responseEvent = (GetSyncIdsResponseEvent) aResponseEvent;

            wrm.post(responseEvent);
        }
        else if (responseModel == ResponseModel.GET_SYNC_MODELS_BETWEEN_DATES) {

            GetSyncIdsWithModelResponseEvent responseEvent = (GetSyncIdsWithModelResponseEvent) aResponseEvent;

            wrm.post(responseEvent);
        }
        else if (responseModel == ResponseModel.SYNC_DATA_SHARING) {

            PostSyncDataSharingResponseEvent responseEvent = (PostSyncDataSharingResponseEvent) aResponseEvent;

            wrm.post(responseEvent);
        }
        else if (responseModel == ResponseModel.GET_ECG_BY_SYNC_ID) {

            GetECGBySyncIdResponseEvent responseEvent = (GetECGBySyncIdResponseEvent) aResponseEvent;

            wrm.post(responseEvent);
        }
        else if (responseModel == ResponseModel.GET_RAW_DATA_BY_SYNC_ID) {

            GetRawDataBySyncIdResponseEvent responseEvent = (GetRawDataBySyncIdResponseEvent) aResponseEvent;

            wrm.post(responseEvent);
        }
        else if (responseModel == ResponseModel.SYNC_NEXT_RECORDS ||
                responseModel == ResponseModel.SYNC_PREV_RECORDS) {

            GetSyncIdsWithModelResponseEvent responseEvent = (GetSyncIdsWithModelResponseEvent) aResponseEvent;

            wrm.post(responseEvent);
        }
        else if (responseModel == ResponseModel.CHANGE_EMAIL) {

            ChangeEmailResponseEvent responseEvent = (ChangeEmailResponseEvent) aResponseEvent;

            wrm.post(responseEvent);
        }
    }

    /**
     * Rebuilds and re-issues a request recorded in an AzyncRefreshTokenModel. nextRequest chooses
     * the handler from wrm's request factory and the method to call, parameters is cast to that
     * call's model, and the model's credentials are replaced with the refreshed ones.
     * GET_USER_PROFILE, LOGOUT, GET_CARE_TAKER, GET_BP_CALIBRATION_DATA and GET_SETTINGS take only
     * credentials, so they ignore parameters and get the new AzyncAuthentication directly. A null
     * nextRequest does nothing.
     */
    private void callNextRequest(AzyncRefreshTokenModel refreshTokenModel) {
        ResponseModel responseModel = refreshTokenModel.getNextRequest();
        Log.i(TAG_NAME, "callNextRequest: " + responseModel);

        if (responseModel != null) {
            Object parameters = refreshTokenModel.getParameters();

            if (responseModel == ResponseModel.GET_SYNC_BY_ID) {

                AzyncSyncHandler azyncSyncHandler = wrm.getRequestFactory().createSyncRequest();
                AzyncGetSyncModel getSyncModel = (AzyncGetSyncModel) parameters;
                // setAuthentication changes the queued parameters object in place, so the re-sent
                // request carries the new tokens and keeps all its other fields.
                getSyncModel.setAuthentication(refreshTokenModel.getAuthentication());
                azyncSyncHandler.getSyncRecord(getSyncModel);
            } else if (responseModel == ResponseModel.POST_VISITOR_SYNC) {
                AzyncSyncHandler azyncSyncHandler = wrm.getRequestFactory().createSyncRequest();
                AzyncSyncModel syncModel = (AzyncSyncModel) parameters;
                syncModel.setAuthentication(refreshTokenModel.getAuthentication());
                azyncSyncHandler.postVisitorSync(syncModel);
            } else if (responseModel == ResponseModel.POST_SYNC) {
                AzyncSyncHandler azyncSyncHandler = wrm.getRequestFactory().createSyncRequest();
                AzyncSyncModel syncModel = (AzyncSyncModel) parameters;
                syncModel.setAuthentication(refreshTokenModel.getAuthentication());
                azyncSyncHandler.postSync(syncModel);
            } else if (responseModel == ResponseModel.CHANGE_PASSWORD) {
                AzyncChangeCredentialHandler changePasswordHandler = wrm.getRequestFactory().createChangeCredentialHandler();
                AzyncChangePasswordModel changePasswordModel = (AzyncChangePasswordModel) parameters;
                changePasswordModel.setAuthentication(refreshTokenModel.getAuthentication());
                changePasswordHandler.changePassword(changePasswordModel);
            } else if (responseModel == ResponseModel.DEACTIVATE_ACCOUNT) {
                AzyncDeactivateHandler deactivateHandler = wrm.getRequestFactory().createDeactivateAccountRequest();
                AzyncDeactivateAccountModel deactivateAccount = (AzyncDeactivateAccountModel) parameters;
                deactivateAccount.setAuthentication(refreshTokenModel.getAuthentication());
                deactivateHandler.deactivateAccount(deactivateAccount);
            } else if (responseModel == ResponseModel.FORGOT_PASSWORD) {
                AzyncForgotPasswordHandler forgotPasswordHandler = wrm.getRequestFactory().createForgotPasswordRequest();
                // FORGOT_PASSWORD here and LOGIN below are re-sent with their original parameters;
                // the refreshed credentials are not applied to them.
                forgotPasswordHandler.forgotPassword((AzyncForgotPasswordModel) parameters);
            } else if (responseModel == ResponseModel.GET_USER_PROFILE) {
                AzyncUserRequestHandler userRequestHandler = wrm.getRequestFactory().createUserRequest();
                userRequestHandler.getUserProfile(refreshTokenModel.getAuthentication());
            } else if (responseModel == ResponseModel.LOGIN) {
                AzyncAuthenticationHandler authenticationHandler = wrm.getRequestFactory().createLoginRequest();
                authenticationHandler.login((AzyncLoginModel) parameters);
            } else if (responseModel == ResponseModel.LOGOUT) {
                AzyncLogoutHandler logoutHandler = wrm.getRequestFactory().createLogoutHandler();
                logoutHandler.logout(refreshTokenModel.getAuthentication());
            }
            else if(responseModel == ResponseModel.GET_UPGRADE_LIST) {
                AzyncUpgradeHandler upgradeHandler = wrm.getRequestFactory().createUpgradeHandler();
                AzyncGetUpgradeModel azyncGetUpgradeModel = (AzyncGetUpgradeModel) parameters;
                azyncGetUpgradeModel.setAuthentication(refreshTokenModel.getAuthentication());
                upgradeHandler.getUpgradeList(azyncGetUpgradeModel);
            }
            else if(responseModel == ResponseModel.GET_UPGRADE_FILE_INFO) {
                AzyncUpgradeHandler upgradeHandler = wrm.getRequestFactory().createUpgradeHandler();
                AzyncGetOtaFileInfoModel azyncGetOtaFileInfoModel = (AzyncGetOtaFileInfoModel) parameters;
                azyncGetOtaFileInfoModel.setAuthentication(refreshTokenModel.getAuthentication());
                upgradeHandler.getOtaFileInfo(azyncGetOtaFileInfoModel);
            }
            else if (responseModel == ResponseModel.PUT_USER_PROFILE) {
                AzyncUserRequestHandler userRequestHandler = wrm.getRequestFactory().createUserRequest();
                AzyncUserProfileModel userProfileModel = (AzyncUserProfileModel) parameters;
                userProfileModel.setAuthentication(refreshTokenModel.getAuthentication());
                userRequestHandler.updateUserProfile(userProfileModel);
            }
            else if (responseModel == ResponseModel.POST_FITBIT_TOKEN) {
                AzyncFitbitHandler fitbitHandler = wrm.getRequestFactory().createFitbitHandler();
                AzyncPostFitbitTokenModel postFitbitModel = (AzyncPostFitbitTokenModel) parameters;
                postFitbitModel.setAuthentication(refreshTokenModel.getAuthentication());
                fitbitHandler.postFitbitToken(postFitbitModel);

            }
            else if (responseModel == ResponseModel.GET_FITBIT_STEPS) {
                AzyncFitbitHandler fitbitHandler = wrm.getRequestFactory().createFitbitHandler();
                AzyncGetFitbitStepsModel getFitbitModel = (AzyncGetFitbitStepsModel) parameters;
                getFitbitModel.setAuthentication(refreshTokenModel.getAuthentication());
                fitbitHandler.getFitbitSteps(getFitbitModel);
            }
            else if (responseModel == ResponseModel.POST_CARE_TAKER) {
                AzyncCareTakerHandler careTakerHandler = wrm.getRequestFactory().createCareTakerHandler();
                AzyncCareTakerModel ctModel = (AzyncCareTakerModel) parameters;
                ctModel.setAuthentication(refreshTokenModel.getAuthentication());
                careTakerHandler.postCareTaker(ctModel);
            }
            else if (responseModel == ResponseModel.GET_CARE_TAKER) {
                AzyncCareTakerHandler careTakerHandler = wrm.getRequestFactory().createCareTakerHandler();
                careTakerHandler.getCareTaker(refreshTokenModel.getAuthentication());
            }
            else if (responseModel == ResponseModel.PUT_CARE_TAKER) {
                AzyncCareTakerHandler careTakerHandler = wrm.getRequestFactory().createCareTakerHandler();
                AzyncPutCareTakerModel pctModel = (AzyncPutCareTakerModel) parameters;
                pctModel.setAuthentication(refreshTokenModel.getAuthentication());
                careTakerHandler.putCareTaker(pctModel);
            }
            else if (responseModel == ResponseModel.POST_GCM_KEY) {
                AzyncGCMHandler gcmHandler = wrm.getRequestFactory().createGcmHandler();
                AzyncPostGCMKeyModel gcmKeyModel = (AzyncPostGCMKeyModel) parameters;
                gcmKeyModel.setAuthentication(refreshTokenModel.getAuthentication());
                gcmHandler.postGcmKey(gcmKeyModel);
            }
            else if (responseModel == ResponseModel.REGISTER_DEVICE_GCM) {
                AzyncGCMHandler gcmHandler = wrm.getRequestFactory().createGcmHandler();
                AzyncRegisterDeviceGCMModel azyncRegisterGCModel = (AzyncRegisterDeviceGCMModel) parameters;
                azyncRegisterGCModel.setAuthentication(refreshTokenModel.getAuthentication());
                gcmHandler.registerDevice(azyncRegisterGCModel);
            }
            else if (responseModel == ResponseModel.POST_BP_CALIBRATION) {
                AzyncBPCalibrationHandler bpHandler = wrm.getRequestFactory().createBpCalibrationHandler();
                AzyncBloodCalibrationModel bcModel = (AzyncBloodCalibrationModel) parameters;
                bcModel.setAuthentication(refreshTokenModel.getAuthentication());
                bpHandler.postBloodPressureCalibration(bcModel);
            }
            else if (responseModel == ResponseModel.GET_BP_CALIBRATION_DATA) {
                AzyncBPCalibrationHandler bpHandler = wrm.getRequestFactory().createBpCalibrationHandler();
                bpHandler.getBloodPressureCalibration(refreshTokenModel.getAuthentication());
            }
            else if (responseModel == ResponseModel.GET_SETTINGS) {
                AzyncSettingsHandler settingsHandler = wrm.getRequestFactory().createSettingsHandler();
                settingsHandler.getSettings(refreshTokenModel.getAuthentication());
            }
            else if (responseModel == ResponseModel.PUT_SETTINGS) {
                AzyncSettingsHandler settingsHandler = wrm.getRequestFactory().createSettingsHandler();
                AzyncSettingsModel settingsModel = (AzyncSettingsModel) parameters;
                settingsModel.setAuthentication(refreshTokenModel.getAuthentication());
                settingsHandler.putSettings(settingsModel);
            }
            else if (responseModel == ResponseModel.GET_SYNC_IDS_BETWEEN_DATES) {
                AzyncSyncHandler azyncSyncHandler = wrm.getRequestFactory().createSyncRequest();
                AzyncGetSyncBetweenDateModel getSyncBetweenDateModel = (AzyncGetSyncBetweenDateModel) parameters;
                getSyncBetweenDateModel.setAuthentication(refreshTokenModel.getAuthentication());
                azyncSyncHandler.getSyncIdsBetweenDates(getSyncBetweenDateModel);
            }
            else if (responseModel == ResponseModel.GET_SYNC_MODELS_BETWEEN_DATES) {
                AzyncSyncHandler azyncSyncHandler = wrm.getRequestFactory().createSyncRequest();
                AzyncGetSyncBetweenDateModel getSyncBetweenDateModel = (AzyncGetSyncBetweenDateModel) parameters;
                getSyncBetweenDateModel.setAuthentication(refreshTokenModel.getAuthentication());
                azyncSyncHandler.getSyncModelsBetweenDates(getSyncBetweenDateModel);
            }
            else if (responseModel == ResponseModel.SYNC_DATA_SHARING) {
                AzyncSyncDataShareHandler azyncSyncHandler = wrm.getRequestFactory().createSyncDataShareHandler();
                AzyncSyncDataShareModel syncDataShareModel = (AzyncSyncDataShareModel) parameters;
                syncDataShareModel.setAuthentication(refreshTokenModel.getAuthentication());
                azyncSyncHandler.shareSyncData(syncDataShareModel);
            }
            else if (responseModel == ResponseModel.GET_ECG_BY_SYNC_ID) {
                AzyncSyncHandler azyncSyncHandler = wrm.getRequestFactory().createSyncRequest();
                AzyncGetSyncModel getSyncModel = (AzyncGetSyncModel) parameters;
                getSyncModel.setAuthentication(refreshTokenModel.getAuthentication());
                azyncSyncHandler.getEcgBySyncId(getSyncModel);
            }
            else if (responseModel == ResponseModel.GET_RAW_DATA_BY_SYNC_ID) {
                AzyncSyncHandler azyncSyncHandler = wrm.getRequestFactory().createSyncRequest();
                AzyncGetSyncModel getSyncModel = (AzyncGetSyncModel) parameters;
                getSyncModel.setAuthentication(refreshTokenModel.getAuthentication());
                azyncSyncHandler.getRawDataBySyncId(getSyncModel);
            }
            else if (responseModel == ResponseModel.SYNC_NEXT_RECORDS) {
                AzyncSyncHandler azyncSyncHandler = wrm.getRequestFactory().createSyncRequest();
                AzyncGetSyncPrevNextModel getSyncPrevNextModel = (AzyncGetSyncPrevNextModel) parameters;
                getSyncPrevNextModel.setAuthentication(refreshTokenModel.getAuthentication());
                azyncSyncHandler.getNextSyncRecords(getSyncPrevNextModel);
            }
            else if (responseModel == ResponseModel.SYNC_PREV_RECORDS) {
                AzyncSyncHandler azyncSyncHandler = wrm.getRequestFactory().createSyncRequest();
                AzyncGetSyncPrevNextModel getSyncPrevNextModel = (AzyncGetSyncPrevNextModel) parameters;
                getSyncPrevNextModel.setAuthentication(refreshTokenModel.getAuthentication());
                azyncSyncHandler.getPreviousSyncRecords(getSyncPrevNextModel);
            }
            else if (responseModel == ResponseModel.CHANGE_EMAIL) {
                AzyncChangeCredentialHandler changeCredentialHandler = wrm.getRequestFactory().createChangeCredentialHandler();
                AzyncChangeEmailModel changeEmailModel = (AzyncChangeEmailModel) parameters;
                changeEmailModel.setAuthentication(refreshTokenModel.getAuthentication());
                changeCredentialHandler.changeEmail(changeEmailModel);
            }
            else if (responseModel == ResponseModel.GET_SYNC_BY_TIMESTAMP) {
                AzyncSyncHandler azyncSyncHandler = wrm.getRequestFactory().createSyncRequest();
                AzyncGetSyncIdByTimestamp azyncGetSyncIdByTimestamp = (AzyncGetSyncIdByTimestamp) parameters;
                azyncGetSyncIdByTimestamp.setAuthentication(refreshTokenModel.getAuthentication());
                azyncSyncHandler.getSyncRecordByTimestamp(azyncGetSyncIdByTimestamp);
            }
            else {
                // SIGNUP, REFRESH_TOKEN, GET_LATEST_UPGRADE and the graph models end here. A
                // queued request of those kinds is only logged, and it is gone once
                // postSucessHandler clears the queue.
                Log.i(TAG_NAME, "callNextRequest: handler condition not found");
            }
        }
    }


    /**
     * Fills the fields every success event shares before postSucessHandler casts and posts it: the
     * response code, the request object, the model, SUCCESS and the fixed message "Success". The
     * refresh branch reads the request object back as the AzyncRefreshTokenModel it was queued
     * with.
     */
    @Override
    protected void successHandler(AzResponseEvent aResponseEvent, Response response,
                                  ResponseModel responseModel,
                                  Object requestObject) {

        // fromValue maps the actual HTTP status, such as 200 or 201, to its ResponseCode, so
        // listeners see which success status the server sent.
        aResponseEvent.setResponseCode(ResponseCode.fromValue(response.getStatus()));
        aResponseEvent.setRequestObject(requestObject);
        aResponseEvent.setResponseModel(responseModel);
        aResponseEvent.setResponseType(ResponseType.SUCCESS);
        aResponseEvent.setMessage("Success");

        postSucessHandler(responseModel, aResponseEvent);
    }

}
