/*
 * Builds a password-grant login request when its view is clicked. The client ID comes from the
 * owning MainActivity, while the username, password and device ID are fixed values. The filled
 * model goes to a login handler made by the request factory of the WelloRequestManager singleton.
 */
package com.evtarix.azync.test;

import android.view.View;

import com.evtarix.azync.models.AzyncLoginModel;
import com.evtarix.azync.sdk.AzyncAuthenticationHandler;
import com.evtarix.azync.sdk.WelloRequestManager;

class LoginClickListener implements View.OnClickListener {

    final MainActivity mainActivity;

    LoginClickListener(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public void onClick(View v) {
        WelloRequestManager wrm = WelloRequestManager.getInstance();

        AzyncLoginModel loginModel = new AzyncLoginModel();
        // clientID is read when the click happens, so a value MainActivity sets after this
        // listener was created is still used.
        loginModel.setClientID(mainActivity.clientID);
        loginModel.setGrantType("password");
        loginModel.setUsername("test.user@mail.example");
        loginModel.setPassword("PASSWORD_PLACEHOLDER");
        loginModel.setDeviceID("abcdefghijkl");

        AzyncAuthenticationHandler authenticationHandler = wrm.getRequestFactory().createLoginRequest();
        authenticationHandler.login(loginModel);
    }
}
