/*
 * Sends the user profile read and update requests with the caller's access token as a Bearer
 * header, as the upgrade handler does. Results reach callers only through the shared event bus,
 * via the response handler. Neither method validates its input before sending.
 */
package com.evtarix.azync.sdk;

import com.evtarix.azync.constants.ResponseModel;
import com.evtarix.azync.events.PutUserProfileResponseEvent;
import com.evtarix.azync.events.UserProfileResponseEvent;
import com.evtarix.azync.interfaces.IAzyncServices;
import com.evtarix.azync.models.AzyncAuthentication;
import com.evtarix.azync.models.AzyncUserProfileModel;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * This Handler handles which sends the request to server to get or update user profile
 * and it is responsible for linking approriate event with approriate request.
 */
public class AzyncUserRequestHandler {

    /**
     * Single instance created lazily by getInstance and handed out by the request factory.
     */
    private static AzyncUserRequestHandler aUserRequestHandler = null;
    private WelloRequestManager wrm = WelloRequestManager.getInstance();
    /**
     * Taken once at construction, so this handler keeps the service it got then.
     */
    private IAzyncServices azyncService = wrm.createAzyncService();
    private AzyncResponseHandler aResponseHandler = new AzyncResponseHandler(wrm);

    private AzyncUserRequestHandler() {
    }

    protected static AzyncUserRequestHandler getInstance() {
        if (aUserRequestHandler == null) {
            aUserRequestHandler = new AzyncUserRequestHandler();
        }
        return aUserRequestHandler;
    }

    /**
     * Sends request to get particular user profile.
     *
     * @param aAzyncAuthentication
     */
    public void getUserProfile(final AzyncAuthentication aAzyncAuthentication) {
        // A null authentication object would throw here, on the caller's thread, before any
        // request is made.
        String access_token = aAzyncAuthentication.getAccessToken();
        String authorization = "Bearer " + access_token;
        // Returns immediately; failure or success runs later and passes the authentication object
        // itself as the request tag for GET_USER_PROFILE.
        azyncService.getUserProfile(authorization, new Callback<UserProfileResponseEvent>() {
            @Override
            public void failure(RetrofitError retrofit_error) {
                aResponseHandler.failureHandler(retrofit_error, ResponseModel.GET_USER_PROFILE,
                        aAzyncAuthentication);
            }

            @Override
            public void success(UserProfileResponseEvent userProfileResponseEvent, Response response) {
                aResponseHandler.successHandler(userProfileResponseEvent, response, ResponseModel.GET_USER_PROFILE,
                        aAzyncAuthentication);
            }
        });
    }

    /**
     * Sends request to update user profile.
     *
     * @param userProfileModel
     */
    public void updateUserProfile(final AzyncUserProfileModel userProfileModel) {
        String access_token = userProfileModel.getAuthentication().getAccessToken();
        String authorization = "Bearer " + access_token;
        // The whole profile model is the request body. The manager's Gson converter writes it,
        // emitting only fields marked with Expose and writing nulls explicitly.
        azyncService.updateUserProfile(authorization, userProfileModel, new Callback<PutUserProfileResponseEvent>() {
            @Override
            public void failure(RetrofitError retrofit_error) {
                // Both callbacks pass the same model back, so a failure event can be matched to
                // the update that caused it.
                aResponseHandler.failureHandler(retrofit_error, ResponseModel.PUT_USER_PROFILE,
                        userProfileModel);
            }

            @Override
            public void success(PutUserProfileResponseEvent userProfileResponseEvent, Response response) {
                aResponseHandler.successHandler(userProfileResponseEvent, response, ResponseModel.PUT_USER_PROFILE,
                        userProfileModel);
            }

        });
    }
}
