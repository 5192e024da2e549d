package com.evtarix.azync.sdk;

/**
 * This class serves as a entry point to linked every request to
 * approriate handler.
 */
public class WelloRequestFactory {

    /**
     * Single shared factory, created on the first getInstance call.
     */
    private static WelloRequestFactory welloRequestFactory = null;

    private WelloRequestFactory() {
    }

    /**
     * This method provide Instance of WelloRequestFactory.
     *
     * @return welloRequestFactory
     */
    public static WelloRequestFactory getInstance() {
        if (welloRequestFactory == null) {
            welloRequestFactory = new WelloRequestFactory();
        }
        return welloRequestFactory;
    }

    /**
     * This method provide Instance of AzyncSignUpHandler
     *
     * @return the shared AzyncSignUpHandler instance
     */
    public AzyncSignUpHandler createSignUpRequest() {
        // Each create method returns the handler's shared instance rather than a new object, so
        // repeated calls return the same handler.
        return AzyncSignUpHandler.getInstance();
    }

    /**
     * This method provide Instance of AzyncAuthenticationHandler
     *
     * @return the shared AzyncAuthenticationHandler instance
     */
    public AzyncAuthenticationHandler createLoginRequest() {
        return AzyncAuthenticationHandler.getInstance();
    }

    /**
     * This method provide Instance of AzyncSyncHandler
     *
     * @return the shared AzyncSyncHandler instance
     */
    public AzyncSyncHandler createSyncRequest() {
        return AzyncSyncHandler.getInstance();
    }

    /**
     * This method provide Instance of AzyncUserRequestHandler
     *
     * @return the shared AzyncUserRequestHandler instance
     */
    public AzyncUserRequestHandler createUserRequest() {
        // AzyncUserRequestHandler.getInstance is protected, so code outside this package reaches
        // the handler through this method.
        return AzyncUserRequestHandler.getInstance();
    }

    /**
     * This method provide Instance of AzyncChangeCredentialHandler
     *
     * @return the shared AzyncChangeCredentialHandler instance
     */
    public AzyncChangeCredentialHandler createChangeCredentialHandler() {
        return AzyncChangeCredentialHandler.getInstance();
    }

    /**
     * This method provide Instance of AzyncForgotPasswordHandler
     *
     * @return the shared AzyncForgotPasswordHandler instance
     */
    public AzyncForgotPasswordHandler createForgotPasswordRequest() {
        return AzyncForgotPasswordHandler.getInstance();
    }

    /**
     * This method provide Instance of AzyncDeactivateHandler
     *
     * @return the shared AzyncDeactivateHandler instance
     */
    public AzyncDeactivateHandler createDeactivateAccountRequest() {
        return AzyncDeactivateHandler.getInstance();
    }

    /**
     * This method provide Instance of AzyncLogoutHandler
     *
     * @return the shared AzyncLogoutHandler instance
     */
    public AzyncLogoutHandler createLogoutHandler() {
        return AzyncLogoutHandler.getInstance();
    }

    /**
     * This method provide Instance of AzyncFitbitHandler
     *
     * @return the shared AzyncFitbitHandler instance
     */
    public AzyncFitbitHandler createFitbitHandler() {
        return AzyncFitbitHandler.getInstance();
    }

    /**
     * This method provide Instance of AzyncCareTakerHandler
     *
     * @return the shared AzyncCareTakerHandler instance
     */
    public AzyncCareTakerHandler createCareTakerHandler() {
        return AzyncCareTakerHandler.getInstance();
    }

    /**
     * This method provide Instance of AzyncUpgradeHandler
     *
     * @return the shared AzyncUpgradeHandler instance
     */
    public AzyncUpgradeHandler createUpgradeHandler() {
        // AzyncUpgradeHandler.getInstance is protected, so code outside this package reaches the
        // handler through this method.
        return AzyncUpgradeHandler.getInstance();
    }

    /**
     * This method provide Instance of AzyncGCMHandler
     *
     * @return the shared AzyncGCMHandler instance
     */
    public AzyncGCMHandler createGcmHandler() {
        return AzyncGCMHandler.getInstance();
    }

    /**
     * This method provide Instance of AzyncBPCalibrationHandler
     *
     * @return the shared AzyncBPCalibrationHandler instance
     */
    public AzyncBPCalibrationHandler createBpCalibrationHandler() {
        return AzyncBPCalibrationHandler.getInstance();
    }

    /**
     * This method provide Instance of AzyncSettingsHandler
     *
     * @return the shared AzyncSettingsHandler instance
     */
    public AzyncSettingsHandler createSettingsHandler() {
        return AzyncSettingsHandler.getInstance();
    }

    /**
     * This method provide Instance of AzyncSyncDataShareHandler
     *
     * @return the shared AzyncSyncDataShareHandler instance
     */
    public AzyncSyncDataShareHandler createSyncDataShareHandler() {
        return AzyncSyncDataShareHandler.getInstance();
    }

}
