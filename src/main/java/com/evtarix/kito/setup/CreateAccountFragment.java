/*
 * Lets a user create an account by entering an email and a matching password, then signs up, logs
 * in, stores the new user locally and moves on to the dashboard. Form edits run through the text
 * watcher into enableDone, which turns the Done button on only for valid input; Done copies the
 * entries into the parent activity's userInfo and sends the sign-up request. Server replies arrive
 * through onEventMainThread and are routed by handleServerResponse: a created sign-up triggers
 * login, and a successful login stores tokens and credentials. In the try-it flow, login also
 * posts the measured vitals and writes a local sync record. While the waiting dialog is showing,
 * each reply is handed to it and comes back through onResponseReceived, which dismisses the dialog
 * and handles the same event again.
 */
package com.evtarix.kito.setup;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.evtarix.azync.constants.ResponseModel;
import com.evtarix.azync.events.AzResponseEvent;
import com.evtarix.azync.events.LoginResponseEvent;
import com.evtarix.azync.events.PostSyncResponseEvent;
import com.evtarix.azync.interfaces.IAzync;
import com.evtarix.azync.models.AzyncAuthentication;
import com.evtarix.azync.models.AzyncLoginModel;
import com.evtarix.azync.models.AzyncSignUpModel;
import com.evtarix.azync.models.AzyncSyncModel;
import com.evtarix.azync.sdk.AzyncAuthenticationHandler;
import com.evtarix.azync.sdk.AzyncSignUpHandler;
import com.evtarix.azync.sdk.AzyncSyncHandler;
import com.evtarix.azync.sdk.WelloRequestManager;
import com.evtarix.azync.utils.AzTimestampUtils;
import com.evtarix.kito.BaseActivity;
import com.evtarix.kito.BaseFragment;
import com.evtarix.kito.R;
import com.evtarix.kito.WelloAzyncResponseHandler;
import com.evtarix.kito.data.SensorData;
import com.evtarix.kito.helpers.GCMHelper;
import com.evtarix.kito.helpers.receivers.KitoBroadCastReceiver;
import com.evtarix.kito.helpers.workarounds.ScreenResizeOnSoftInputMode;
import com.evtarix.kito.interfaces.IWaitingDialogResponseEvent;
import com.evtarix.kito.middleware.DataManager;
import com.evtarix.kito.middleware.DatabaseHelper;
import com.evtarix.kito.middleware.db.AzyncDAO;
import com.evtarix.kito.middleware.db.DBObjectHolder;
import com.evtarix.kito.middleware.db.SyncModel;
import com.evtarix.kito.middleware.db.UserCredentials;
import com.evtarix.kito.middleware.db.UserPreferences;
import com.evtarix.kito.middleware.db.UserProfile;
import com.evtarix.kito.middleware.exceptions.DBOperationException;
import com.evtarix.kito.setup.liketotry.LikeToTryActivity;
import com.evtarix.kito.utils.Constant;
import com.evtarix.kito.utils.Utils;
import com.evtarix.kito.view.FullScreenDialog;
import com.evtarix.kito.view.WaitingProgressDialog;
import com.evtarix.sense.RawDataProcessor;
import com.evtarix.sense.SessionLogs;
import com.evtarix.sense.VitalCalculations;
import com.evtarix.sense.constants.TemperatureUnit;
import com.google.gson.Gson;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

/**
 * Listens to its own views, to its text fields, to server events as an IAzync subscriber, and to
 * the waiting dialog through IWaitingDialogResponseEvent, so all of these paths meet in this one
 * instance.
 */
