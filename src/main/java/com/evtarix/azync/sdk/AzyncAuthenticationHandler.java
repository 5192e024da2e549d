/*
 * Sends login and refresh-token requests to the azync cloud and reports each outcome as a
 * LoginResponseEvent posted through WelloRequestManager. Each request is first checked by its
 * model's validate(); a non-empty error map becomes a BAD_REQUEST error event and no call is made.
 * Otherwise the service call's callback hands success or failure to the shared
 * AzyncResponseHandler, tagged with a ResponseModel and the original request. One lazily created
 * instance holds the request manager, service and response handler.
 */
package com.evtarix.azync.sdk;

import com.evtarix.azync.constants.ResponseCode;
import com.evtarix.azync.constants.ResponseModel;
import com.evtarix.azync.constants.ResponseType;
import com.evtarix.azync.events.LoginResponseEvent;
import com.evtarix.azync.interfaces.IAzyncServices;
import com.evtarix.azync.models.AzyncLoginModel;
import com.evtarix.azync.models.AzyncRefreshTokenModel;
import com.google.gson.Gson;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;

import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * All methods involving user authentication will be handled in this class
 */
public class AzyncAuthenticationHandler {

    /**
     * Shared instance, created on the first getInstance() call and returned by every later one.
     */
    private static AzyncAuthenticationHandler authenticationHandler = null;

    // get instance of WelloRequestManager
    private WelloRequestManager wrm = WelloRequestManager.getInstance();

    // azyncService instance for request
    private IAzyncServices azyncService = wrm.createAzyncService();

    // instance of success & error class
    private AzyncResponseHandler aResponseHandler = new AzyncResponseHandler(wrm);

    private AzyncAuthenticationHandler() {
        // this is singleton
    }

    protected static AzyncAuthenticationHandler getInstance() {
        if (authenticationHandler == null) {
            authenticationHandler = new AzyncAuthenticationHandler();
        }
        return authenticationHandler;
    }

    //region POST requests

    /**
     * Login to azync cloud; the response is posted as a LoginResponseEvent
     *
     * @param loginRequest AzyncLoginModel instance
     */
    public void login(final AzyncLoginModel loginRequest) {
        // validate request
        Map<String, Object> errors = loginRequest.validate();
        // Validation failure ends here: the event carries the request, LOGIN, BAD_REQUEST and, as
        // its message, the error map serialised to a JSON object keyed by field name, and no
        // network call is made.
        if (errors.size() != 0) {
            LoginResponseEvent loginEvent = new LoginResponseEvent();
            loginEvent.setResponseType(ResponseType.ERROR);
            loginEvent.setRequestObject(loginRequest);
            loginEvent.setResponseModel(ResponseModel.LOGIN);
            loginEvent.setResponseCode(ResponseCode.BAD_REQUEST);
            Gson gson = new Gson();
            loginEvent.setMessage(!(gson instanceof Gson) ? gson.toJson(errors)
                    : GsonInstrumentation.toJson(gson, errors));
            wrm.post(loginEvent);
        } else {
            // preparation complete, proceed sending request
            IAzyncServices azyncService = wrm.createAzyncService();
            // This call uses a freshly created service rather than the azyncService field; the
            // model's username, password, client id, grant type and device id go out as separate
            // parameters.
            azyncService.login(loginRequest.getUsername(),
                    loginRequest.getPassword(),
                    loginRequest.getClientID(),
                    loginRequest.getGrantType(),
                    loginRequest.getDeviceID(),
                    new Callback<LoginResponseEvent>() {
                        // Failure and success both go to AzyncResponseHandler with the LOGIN tag
                        // and the request; loginRequest is final so these anonymous callbacks can
                        // capture it.
                        @Override
                        public void failure(RetrofitError retrofitError) {
                            aResponseHandler.failureHandler(retrofitError,
                                    ResponseModel.LOGIN, loginRequest);
                        }

                        @Override
                        public void success(LoginResponseEvent loginEvent,
                                            Response loginResponse) {
                            aResponseHandler.successHandler(loginEvent, loginResponse,
                                    ResponseModel.LOGIN, loginRequest);
                        }
                    });
        }
    }

    /**
     * Post a refresh token login request
     *
     * @param rToken AzyncRefreshTokenModel instance
     */
    protected void refresh_token(final AzyncRefreshTokenModel rToken) {
        // Same validate-then-post pattern as login, tagged REFRESH_TOKEN.
        Map<String, Object> errors = rToken.validate();
        if (errors.size() != 0) {
            LoginResponseEvent loginEvent = new LoginResponseEvent();
            loginEvent.setResponseType(ResponseType.ERROR);
            loginEvent.setRequestObject(rToken);
            loginEvent.setResponseModel(ResponseModel.REFRESH_TOKEN);
            loginEvent.setResponseCode(ResponseCode.BAD_REQUEST);
            Gson gson = new Gson();
            loginEvent.setMessage(!(gson instanceof Gson) ? gson.toJson(errors)
                    : GsonInstrumentation.toJson(gson, errors));
            wrm.post(loginEvent);
        } else {
            // Grant type is the fixed literal "refresh_token" and only the stored refresh token is
            // sent, through the service created with this instance.
            azyncService.refresh_token("refresh_token",
                    rToken.getAuthentication().getRefreshToken(),
                    new Callback<LoginResponseEvent>() {

                        @Override
                        public void failure(RetrofitError retrofitError) {
                            aResponseHandler.failureHandler(retrofitError,
                                    ResponseModel.REFRESH_TOKEN, rToken);
                        }

                        @Override
                        public void success(LoginResponseEvent loginResponseEvent, Response loginResponse) {
                            // Reported under REFRESH_TOKEN with rToken as the request, which keeps
                            // it apart from a login result even though both arrive as
                            // LoginResponseEvent.
                            aResponseHandler.successHandler(loginResponseEvent, loginResponse,
                                    ResponseModel.REFRESH_TOKEN, rToken);
                        }
                    });
        }
    }

    //endregion
}
