/*
 * Login screen. The login button is enabled only while the email validates and the trimmed
 * password has at least four characters. A login click checks the network, shows a waiting dialog
 * and sends a model built by buildLoginModel. Replies arrive in onEventMainThread, which drops any
 * whose request object is not the one held in pendingRequest. A successful login is saved by
 * storeLogin; the profile is fetched and stored when none is kept for that email, and then
 * launchDashBoard runs. The forgot-password dialog returns its address through onInputSet, which
 * sends its own request through the same filter.
 */
package com.evtarix.kito.setup.login;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.evtarix.azync.constants.ResponseCode;
import com.evtarix.azync.constants.ResponseModel;
import com.evtarix.azync.events.AzResponseEvent;
import com.evtarix.azync.events.LoginResponseEvent;
import com.evtarix.azync.events.UserProfileResponseEvent;
import com.evtarix.azync.interfaces.IAzync;
import com.evtarix.azync.models.AzyncAuthentication;
import com.evtarix.azync.models.AzyncForgotPasswordModel;
import com.evtarix.azync.models.AzyncLoginModel;
import com.evtarix.azync.sdk.WelloRequestManager;
import com.evtarix.kito.BaseActivity;
import com.evtarix.kito.R;
import com.evtarix.kito.dashboard.DashboardActivity;
import com.evtarix.kito.helpers.GCMHelper;
import com.evtarix.kito.helpers.receivers.KitoBroadCastReceiver;
import com.evtarix.kito.interfaces.IWaitingDialogResponseEvent;
import com.evtarix.kito.middleware.DatabaseHelper;
import com.evtarix.kito.middleware.constants.AzDateFormat;
import com.evtarix.kito.middleware.db.AzyncDAO;
import com.evtarix.kito.middleware.db.DBObjectHolder;
import com.evtarix.kito.middleware.db.UserCredentials;
import com.evtarix.kito.middleware.db.UserPreferences;
import com.evtarix.kito.middleware.db.UserProfile;
import com.evtarix.kito.middleware.exceptions.DBOperationException;
import com.evtarix.kito.middleware.utils.AzDBUtils;
import com.evtarix.kito.utils.Utils;
import com.evtarix.kito.view.FullScreenDialog;
import com.evtarix.kito.view.ResponseConfirmationDialog;
import com.evtarix.kito.view.WaitingProgressDialog;