public class CreateAccountFragment extends BaseFragment implements View.OnClickListener,TextWatcher,IAzync ,View.OnLongClickListener
        ,IWaitingDialogResponseEvent{

    //boolean on eyeShow Icon
    private ToggleButton toggleShowPassword = null;
    //Terms of Service Text View
    private TextView txtTOS = null;
    //Privacy Policy Text view
    private TextView txtPrivacyPolicy = null;
    //User email edit text
    private EditText edtUserEmail = null;
    //User password edit text
    private EditText edtUserPassword = null;
    //User retype password edit text
    private EditText edtRetypePassword = null;
    //Back button
    private ImageButton btnBack = null;
    //Submit Create Account Request Button
    private Button btnDone = null;
    //Root layout of the fragment
    private FrameLayout fmParent = null;
    //Full Screen Dialog Reference
    private FullScreenDialog fullScreenDialog = null;
    //Waiting dialog
    private WaitingProgressDialog waitingDialog = null;
    //Change the typeface
    private Typeface passwordTypeFace = null;
    //Reference to parent Activity

    private BaseActivity parentActivity = null;
    //Reference to the RequestManager
    private WelloRequestManager welloRequestManager = null;
    //Azync DAO for Database Operation
    private AzyncDAO azyncDAO = null;
    //Flag to check if the fragment started by TryItFlow

    private boolean isItForTryItFlow = true;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        log("onAttach","");
        //Obtaining reference to the parent activity
        //The fragment is hosted either by CreateAccountActivity or by LikeToTryActivity;
        //isItForTryItFlow tells the two flows apart.
        if(activity instanceof CreateAccountActivity){
            parentActivity = (CreateAccountActivity) activity;
            isItForTryItFlow=false;
        }else{
            parentActivity = (LikeToTryActivity) activity;
        }
        // Registers this fragment with the soft input helper, which is what reaches onKeyBoardOpen
        // and onKeyBoardClose below.
        ScreenResizeOnSoftInputMode.assistActivity(activity,this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        log("onCreateView", "");
        //Inflate the view
        View baseView = inflater.inflate(R.layout.setup_create_account_fragment, container, false);
        //Returning inflated view reference
        return baseView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // init must run before setListener, because the listeners are attached to the view
        // references that init looks up.
        super.onViewCreated(view, savedInstanceState);
        log("onViewCreated","");
        //init the components
        init(view);
        //Setting the listeners on components
        setListener();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only logs the visibility change; no state depends on it.
        log("isVisibleToUser", "status: " + isVisibleToUser);
    }

    /**
     * Initialize member variables
     *
     * @param view Inflated create account view
     */
    private void init(View view) {
        log("init","");

        //Referencing view components
        txtTOS = (TextView) view.findViewById(R.id.txtTOS);
        txtPrivacyPolicy =(TextView)view.findViewById(R.id.txtPrivacyPolicy);
        btnBack = (ImageButton) view.findViewById(R.id.btnBack);
        btnDone = (Button) view.findViewById(R.id.btnDone);
        toggleShowPassword =(ToggleButton) view.findViewById(R.id.toggleShowPassword);
        // Done starts disabled and is enabled only by enableDone once the email and both passwords
        // pass its checks.
        btnDone.setEnabled(false);
        edtUserEmail = (EditText) view.findViewById(R.id.edtUserEmail);
        edtUserPassword =(EditText) view.findViewById(R.id.edtUserPassword);
        edtRetypePassword =(EditText)view.findViewById(R.id.edtRetypePassword);
        //Referencing the RequestManager
        welloRequestManager = WelloRequestManager.getInstance();
        // Subscribes this fragment to server response events; the matching unregister happens in
        // onDetach, so events stop arriving after detach.
        welloRequestManager.registerSubscriber(this);
        // The root layout is the long-click target that can fill the form with test values in
        // debug mode.
        fmParent =(FrameLayout)view.findViewById(R.id.fmParent);
        //Referencing azyncDAO
        azyncDAO = new AzyncDAO(DatabaseHelper.getInstance(parentActivity));
        //By default retrieve the Apercu light font
        passwordTypeFace =Utils.getTypefaceApercu(Utils.TYPEFACE_TYPE.LIGHT.ordinal());
        //By default request focus on editext user email
        edtUserEmail.requestFocus();
        //Showing the full screen dialog when an error has occurred
        fullScreenDialog = new FullScreenDialog(parentActivity,true,"","");
        //Setting back button color.
        fullScreenDialog.setBackButtonResource(R.drawable.back_blue);
    }

    /**
     * Registers the click, text change and long click listeners
     */
    private void setListener() {
        log("setListener","");
        txtTOS.setOnClickListener(this);
        txtPrivacyPolicy.setOnClickListener(this);
        toggleShowPassword.setOnClickListener(this);
        btnBack.setOnClickListener(this);
        btnDone.setOnClickListener(this);
        edtRetypePassword.addTextChangedListener(this);
        edtUserEmail.addTextChangedListener(this);
        edtUserPassword.addTextChangedListener(this);
        fmParent.setOnLongClickListener(this);
    }

    /**
     * Hides Done while the soft keyboard is open and shows it again when the keyboard closes, so
     * the button does not sit above the keyboard.
     */
    public void onKeyBoardOpen(){
        btnDone.setVisibility(View.GONE);
    }

    public void onKeyBoardClose(){
    btnDone.setVisibility(View.VISIBLE);
    }


    /**
     * The password toggle is handled on every click, while every other view goes through the
     * isItSafeClick check inherited from BaseFragment first.
     */
    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.toggleShowPassword) {
            if (toggleShowPassword.isChecked()) {
                edtUserPassword.setInputType(InputType.TYPE_CLASS_TEXT);
                edtRetypePassword.setInputType(InputType.TYPE_CLASS_TEXT);
            } else {
                edtUserPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                edtRetypePassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }
            //Changing the input type resets the font, so set it again
            edtUserPassword.setTypeface(passwordTypeFace);
            edtRetypePassword.setTypeface(passwordTypeFace);
        }else if(isItSafeClick()){
            // Only the back button, Done and the two document links are handled here; any other id
            // does nothing.
            switch (v.getId()){
                case R.id.btnBack:
                    // Back opens the create user profile step with an empty bundle rather than
                    // closing the activity.
                    parentActivity.beginTransaction(Constant.ID.ID_CREATE_USER_PROFILE, new Bundle());
                    break;
                case R.id.btnDone:
                    // Without a network, Done only shows the network dialog and sends nothing.
                    // updateUserInfo must run before submitCreateAccountRequest, because the
                    // request reads the email and password from parentActivity.userInfo.
                    if(Utils.getNetworkStatus()){
                        updateUserInfo();
                        submitCreateAccountRequest();
                    }else{
                        Utils.displayNetworkDialog(parentActivity);
                    }
                    break;
                case R.id.txtTOS:
                    Utils.analyticsEvent("tos_click_on_signup", null, true);
                    Utils.launchWebView(parentActivity, "https://docs.example/static/html/eula.html");
                    break;
                case R.id.txtPrivacyPolicy:
                    Utils.analyticsEvent("privacy_policy_click_on_signup",null,true);
                    Utils.launchWebView(parentActivity,"https://docs.example/static/html/privacy-policy.html");
                    break;
            }

        }
    }

    /**
     * Launch the activity to display the document
     * @param DocumentServerURL the document url of eula and privacy policy
     */
    private void launchSupportDocumentActivity(String DocumentServerURL){
        Intent newIntent = new Intent(parentActivity,ShowSupportDocumentActivity.class);
        //Launch the new activity
        newIntent.putExtra("document_server_url",DocumentServerURL);
        startActivity(newIntent);
    }

    /**
     * Helper method to check the status of Done Button
     */
    private void enableDone(){
        // Computes whether the form is complete and colours Done to match; it runs after every
        // change to any of the three text fields.
        boolean status = false;
        // Lengths are measured after trimming, but the two passwords are compared untrimmed. For
        // example, "abc " gives a trimmed length of 3 and fails, while "abcd" against "abcd "
        // passes the length test and then fails the equality test.
        if(edtUserPassword.getText().toString().trim().length() < 4 ||
                edtRetypePassword.getText().toString().trim().length() < 4 ||
                !(edtUserPassword.getText().toString().equals(edtRetypePassword.getText().toString()))
                    || !Utils.validateEmail(edtUserEmail.getText().toString())){
                 status =false;
        }else{
            status=true;
        }
        //Setting the status of done button
        btnDone.setEnabled(status);
        // Blue marks an enabled Done button and gray a disabled one, so the colour always follows
        // the enabled state set just above.
        if(status){
            btnDone.setBackgroundColor(parentActivity.getResources().getColor(R.color.theme_blue));
        }else{
            btnDone.setBackgroundColor(parentActivity.getResources().getColor(R.color.theme_gray));
        }
    }


    /**
     * Copies the entered credentials into the parent activity's user info
     */
    private void updateUserInfo(){
       // Stores the raw, untrimmed text, so the password that is sent and saved is exactly what
       // was typed.
       parentActivity.userInfo.setEmail(edtUserEmail.getText().toString());
       parentActivity.userInfo.setPassword(edtUserPassword.getText().toString());
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
       // Each keystroke in the email or either password field re-runs the Done checks.
       enableDone();
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Sends the sign up request built from the collected user info
     */
    private void submitCreateAccountRequest(){
        //Launching the waiting dialog
        launchWaitingDialog();
        // Builds the sign-up body from parentActivity.userInfo, which the earlier setup screens
        // filled and updateUserInfo completed with the credentials; the waiting dialog is already
        // showing when the request goes out.
        AzyncSignUpModel signUpRequest = new AzyncSignUpModel();
        signUpRequest.setEmail(parentActivity.userInfo.getEmail());
        signUpRequest.setPassword(parentActivity.userInfo.getPassword());
        signUpRequest.setGender(parentActivity.userInfo.getGender());
        signUpRequest.setHeight(parentActivity.userInfo.getCalculateHeight());
        // The int cast drops any fraction of the calculated weight, so 70.9 would be sent as 70;
        // updateDBonSignUp applies the same cast, so the server and local values agree.
        signUpRequest.setWeight(((int) parentActivity.userInfo.getCalculateWeight()));
        signUpRequest.setName(parentActivity.userInfo.getName());
        signUpRequest.setDateOfBirth(parentActivity.userInfo.getBirthday().getTime());
        // The metadata is sent as a JSON string holding a single client_id entry taken from
        // resources.
        Map<String, Object> metaData = new HashMap<>();
        metaData.put("client_id", getResources().getString(R.string.client_id));
        Gson gson = new Gson();
        signUpRequest.setMetaData(gson.toJson(metaData));
        // The sign-up is asynchronous; its reply comes back as a SIGNUP event through
        // onEventMainThread.
        AzyncSignUpHandler signUpHandler = welloRequestManager.getRequestFactory().createSignUpRequest();
        signUpHandler.signUp(signUpRequest);
    }

    @Override
    public void onEventMainThread(AzResponseEvent aResponseEvent){
           // Only login, sign-up, post-sync and network-error events are handled; events for any
           // other response model are ignored.
           if(aResponseEvent.getResponseModel() == ResponseModel.LOGIN ||
                   aResponseEvent.getResponseModel()  == ResponseModel.SIGNUP ||
                   aResponseEvent.getResponseModel() == ResponseModel.POST_SYNC ||
                   aResponseEvent.getResponseModel() == ResponseModel.NETWORK_ERROR){
                   handleServerResponse(aResponseEvent);
           }

    }

    /**
     * Stores the access token, refresh token and email in the preferences
     */
    private void storeUserToken(AzResponseEvent responseEvent){
        // The cast assumes a successful login event, which is the only case that calls this
        // method. The access token, the refresh token and the email from userInfo are each passed
        // under their own preference key.
        LoginResponseEvent loginEvent =(LoginResponseEvent) responseEvent;
        Utils.loadScreenPrefernce(getResources().getString(R.string.preference_user_access_token), loginEvent.getResults().getAccessToken());
        Utils.loadScreenPrefernce(getResources().getString(R.string.preference_user_refresh_token), loginEvent.getResults().getRefreshToken());
        Utils.loadScreenPrefernce(getResources().getString(R.string.preference_user_email_token),
                parentActivity.userInfo.getEmail());
    }

    /**
     * This will be the main method which handles the server response
     *
     * @param responseEvent associated response event
     */
    private void handleServerResponse(AzResponseEvent responseEvent){
       log("handleServerResponse","Event_message: "+responseEvent.getMessage());
            // Routes by response code first and then by response model; codes without a case fall
            // through the switch and are ignored.
            switch (responseEvent.getResponseCode()){

                case CREATED:
                    // A CREATED sign-up is not shown to the user yet: login is requested right
                    // away, and the local user records are written while that request is in
                    // flight.
                    if(responseEvent.getResponseModel() == ResponseModel.SIGNUP) {
                        log("handleServerResponse", "now login in");
                        // The login reply is handled later through the event callback, after the
                        // current call has returned, so the sign-up records already exist when
                        // updateDBOnSignIn rewrites the credentials.
                        requestForLogin(responseEvent);
                        updateDBonSignUp();
                    }else if(responseEvent.getResponseModel() == ResponseModel.POST_SYNC){

                    // CREATED and OK post-sync replies are handled the same way. If the dialog is
                    // showing, it gets the reply; once it is dismissed, the reply returns here and
                    // takes the branch below.
                    if(waitingDialog!= null && waitingDialog.isShowing() ) {
                        log("handleServerResponse", "dismiss dialog POST SYNC CREATED");
                        dismissWaitingDialog(responseEvent,true);
                       }else{
                        log("handleServerResponse", "move to next screen POST SYNC CREATED");
                            //Fetching sync payload from responseEvent
                            AzyncSyncModel azyncSyncObject =(AzyncSyncModel) responseEvent.getRequestObject();
                            //Validating the session here
                          if(WelloAzyncResponseHandler.validateSession(azyncSyncObject.getAuthentication())){
                              // With a valid session, the vitals are stored as an online record
                              // carrying the server's sync id (offline false).
                              syncVitalTODB(false,((PostSyncResponseEvent)responseEvent).getResults().getSyncId(),true);
                          }
                            // The dashboard opens whether or not the session was valid and a
                            // record was stored.
                            parentActivity.launchDashBoard();
                    }
                }

                    break;
                case OK:
                    // Same handling as a CREATED post-sync reply.
                    if(responseEvent.getResponseModel() == ResponseModel.POST_SYNC){
                        if(waitingDialog!= null && waitingDialog.isShowing() ) {
                            log("handleServerResponse", "dismiss dialog post sync OK");
                            dismissWaitingDialog(responseEvent,true);
                        }else{
                            log("handleServerResponse", "move to next screen post sync OK");
                            //Fetching sync payload from responseEvent
                            AzyncSyncModel azyncSyncObject =(AzyncSyncModel) responseEvent.getRequestObject();
                            //Validating the session here
                            if(WelloAzyncResponseHandler.validateSession(azyncSyncObject.getAuthentication())){
                                syncVitalTODB(false,((PostSyncResponseEvent)responseEvent).getResults().getSyncId(),true);
                            }
                            parentActivity.launchDashBoard();
                        }
                    }else if(responseEvent.getResponseModel() == ResponseModel.LOGIN){
                        // Login success in either flow stores tokens, writes credentials and
                        // registers for push messages before deciding where to go next.
                        log("handleServerResponse","storing the access token");
                        //Store the user refresh token and access token
                        storeUserToken(responseEvent);
                        //Update the database on successful login response ;
                        updateDBOnSignIn(responseEvent);
                        //Register the device for pushes, for every stored user
                        GCMHelper.getGCMRegistrationId(parentActivity.getApplicationContext(),
                                new KitoBroadCastReceiver(parentActivity.getApplicationContext()));
                        //In the try it flow the measured vitals are synced first
                        if(isItForTryItFlow){
                            // updateDBOnSignIn has already placed the new authentication in
                            // DBObjectHolder, which vitalSyncPayload reads, so this order must
                            // hold before requesting the vital sync.
                            log("handleServerResponse","requestforvitalsync LOGIN OK");
                        // if the network is available then send sync request or sync the vital to db
                            if(Utils.getNetworkStatus()){
                                // The post-sync reply comes back as a POST_SYNC event and finishes
                                // the flow by opening the dashboard.
                                requestForVitalSync();
                            }else{
                                // With no network, the vitals are kept as an offline record with
                                // failSync false, and no dashboard launch happens on this path.
                                syncVitalTODB(true,null,false);
                            }
                        }else{
                            // Outside the try-it flow, no vitals are synced: login success goes to
                            // the dialog if it is showing, and otherwise straight to the
                            // dashboard.
                            if(waitingDialog!= null && waitingDialog.isShowing() ) {
                                log("handleServerResponse", "dismiss dialog LOGIN OK");
                                dismissWaitingDialog(responseEvent,true);
                            }else{
                                log("handleServerResponse", "move to next screen in LOGIN OK");
                                parentActivity.launchDashBoard();

                            }
                        }
                    }
                        break;
                 case NETWORK_ERROR:
                     // A failed post-sync still ends on the dashboard, with the vitals saved
                     // locally instead of on the server.
                     if(responseEvent.getResponseModel() == ResponseModel.POST_SYNC){
                         if(waitingDialog!= null && waitingDialog.isShowing() ) {

                             log("handleServerResponse", "dismiss dialog POST SYNC NETWORK ERROR");
                             // The false flag tells the dialog that this reply is an error.
                             dismissWaitingDialog(responseEvent,false);
                         }else{
                             log("handleServerResponse", "move to next screen POST SYNC NETWORK ERROR");
                             //Fetching sync payload from responseEvent
                             AzyncSyncModel azyncSyncObject = (AzyncSyncModel) responseEvent.getRequestObject();
                             //Validating the session here
                             if (WelloAzyncResponseHandler.validateSession(azyncSyncObject.getAuthentication())) {
                                 // Because a network was present when the request was made, the
                                 // record is stored offline with failSync true, for example
                                 // offline true, sync id null, failSync true.
                                 syncVitalTODB(true, null,true);
                             }
                             // This break, and the one in the else branch, keep NETWORK_ERROR from
                             // falling into the error cases below.
                             parentActivity.launchDashBoard();
                         }
                         break;
                     }else{
                         // A network error on sign-up or login clears the password fields and
                         // shows the server message full screen, keeping the user on this form.
                         if(waitingDialog!= null && waitingDialog.isShowing() ) {

                             log("handleServerResponse", "dismiss dialog NOT POST SYNC NETWORK ERROR");
                             dismissWaitingDialog(responseEvent,false);
                         }else{
                             log("handleServerResponse", "reset error NOT POST SYNC NETWORK ERROR");
                             //Reset on error
                             resetOnError();
                             //Launching full screen dialog with request message
                             fullScreenDialog.setScreenMessage("", responseEvent.getMessage());
                             // The dialog's title is always empty here; only the message comes
                             // from the response.
                             fullScreenDialog.show();
                             analyticsEventSignUpFailure(responseEvent.getMessage());
                         }
                         break;
                     }

                // These three codes share one path: the dialog gets the error if it is showing,
                // and otherwise the passwords are cleared and the message is shown.
                case BAD_REQUEST:
                case UNAUTHORIZED:
                case INTERNAL_SERVER_ERROR:
                    //Showing the dialog with error response message
                    log("handleServerResponse","launchErrorDialog: "+responseEvent.getMessage());
                    // Before onResponseReceived dismisses the dialog, the error is only passed on
                    // here; the reset and the message happen on the second pass.
                    if(waitingDialog!= null && waitingDialog.isShowing() ){
                        log("handleServerResponse","dismiss dialog ALL ERROR");
                      dismissWaitingDialog(responseEvent,false);
                    }else {
                        log("handleServerResponse","reset error ALL ERROR");
                        //Reset on error
                        resetOnError();
                        //Launching full screen dialog with request message
                        fullScreenDialog.setScreenMessage("", responseEvent.getMessage());
                        fullScreenDialog.show();
                        analyticsEventSignUpFailure(responseEvent.getMessage());
                    }
                    break;
            }

    }

    /**
     * Saves the credentials and tokens from the login response
     */
    private void updateDBOnSignIn(AzResponseEvent responseEvent){
        //refreshing the azyncDAO Reference
    azyncDAO = new AzyncDAO(DatabaseHelper.getInstance(parentActivity));
    // Builds the credentials from the typed email and password plus the user id, tokens and expiry
    // returned by login, replacing the email-based user id written at sign-up.
    UserCredentials userCredentials = new UserCredentials();
    //Typecasting response event to login response event
    LoginResponseEvent loginResponse = (LoginResponseEvent) responseEvent;
    userCredentials.setEmail(parentActivity.userInfo.getEmail());
    userCredentials.setPassword(parentActivity.userInfo.getPassword());
    userCredentials.setUserId(loginResponse.getResults().getUserId());
    userCredentials.setRefreshToken(loginResponse.getResults().getRefreshToken());
    userCredentials.setAccessToken(loginResponse.getResults().getAccessToken());
    userCredentials.setExpiresIn(loginResponse.getResults().getExpiresIn());
    // The DAO write comes first. If it throws DBOperationException, both DBObjectHolder updates
    // are skipped and the error is only printed.
    try {
        azyncDAO.createOrUpdateUserCredential(userCredentials);
        // DBObjectHolder keeps the in-memory credentials and authentication that later requests
        // read, such as vitalSyncPayload.
        DBObjectHolder.getInstance().setUserCredentials(userCredentials);
        AzyncAuthentication azyncAuthentication = new AzyncAuthentication(
                userCredentials.getUserId(),
                userCredentials.getEmail(),
                userCredentials.getAccessToken(),
                userCredentials.getExpiresIn(),
                userCredentials.getRefreshToken()
        );

        DBObjectHolder.getInstance().setAzyncAuthentication(azyncAuthentication);
    }catch (DBOperationException e){
        e.printStackTrace();
    }

    }
    /**
     * Writes the new user's credentials, profile and default preferences, keyed by email, and
     * mirrors each one into DBObjectHolder right after it is saved.
     */
    private void updateDBonSignUp(){
       //Refreshing the azyncDAO Reference
       azyncDAO = new AzyncDAO(DatabaseHelper.getInstance(parentActivity));
       //First insert into userCredentialTable
       UserCredentials userCredentials =  new UserCredentials();
       userCredentials.setEmail(parentActivity.userInfo.getEmail());
       //The email serves as user id until login returns the real one
       userCredentials.setUserId(parentActivity.userInfo.getEmail());
       userCredentials.setPassword(parentActivity.userInfo.getPassword());
       //Now insert into userProfileTable

       UserProfile userProfile = new UserProfile();
       // The profile copies the same height and truncated weight that were sent in the sign-up
       // request, plus the display units chosen earlier.
       userProfile.setCreateTs(new Date());
       userProfile.setBirthday(parentActivity.userInfo.getBirthday().getTime());
       userProfile.setHeight(parentActivity.userInfo.getCalculateHeight());
       userProfile.setWeight((int) parentActivity.userInfo.getCalculateWeight());
       userProfile.setGender(parentActivity.userInfo.getGender());
       userProfile.setName(parentActivity.userInfo.getName());
       userProfile.setUserCredential(userCredentials);
       userProfile.setDisplayHeightUnit(parentActivity.userInfo.getDisplayHeightUnit());
       userProfile.setDisplayWeightUnit(parentActivity.userInfo.getDisplayWeightUnit());
        // Credentials are written before the profile, which points to them and is stored under the
        // same email key.
        try {
            azyncDAO.createOrUpdateUserCredential(userCredentials);
            DBObjectHolder.getInstance().setUserCredentials(userCredentials);
            azyncDAO.createOrUpdateUserProfile(userCredentials.getEmail(), userProfile);
            DBObjectHolder.getInstance().setUserProfile(userProfile);
            // A new, unfilled UserPreferences object is saved as the user's initial preferences.
            UserPreferences userPreference = new UserPreferences();
            azyncDAO.createOrUpdateUserPreference(userCredentials.getEmail(), userPreference);
            DBObjectHolder.getInstance().setUserPreferences(userPreference);
            // The users list is read after all three writes, so it reflects the stored new user.
            DBObjectHolder.getInstance().setUsersList(azyncDAO.getUsers());
        }catch (DBOperationException e){
            log("updateDBonSignUp",e.getMessage()+", "+e.getDbError());
            e.printStackTrace();
        }

    }

    /**
     * Logs in with the credentials used for the sign up request
     */
    private void requestForLogin(AzResponseEvent responseEvent){

        // Client id and grant type come from app resources, and the device id from Utils.
        AzyncLoginModel loginModel = new AzyncLoginModel();
        String clientID = parentActivity.getResources().getString(R.string.client_id);
        String grantType = parentActivity.getResources().getString(R.string.grant_type);
        log("handleServerResponse","client id ="+clientID +", grantType = "+grantType);
        loginModel.setClientID(clientID);
        loginModel.setGrantType(grantType);
        loginModel.setDeviceID(Utils.getDeviceID());
        // The username and password are taken from the sign-up request carried by the event, not
        // from the text fields, so edits made after Done cannot change what is logged in.
        AzyncSignUpModel signUpModel =(AzyncSignUpModel) responseEvent.getRequestObject();
        loginModel.setUsername(signUpModel.getEmail());
        loginModel.setPassword(signUpModel.getPassword());
        log("requestForLogin","username: "+signUpModel.getEmail());
        AzyncAuthenticationHandler authenticationHandler = welloRequestManager.getRequestFactory().createLoginRequest();
        authenticationHandler.login(loginModel);
    }

    /**
     * Posts the measured vitals to the server
     */
    private void requestForVitalSync() {
        log("requestForVitalSync", "");
        // Posts the payload built by vitalSyncPayload; the reply returns as a POST_SYNC event.
        AzyncSyncHandler syncHandler = welloRequestManager.getRequestFactory().createSyncRequest();
        syncHandler.postSync(vitalSyncPayload());
    }

    /**
     * The measured vitals (those in range), raw and session data, under the signed-in user's
     * authentication; the visitor result posts the same with postVisitorSync.
     */
    public static AzyncSyncModel vitalSyncPayload() {
        // Reads the latest readings from the SensorData singleton, so the payload reflects
        // whatever was last measured.
        SensorData sensorData = SensorData.getInstance();
        AzyncSyncModel syncPayload = new AzyncSyncModel();

        // Each vital is set only when its range check passes; an out-of-range heart rate,
        // temperature, respiration or SpO2 is simply left out of the payload.
        if (VitalCalculations.isHeartRateInRange(sensorData.getmHR_pulseRate()))
            syncPayload.setHeartRate(sensorData.getmHR_pulseRate());

        // The timestamp is the current time with the device's time zone offset.
        syncPayload.setDateTimeWithTZ(AzTimestampUtils.getDateTimeWithTimeZone(new Date()));
        syncPayload.setTimeZone(AzTimestampUtils.getCurrentTimezoneOffset());
        syncPayload.setEcgGraph(sensorData.getEcgData());

        if (VitalCalculations.isTemperatureInRange(sensorData.getmTemperature(), TemperatureUnit.FAHRENHEIT))
            syncPayload.setObjectTemperature(sensorData.getmTemperature());

        if (VitalCalculations.isRespirationInRange(sensorData.getmRespiration()))
            syncPayload.setRespirationRate(sensorData.getmRespiration());

        //Setting authentication model into the payload
        AzyncAuthentication authentication = DBObjectHolder.getInstance().getAzyncAuthentication();
        // The authentication comes from DBObjectHolder, so it must already hold the logged-in
        // user's tokens, which updateDBOnSignIn provides.
        syncPayload.setAuthentication(authentication);

        //Setting rawData
        syncPayload.setRawData(RawDataProcessor.getInstance().prepare());

        // The session data map describes the case, the firmware, the app and the OS that took the
        // reading.
        Map<String, Object> sessionData = new HashMap<>();

        sessionData.put("kito_mac_id", DBObjectHolder.getInstance().getDeviceInfo().getDeviceAddress());
        sessionData.put("WelloCase_SN", SessionLogs.getInstance().getDeviceSerialNumber());
        sessionData.put("WelloCase_FW_Ver", SessionLogs.getInstance().getFirmwareVersion());
        sessionData.put("WelloCase_Name", SessionLogs.getInstance().getDeviceName());
        sessionData.put("App_Version", "Android v" + Utils.getAppVersion());
        sessionData.put("os_version", Build.VERSION.SDK_INT);
        sessionData.put("Algo_Ver", "AlgorithmBundle_25");

        syncPayload.setSessionData(sessionData);

        // SpO2 follows the same rule as the other vitals and is added only when it is in range.
        if (VitalCalculations.isSpo2InRange(sensorData.getmPO_spo2())) {
            syncPayload.setSpo2(sensorData.getmPO_spo2());
        }
        return syncPayload;
    }

    /**
     * Stores the measured vitals in the local database
     * @param status true if the record is stored offline
     */
    private void syncVitalTODB(boolean status,String syncID,boolean netAvailableWhileRequest){
        // Builds a local SyncModel from the same in-range readings as vitalSyncPayload and stores
        // it for the user's email. status marks the record as offline, and
        // netAvailableWhileRequest separates a failed post from having no network at all.
        log("syncVitalTODB", "status: " + status);
        SensorData sensorData = SensorData.getInstance();
        SyncModel syncModel = new SyncModel();
        //Sync time in UTC
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));

        syncModel.setDateTime(calendar.getTime());
        syncModel.setTimeZone(AzTimestampUtils.getCurrentTimezoneOffset());
        // Offline records are the ones not yet on the server; online records keep the server's
        // sync id instead.
        syncModel.setOffline(status);
        // The ECG samples are stored as one comma-joined string, so samples 1, 2, 3 become
        // "1,2,3".
        syncModel.setEcgGraph(TextUtils.join(",", sensorData.getEcgData()));
        // The one in-range temperature reading fills both the ambient and the object temperature.
        if (VitalCalculations.isTemperatureInRange(sensorData.getmTemperature(), TemperatureUnit.FAHRENHEIT)) {
            syncModel.setAmbientTemperature(sensorData.getmTemperature());
            syncModel.setObjectTemperature(sensorData.getmTemperature());
        }

        if (VitalCalculations.isHeartRateInRange(sensorData.getmHR_pulseRate()))
            syncModel.setHeartRate(sensorData.getmHR_pulseRate());

        if (VitalCalculations.isRespirationInRange(sensorData.getmRespiration())) {
            syncModel.setRespirationRate(sensorData.getmRespiration());
        }

        if(VitalCalculations.isSpo2InRange(sensorData.getmPO_spo2())){
            syncModel.setSpo2(sensorData.getmPO_spo2());
        }

        // Online records take the server's sync id and are never marked failed; offline records
        // keep raw and session data for a later upload.
        if (!status) {
            syncModel.setSyncID(syncID);
            syncModel.setFailSync(false);
        } else {
            // Offline with a network present means the post failed (failSync true); offline
            // without a network means it was never tried (failSync false).
            if (netAvailableWhileRequest) {
                syncModel.setFailSync(true);
            } else {
                syncModel.setFailSync(false);
            }

            // Raw data is prepared again from RawDataProcessor; session data adds battery level,
            // packet loss count, the ECG sample frequency and the notch filter flag to the fields
            // of the sync payload.
            syncModel.setRawData(RawDataProcessor.getInstance().prepare());
            Map<String, Object> sessionData = new HashMap<>();

            sessionData.put("kito_mac_id", DBObjectHolder.getInstance().getDeviceInfo().getDeviceAddress());
            sessionData.put("WelloCase_SN", SessionLogs.getInstance().getDeviceSerialNumber());
            sessionData.put("WelloCase_FW_Ver", SessionLogs.getInstance().getFirmwareVersion());
            sessionData.put("WelloCase_Name", SessionLogs.getInstance().getDeviceName());
            sessionData.put("App_Version", "Android v" + Utils.getAppVersion());
            sessionData.put("os_version", Build.VERSION.SDK_INT);
            sessionData.put("Algo_Ver", "AlgorithmBundle_25");
            // The cast expects the LikeToTryActivity host used by the try-it flow.
            sessionData.put("Battery_Level",((LikeToTryActivity)parentActivity).getAzoiDeviceBatteryLevel());

            // Only the number of entries in the packet loss collection is stored, not the entries
            // themselves.
            sessionData.put("PacketLossLog", RawDataProcessor.getInstance().getECGPacketLossCount().size());
            sessionData.put("ECG_SampleFrequency", 250);
            sessionData.put("NotchFilter", true);

            Gson gson = new Gson();
            // Unlike the sync payload, where the map is passed as it is, the local record keeps
            // session data as a JSON string.
            syncModel.setSessionData(gson.toJson(sessionData));

        }

        try{
            // A non-negative result is treated as success, and only then is the record added to
            // the DataManager cache; a negative result or an exception is only logged.
            int i = azyncDAO.createSync(parentActivity.userInfo.getEmail(),syncModel);
            if(i >= 0){
                log("Sync Record saved successfully..","ID="+i);
                DataManager.getInstance(parentActivity).putRecordInCache(syncModel);
            }else{
                log("Sync Record saved successfully..","Something went wrong");
            }
        }catch (DBOperationException e){
            e.printStackTrace();
        }
    }


    /**
     * Clears the input fields
     */
    private void reset(){
        // The null checks cover a detach that happens before init has looked up the fields.
        if(null != edtUserEmail && null != edtUserPassword && null != edtRetypePassword) {
            edtUserEmail.setText("");
            edtUserPassword.setText("");
            edtRetypePassword.setText("");
        }
    }

    /**
     * Reset the password views on Error
     */
    private void resetOnError(){
        // Only the passwords are cleared after a failure, so the email stays and focus returns to
        // the password field.
        edtUserPassword.setText("");
        edtRetypePassword.setText("");
        edtUserPassword.requestFocus();
        //Clearing the fields does not update the done button, so check it again
        enableDone();
    }

    @Override
    public boolean onLongClick(View v) {
        // Outside debug mode, a long click does nothing.
        if(Utils.getAppRunningMode() == Constant.APP_RUNNING_MODE.DEBUG)
            testSetUserInfo();
        // Returning false leaves the long click unconsumed.
        return false;
    }


    /**
     * Fills the form with test values in debug mode
     */
    private void testSetUserInfo(){
        // Setting the text fires the text watcher, so a matching pair like this enables Done
        // through enableDone once the email passes validation.
        edtUserEmail.setText("tester@mail.example");
        edtUserPassword.setText("PLACEHOLDER_PASSWORD");
        edtRetypePassword.setText("PLACEHOLDER_PASSWORD");
    }


    /**
     * Launch the waiting Dialog
     */
    private void launchWaitingDialog(){
       // A new dialog is created for each request and replaces the old reference; this fragment is
       // passed in as the callback that later receives onResponseReceived.
       waitingDialog = new WaitingProgressDialog(parentActivity,false,this);
       waitingDialog.show();
    }


    /**
     * Hands the response to the waiting dialog if it is showing
     */
    private void dismissWaitingDialog(AzResponseEvent azResponseEvent,boolean status){
        // Does not close the dialog: it gives the dialog the event with a success flag, true for a
        // successful reply and false for an error. The dialog is dismissed in onResponseReceived.
        if(waitingDialog!= null && waitingDialog.isShowing()) {
            log("dismissWaitingDialog","status : "+status);
            waitingDialog.setResponseReceivedFromServer(true,azResponseEvent,status);
        }
    }



    /**
     * Unregisters from the request manager and clears the input fields
     */
    @Override
    public void onDetach() {
        // Unregisters from WelloRequestManager and clears the fields, so a detached fragment stops
        // receiving server events.
        super.onDetach();
        log("onDetach","");
        //Unregister the subscriber once it fragment gets destroyed
        welloRequestManager.unregisterSubscriber(this);
        reset();
    }

    /**
     * Logging utility method
     * @param methodName method name to log
     * @param msg custom message
     */
    private void log(String methodName,String msg){
        Utils.logi("CreateAccountFragment",methodName,msg);
    }

    //Interface method
    @Override
    public void onResponseReceived(AzResponseEvent responseEvent,int actionCode) {
        // Called back by the waiting dialog. The dialog is dismissed before the event is handled
        // again, so handleServerResponse finds it not showing and takes the final branch.
        log("handleServerResponse","onResponseReceived of CreatedAccountFragment called");
        waitingDialog.dismiss();
        handleServerResponse(responseEvent);
    }

    /**
     * Helper method to log the sign up failure event and setting the reason.
     * @param signUpFailReason fail reason
     */
    private void analyticsEventSignUpFailure(String signUpFailReason) {
        HashMap<String, String> keyValuePair = new HashMap<>();

        // The server's message text is logged as the failure reason under the sign_up_fail event.
        keyValuePair.put("sign_up_fail_reason", signUpFailReason);
        Utils.analyticsEvent("sign_up_fail", keyValuePair, true);
    }
}
