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
     * @return aSignUpHandler
     */
    public AzyncSignUpHandler createSignUpRequest() {
        // Each create method returns the handler's shared instance rather than a new object, so
        // repeated calls return the same handler.
        AzyncSignUpHandler aSignUpHandler = AzyncSignUpHandler.getInstance();
        return aSignUpHandler;
    }

    /**
     * This method provide Instance of AzyncAuthenticationHandler
     *
     * @return aSignUpHandler
     */
    public AzyncAuthenticationHandler createLoginRequest() {
        AzyncAuthenticationHandler aSignUpHandler = AzyncAuthenticationHandler.getInstance();
        return aSignUpHandler;
    }

    /**
     * This method provide Instance of AzyncSyncHandler
     *
     * @return aSyncHandler
     */
    public AzyncSyncHandler createSyncRequest() {
        AzyncSyncHandler aSyncHandler = AzyncSyncHandler.getInstance();
        return aSyncHandler;
    }

    /**
     * This method provide Instance of AzyncUserRequestHandler
     *
     * @return aUserRequestHandler
     */
    public AzyncUserRequestHandler createUserRequest() {
        // AzyncUserRequestHandler.getInstance is protected, so code outside this package reaches
        // the handler through this method.
        AzyncUserRequestHandler aUserRequestHandler = AzyncUserRequestHandler.getInstance();
        return aUserRequestHandler;
    }

    /**
     * This method provide Instance of AzyncChangeCredentialHandler
     *
     * @return aChangePasswordRequestHandler
     */
    public AzyncChangeCredentialHandler createChangeCredentialHandler() {
        AzyncChangeCredentialHandler aChangePasswordRequestHandler = AzyncChangeCredentialHandler.getInstance();
        return aChangePasswordRequestHandler;
    }

    /**
     * This method provide Instance of AzyncForgotPasswordHandler
     *
     * @return aForgotPasswordHandler
     */
    public AzyncForgotPasswordHandler createForgotPasswordRequest() {
        AzyncForgotPasswordHandler aForgotPasswordHandler = AzyncForgotPasswordHandler.getInstance();
        return aForgotPasswordHandler;
    }

    /**
     * This method provide Instance of AzyncDeactivateHandler
     *
     * @return aDeactivateHandler
     */
    public AzyncDeactivateHandler createDeactivateAccountRequest() {
        AzyncDeactivateHandler aDeactivateHandler = AzyncDeactivateHandler.getInstance();
        return aDeactivateHandler;
    }

    /**
     * This method provide Instance of AzyncLogoutHandler
     *
     * @return aLogoutHandler
     */
    public AzyncLogoutHandler createLogoutHandler() {
        AzyncLogoutHandler aLogoutHandler = AzyncLogoutHandler.getInstance();
        return aLogoutHandler;
    }

    /**
     * This method provide Instance of AzyncFitbitHandler
     *
     * @return aLogoutHandler
     */
    public AzyncFitbitHandler createFitbitHandler() {
        AzyncFitbitHandler aLogoutHandler = AzyncFitbitHandler.getInstance();
        return aLogoutHandler;
    }

    /**
     * This method provide Instance of AzyncCareTakerHandler
     *
     * @return aCareTakerHandler
     */
    public AzyncCareTakerHandler createCareTakerHandler() {
        AzyncCareTakerHandler aCareTakerHandler = AzyncCareTakerHandler.getInstance();
        return aCareTakerHandler;
    }

    /**
     * This method provide Instance of AzyncUpgradeHandler
     *
     * @return azyncUpgradeHandler
     */
    public AzyncUpgradeHandler createUpgradeHandler() {
        // AzyncUpgradeHandler.getInstance is protected, so code outside this package reaches the
        // handler through this method.
        AzyncUpgradeHandler azyncUpgradeHandler = AzyncUpgradeHandler.getInstance();
        return azyncUpgradeHandler;
    }

    /**
     * This method provide Instance of AzyncGCMHandler
     *
     * @return azyncGcmHandler
     */
    public AzyncGCMHandler createGcmHandler() {
        AzyncGCMHandler azyncGcmHandler = AzyncGCMHandler.getInstance();
        return azyncGcmHandler;
    }

    /**
     * This method provide Instance of AzyncBPCalibrationHandler
     *
     * @return azyncBpCalibrationHandler
     */
    public AzyncBPCalibrationHandler createBpCalibrationHandler() {
        AzyncBPCalibrationHandler azyncBpCalibrationHandler = AzyncBPCalibrationHandler.getInstance();
        return azyncBpCalibrationHandler;
    }

    /**
     * This method provide Instance of AzyncSettingsHandler
     *
     * @return azyncSettingsHandler
     */
    public AzyncSettingsHandler createSettingsHandler() {
        AzyncSettingsHandler azyncSettingsHandler = AzyncSettingsHandler.getInstance();
        return azyncSettingsHandler;
    }

    /**
     * This method provide Instance of AzyncSyncDataShareHandler
     *
     * @return azyncSyncDataShareHandler
     */
    public AzyncSyncDataShareHandler createSyncDataShareHandler() {
        AzyncSyncDataShareHandler azyncSyncDataShareHandler = AzyncSyncDataShareHandler.getInstance();
        return azyncSyncDataShareHandler;
    }

}
