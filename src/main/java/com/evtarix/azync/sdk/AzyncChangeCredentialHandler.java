/*
 * Changes a user's email address or password through the azync service and reports the outcome as
 * an event posted through WelloRequestManager. Each method reads the access token from the model,
 * runs the model's validate(), and either posts a BAD_REQUEST error event built from the error map
 * or sends the model with a Bearer header. Callback results go to the shared AzyncResponseHandler
 * tagged CHANGE_EMAIL or CHANGE_PASSWORD along with the model.
 */
package com.evtarix.azync.sdk;

import com.evtarix.azync.constants.ResponseCode;
import com.evtarix.azync.constants.ResponseModel;
import com.evtarix.azync.constants.ResponseType;
import com.evtarix.azync.events.ChangeEmailResponseEvent;
import com.evtarix.azync.events.ChangePasswordResponseEvent;
import com.evtarix.azync.interfaces.IAzyncServices;
import com.evtarix.azync.models.AzyncChangeEmailModel;
import com.evtarix.azync.models.AzyncChangePasswordModel;
import com.google.gson.Gson;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;

import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * All methods involving changing email & password will be handled in this class
 */
public class AzyncChangeCredentialHandler {

    /**
     * Lazily created shared instance; the class declares no constructor, so its implicit public
     * one also lets callers create separate instances.
     */
    private static AzyncChangeCredentialHandler aChangeCredentialHandler = null;

    // get instance of WelloRequestManager
    private WelloRequestManager wrm = WelloRequestManager.getInstance();

    // azync service instance for request
    private IAzyncServices azyncServices = wrm.createAzyncService();

    // AzyncResponseHandler instance to manage response
    private AzyncResponseHandler aResponseHandler = new AzyncResponseHandler(wrm);

    protected static AzyncChangeCredentialHandler getInstance() {
        if (aChangeCredentialHandler == null) {
            aChangeCredentialHandler = new AzyncChangeCredentialHandler();
        }
        return aChangeCredentialHandler;
    }

    /**
     * Change email id for a user
     *
     * @param changeEmailModel AzyncChangeEmailModel instance
     */
    public void changeEmail(final AzyncChangeEmailModel changeEmailModel) {
        // get access token
        String aToken = changeEmailModel.getAuthentication().getAccessToken();
        // validate
        Map<String, Object> errors = changeEmailModel.validate();
        // The token has already been read before this check, so getAuthentication() must be
        // non-null even for a model that fails validation.
        if (errors.size() != 0) {
            // The error event carries type, model, code and the JSON error message; no request
            // object is set on it.
            ChangeEmailResponseEvent changeEmailResponseEvent = new ChangeEmailResponseEvent();
            changeEmailResponseEvent.setResponseType(ResponseType.ERROR);
            changeEmailResponseEvent.setResponseModel(ResponseModel.CHANGE_EMAIL);
            changeEmailResponseEvent.setResponseCode(ResponseCode.BAD_REQUEST);
            Gson gson = new Gson();
            changeEmailResponseEvent.setMessage(!(gson instanceof Gson) ? gson.toJson(errors)
                    : GsonInstrumentation.toJson(gson, errors));
            wrm.post(changeEmailResponseEvent);
        } else {
            // preparation complete, proceed sending request
            String bToken = "Bearer " + aToken;
            // bToken is "Bearer " plus the token read at the start, so a token t1 gives "Bearer
            // t1"; the whole model goes as the body.
            azyncServices.changeEmail(bToken, changeEmailModel,
                    new Callback<ChangeEmailResponseEvent>() {
                        // Both callbacks report under CHANGE_EMAIL with changeEmailModel, which is
                        // final so they can capture it.
                        @Override
                        public void success(ChangeEmailResponseEvent changeEmailResponseEvent,
                                            Response response) {
                            aResponseHandler.successHandler(changeEmailResponseEvent,
                                    response, ResponseModel.CHANGE_EMAIL, changeEmailModel);
                        }

                        @Override
                        public void failure(RetrofitError retrofitError) {
                            aResponseHandler.failureHandler(retrofitError,
                                    ResponseModel.CHANGE_EMAIL, changeEmailModel);
                        }
                    });
        }
    }

    /**
     * Change password for a user
     *
     * @param changePasswordModel AzyncChangePasswordModel instance
     */
    public void changePassword(final AzyncChangePasswordModel changePasswordModel) {
        // get access token
        String aToken = changePasswordModel.getAuthentication().getAccessToken();
        // validate
        Map<String, Object> errors = changePasswordModel.validate();
        // As in changeEmail, the access token is read first, so the model needs an authentication
        // object before validate() runs.
        if (errors.size() != 0) {
            // As with email changes, the error event has no request object set.
            ChangePasswordResponseEvent changePasswordResponseEvent = new ChangePasswordResponseEvent();
            changePasswordResponseEvent.setResponseType(ResponseType.ERROR);
            changePasswordResponseEvent.setResponseModel(ResponseModel.CHANGE_PASSWORD);
            changePasswordResponseEvent.setResponseCode(ResponseCode.BAD_REQUEST);
            Gson gson = new Gson();
            changePasswordResponseEvent.setMessage(!(gson instanceof Gson) ? gson.toJson(errors)
                    : GsonInstrumentation.toJson(gson, errors));
            wrm.post(changePasswordResponseEvent);
        } else {
            // preparation complete, proceed sending request
            String bToken = "Bearer " + aToken;
            // Sent with the same Bearer header form and the model as the body; results are tagged
            // CHANGE_PASSWORD.
            azyncServices.changePassword(bToken, changePasswordModel,
                    new Callback<ChangePasswordResponseEvent>() {
                        @Override
                        public void success(ChangePasswordResponseEvent changePasswordResponseEvent,
                                            Response response) {
                            aResponseHandler.successHandler(changePasswordResponseEvent,
                                    response, ResponseModel.CHANGE_PASSWORD, changePasswordModel);
                        }

                        // Any RetrofitError goes to failureHandler with CHANGE_PASSWORD and the
                        // model.
                        @Override
                        public void failure(RetrofitError retrofitError) {
                            aResponseHandler.failureHandler(retrofitError,
                                    ResponseModel.CHANGE_PASSWORD, changePasswordModel);
                        }
                    });
        }
    }
}