/**
 * Log in with e-mail and password. The request is built as CreateAccountFragment.requestForLogin builds it;
 * on success the tokens and the user are stored as CreateAccountFragment stores them and the dashboard opens.
 * "Forgot password" asks for the e-mail in ForgotPasswordDialog and sends it to the server.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener, TextWatcher, IAzync,
        IWaitingDialogResponseEvent, ForgotPasswordDialog.OnForgotPasswordInputListener {

    private EditText edtUserEmail = null;
    private EditText edtUserPassword = null;
    private ToggleButton toggleShowPassword = null;
    private Button btnLogin = null;
    private ImageButton btnBack = null;
    private TextView txtForgotPassword = null;
    /**
     * Set again after every show/hide toggle, because changing the input type can reset the
     * field's typeface.
     */
    private Typeface passwordTypeFace = null;
    /**
     * Created anew for each login request. The LOGIN branch of onEventMainThread and
     * onResponseReceived both dereference it, so they rely on requestForLogin having run first.
     * That holds, since only requestForLogin puts a login model into pendingRequest.
     */
    private WaitingProgressDialog waitingDialog = null;
    private FullScreenDialog fullScreenDialog = null;
    /**
     * Subscribed at the end of onCreate and unsubscribed in onDestroy, so replies reach this
     * screen only between those two calls.
     */
    private WelloRequestManager welloRequestManager = null;
    // The request this screen waits for; answers to other screens' requests are not its own
    private Object pendingRequest = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setup_login_activity);

        edtUserEmail = (EditText) findViewById(R.id.edtUserEmail);
        edtUserPassword = (EditText) findViewById(R.id.edtUserPassword);
        toggleShowPassword = (ToggleButton) findViewById(R.id.toggleShowPassword);
        btnLogin = (Button) findViewById(R.id.btnLogin);
        btnBack = (ImageButton) findViewById(R.id.btnBack);
        txtForgotPassword = (TextView) findViewById(R.id.txtForgotPassword);
        passwordTypeFace = Utils.getTypefaceApercu(Utils.TYPEFACE_TYPE.LIGHT.ordinal());
        // One dialog is built here and reused; handleLoginResponse refills its message for every
        // failed login.
        fullScreenDialog = new FullScreenDialog(this, true, "", "");
        fullScreenDialog.setBackButtonResource(R.drawable.back_blue);

        edtUserEmail.addTextChangedListener(this);
        edtUserPassword.addTextChangedListener(this);
        toggleShowPassword.setOnClickListener(this);
        btnLogin.setOnClickListener(this);
        btnBack.setOnClickListener(this);
        txtForgotPassword.setOnClickListener(this);
        // Runs once before any typing, so the button's state matches what the fields hold when the
        // screen opens.
        enableLogin();

        welloRequestManager = WelloRequestManager.getInstance();
        welloRequestManager.registerSubscriber(this);
    }

    @Override
    protected void onDestroy() {
        welloRequestManager.unregisterSubscriber(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // The show/hide toggle is handled before isItSafeClick, so only the other three views go
        // through that check.
        if (v.getId() == R.id.toggleShowPassword) {
            if (toggleShowPassword.isChecked()) {
                // TYPE_CLASS_TEXT alone shows the characters; adding TYPE_TEXT_VARIATION_PASSWORD
                // masks them again.
                edtUserPassword.setInputType(InputType.TYPE_CLASS_TEXT);
            } else {
                edtUserPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }
            edtUserPassword.setTypeface(passwordTypeFace);
        } else if (isItSafeClick()) {
            switch (v.getId()) {
                case R.id.btnBack:
                    finish();
                    break;
                case R.id.btnLogin:
                    // Without a network only the dialog is shown: no waiting dialog is created and
                    // pendingRequest is left unchanged.
                    if (Utils.getNetworkStatus()) {
                        requestForLogin();
                    } else {
                        Utils.displayNetworkDialog(this);
                    }
                    break;
                case R.id.txtForgotPassword:
                    String email = edtUserEmail.getText().toString().trim();
                    // The typed address is passed to the dialog only when it validates; otherwise
                    // null is passed. The dialog's answer comes back through onInputSet.
                    new ForgotPasswordDialog(this, true, Utils.validateEmail(email) ? email : null).show();
                    break;
            }
        }
    }

    private void enableLogin() {
        btnLogin.setEnabled(Utils.validateEmail(edtUserEmail.getText().toString().trim())
                && edtUserPassword.getText().toString().trim().length() >= 4);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Both fields use this watcher, so every keystroke in either one re-checks the button.
        enableLogin();
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    private void requestForLogin() {
        waitingDialog = new WaitingProgressDialog(this, false, this);
        waitingDialog.show();
        AzyncLoginModel loginModel = buildLoginModel(this, edtUserEmail.getText().toString().trim(), edtUserPassword.getText().toString());
        // Set before the request is sent, so the reply for this exact model passes the identity
        // check in onEventMainThread.
        pendingRequest = loginModel;
        welloRequestManager.getRequestFactory().createLoginRequest().login(loginModel);
    }

    /**
     * The login request as CreateAccountFragment.requestForLogin builds it.
     */
    public static AzyncLoginModel buildLoginModel(Context context, String email, String password) {
        // Static, so other screens can build the same request. The client id and grant type come
        // from string resources, and the device id comes from Utils.
        AzyncLoginModel loginModel = new AzyncLoginModel();
        loginModel.setClientID(context.getResources().getString(R.string.client_id));
        loginModel.setGrantType(context.getResources().getString(R.string.grant_type));
        loginModel.setDeviceID(Utils.getDeviceID());
        loginModel.setUsername(email);
        loginModel.setPassword(password);
        return loginModel;
    }

    /**
     * Stores a successful login as CreateAccountFragment does (tokens in the preferences, credentials in the
     * database and DBObjectHolder), loads the user's stored profile and preferences into DBObjectHolder and
     * refreshes its users list.
     */
    public static void storeLogin(Context context, LoginResponseEvent loginEvent, String email, String password) {
        // Tokens and the email go into preferences through Utils.loadScreenPrefernce, under keys
        // named in resources.
        Utils.loadScreenPrefernce(context.getResources().getString(R.string.preference_user_access_token), loginEvent.getResults().getAccessToken());
        Utils.loadScreenPrefernce(context.getResources().getString(R.string.preference_user_refresh_token), loginEvent.getResults().getRefreshToken());
        Utils.loadScreenPrefernce(context.getResources().getString(R.string.preference_user_email_token), email);

        AzyncDAO azyncDAO = new AzyncDAO(DatabaseHelper.getInstance(context));
        UserCredentials userCredentials = new UserCredentials();
        userCredentials.setEmail(email);
        userCredentials.setPassword(password);
        userCredentials.setUserId(loginEvent.getResults().getUserId());
        userCredentials.setRefreshToken(loginEvent.getResults().getRefreshToken());
        userCredentials.setAccessToken(loginEvent.getResults().getAccessToken());
        userCredentials.setExpiresIn(loginEvent.getResults().getExpiresIn());
        DBObjectHolder holder = DBObjectHolder.getInstance();
        // Cleared before it is filled, so nothing from a previously loaded user remains. If a
        // database call below throws, the setters after it are skipped and those fields stay as
        // reset left them.
        holder.reset();
        try {
            azyncDAO.createOrUpdateUserCredential(userCredentials);
            holder.setUserCredentials(userCredentials);
            holder.setAzyncAuthentication(new AzyncAuthentication(userCredentials.getUserId(), userCredentials.getEmail(),
                    userCredentials.getAccessToken(), userCredentials.getExpiresIn(), userCredentials.getRefreshToken()));
            // handleLoginResponse treats a null profile here as "none stored on this phone" and
            // fetches it from the server.
            holder.setUserProfile(azyncDAO.getUserProfileByEmail(email));
            holder.setUserPreferences(azyncDAO.getUserPreference(email));
        } catch (DBOperationException e) {
            Utils.logi("LoginActivity", "storeLogin", e.getMessage() + ", " + e.getDbError());
        }
        // A separate try, so the users list is refreshed even when the credential block failed.
        try {
            holder.setUsersList(azyncDAO.getUsers());
        } catch (DBOperationException e) {
            Utils.logi("LoginActivity", "storeLogin", e.getMessage());
        }
    }

    /**
     * A user who logs in on this phone for the first time has no stored profile: it is taken from the server
     * and stored with empty preferences, as a sign-up stores them.
     */
    private void storeProfile(UserProfileResponseEvent profileEvent) {
        AzyncDAO azyncDAO = new AzyncDAO(DatabaseHelper.getInstance(this));
        // The credentials storeLogin placed in DBObjectHolder just before the profile request was
        // sent.
        UserCredentials userCredentials = DBObjectHolder.getInstance().getUserCredentials();
        UserProfileResponseEvent.AzyncUserProfile azyncUserProfile = profileEvent.getResults().getAzyncUserProfile();
        UserProfile userProfile = new UserProfile();
        try {
            // Each date has its own try, so a date that does not parse leaves only that field
            // unset and the rest of the profile is still stored.
            userProfile.setBirthday(AzDBUtils.getDate(AzDateFormat.DATE_FORMAT, azyncUserProfile.getBirthday()));
        } catch (Exception e) {
            Utils.logi("LoginActivity", "storeProfile", "birthday: " + e.getMessage());
        }
        try {
            userProfile.setCreateTs(AzDBUtils.getDate(AzDateFormat.DATE_TIME_FORMAT_UTC, profileEvent.getResults().getAzyncUser().getCreateTs()));
        } catch (Exception e) {
            Utils.logi("LoginActivity", "storeProfile", "create_ts: " + e.getMessage());
        }
        // The casts drop any fraction: a height of 165.7 is stored as 165.
        userProfile.setHeight((int) azyncUserProfile.getHeight());
        userProfile.setWeight((int) azyncUserProfile.getWeight());
        // Only the first character of the server's gender string is kept, so "F" becomes 'F'.
        userProfile.setGender(azyncUserProfile.getGender().charAt(0));
        userProfile.setName(azyncUserProfile.getName());
        userProfile.setDisplayHeightUnit("cm");
        userProfile.setDisplayWeightUnit("lbs");
        userProfile.setUserCredential(userCredentials);
        UserPreferences userPreferences = new UserPreferences();
        try {
            // The profile is written before the preferences. An exception stops the remaining
            // steps, so later DBObjectHolder fields keep their old values.
            azyncDAO.createOrUpdateUserProfile(userCredentials.getEmail(), userProfile);
            DBObjectHolder.getInstance().setUserProfile(userProfile);
            azyncDAO.createOrUpdateUserPreference(userCredentials.getEmail(), userPreferences);
            DBObjectHolder.getInstance().setUserPreferences(userPreferences);
            DBObjectHolder.getInstance().setUsersList(azyncDAO.getUsers());
        } catch (DBOperationException e) {
            Utils.logi("LoginActivity", "storeProfile", e.getMessage() + ", " + e.getDbError());
        }
    }

    @Override
    public void onEventMainThread(AzResponseEvent responseEvent) {
        // This compares references, not equals. A reply counts only if it carries the very object
        // this screen last sent; identical data sent from another screen is ignored.
        if (responseEvent.getRequestObject() != pendingRequest) {
            return;
        }
        if (responseEvent.getResponseModel() == ResponseModel.LOGIN) {
            // While the waiting dialog is up, the reply is handed to it together with whether the
            // code was OK. The dialog was given this screen as its listener, and
            // onResponseReceived then completes the login. Once the dialog has closed, the reply
            // is handled here directly.
            if (waitingDialog.isShowing()) {
                waitingDialog.setResponseReceivedFromServer(true, responseEvent, responseEvent.getResponseCode() == ResponseCode.OK);
            } else {
                handleLoginResponse(responseEvent);
            }
        } else if (responseEvent.getResponseModel() == ResponseModel.GET_USER_PROFILE) {
            // The profile is stored only on OK, but the dashboard opens either way.
            if (responseEvent.getResponseCode() == ResponseCode.OK) {
                storeProfile((UserProfileResponseEvent) responseEvent);
            }
            launchDashBoard();
        } else if (responseEvent.getResponseModel() == ResponseModel.FORGOT_PASSWORD) {
            if (responseEvent.getResponseCode() == ResponseCode.OK) {
                new ResponseConfirmationDialog(this, getString(R.string.forgot_poassword_confirmation_title),
                        getString(R.string.forgot_poassword_confirmation_message), null, true).show();
            } else {
                // On failure the server's own message is shown.
                new ResponseConfirmationDialog(this, getString(R.string.dialog_title_error), responseEvent.getMessage(), null, true).show();
            }
        }
    }

    @Override
    public void onResponseReceived(AzResponseEvent responseEvent, int actionCode) {
        // Reached through the waiting dialog's listener; it closes the dialog before the shared
        // handling.
        waitingDialog.dismiss();
        handleLoginResponse(responseEvent);
    }

    private void handleLoginResponse(AzResponseEvent responseEvent) {
        if (responseEvent.getResponseCode() == ResponseCode.OK) {
            storeLogin(this, (LoginResponseEvent) responseEvent, edtUserEmail.getText().toString().trim(),
                    edtUserPassword.getText().toString());
            if (DBObjectHolder.getInstance().getUserProfile() == null) {
                // pendingRequest switches to this authentication instance, the same one passed to
                // getUserProfile, so the profile reply passes the identity check.
                pendingRequest = DBObjectHolder.getInstance().getAzyncAuthentication();
                welloRequestManager.getRequestFactory().createUserRequest().getUserProfile(
                        DBObjectHolder.getInstance().getAzyncAuthentication());
            } else {
                launchDashBoard();
            }
        } else {
            // On failure the password is cleared and focused for a retry, and the server's message
            // is shown full screen.
            edtUserPassword.setText("");
            edtUserPassword.requestFocus();
            fullScreenDialog.setScreenMessage("", responseEvent.getMessage());
            fullScreenDialog.show();
        }
    }

    /**
     * The user is stored by now, so the device is registered for pushes, for every stored user.
     */
    @Override
    public void launchDashBoard() {
        // Uses the application context, which outlives this activity after finishAffinity closes
        // it.
        GCMHelper.getGCMRegistrationId(getApplicationContext(), new KitoBroadCastReceiver(getApplicationContext()));
        // Closes this activity and the ones below it in the task, so Back from the dashboard does
        // not return to setup.
        finishAffinity();
        Intent intent = new Intent(this, DashboardActivity.class);
        // Trimmed the same way the email was trimmed for the login request.
        intent.putExtra("email", edtUserEmail.getText().toString().trim());
        startActivity(intent);
    }

    @Override
    public void onInputSet(String username) {
        AzyncForgotPasswordModel forgotPasswordModel = new AzyncForgotPasswordModel();
        forgotPasswordModel.setEmail(username);
        forgotPasswordModel.setClientId(getResources().getString(R.string.client_id));
        // Set so the FORGOT_PASSWORD reply passes the identity check. No waiting dialog is shown
        // for this request.
        pendingRequest = forgotPasswordModel;
        welloRequestManager.getRequestFactory().createForgotPasswordRequest().forgotPassword(forgotPasswordModel);
    }
}
