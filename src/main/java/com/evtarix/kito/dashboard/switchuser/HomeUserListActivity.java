/*
 * Lists the users stored on the phone as buttons and signs in the chosen one. A user tap keeps
 * that Users object and opens SigninDialog. onInputSet then sends a login request through the
 * shared WelloRequestManager while a WaitingProgressDialog shows. The LOGIN answer arrives in
 * onEventMainThread, which passes it to that dialog. onResponseReceived, the
 * IWaitingDialogResponseEvent callback, then either stores the login and opens the dashboard or
 * shows the server message. selectedUser and password carry the sign-in from the tap to the
 * response. The subscription made in onCreate is removed in onDestroy.
 */
package com.evtarix.kito.dashboard.switchuser;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.evtarix.azync.constants.ResponseCode;
import com.evtarix.azync.constants.ResponseModel;
import com.evtarix.azync.events.AzResponseEvent;
import com.evtarix.azync.events.LoginResponseEvent;
import com.evtarix.azync.interfaces.IAzync;
import com.evtarix.azync.sdk.WelloRequestManager;
import com.evtarix.kito.BaseActivity;
import com.evtarix.kito.R;
import com.evtarix.kito.dashboard.DashboardActivity;
import com.evtarix.kito.data.BlurBuilder;
import com.evtarix.kito.interfaces.IWaitingDialogResponseEvent;
import com.evtarix.kito.middleware.DatabaseHelper;
import com.evtarix.kito.middleware.db.AzyncDAO;
import com.evtarix.kito.middleware.db.DBObjectHolder;
import com.evtarix.kito.middleware.db.Users;
import com.evtarix.kito.middleware.exceptions.DBOperationException;
import com.evtarix.kito.setup.login.LoginActivity;
import com.evtarix.kito.setup.login.SigninDialog;
import com.evtarix.kito.utils.Constant;
import com.evtarix.kito.utils.Utils;
import com.evtarix.kito.view.FullScreenDialog;
import com.evtarix.kito.view.WaitingProgressDialog;
import com.evtarix.kito.visitor.liketotry.LikeToVisitorActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The users stored on this phone. Picking one asks the password (SigninDialog) and logs that user in;
 * "add new user" opens AddNewUserActivity over a blurred snapshot of this screen; "visitor" takes a guest
 * reading.
 */
public class HomeUserListActivity extends BaseActivity implements View.OnClickListener, SigninDialog.OnSigninInputListener,
        IAzync, IWaitingDialogResponseEvent {

    /**
     * Set by a user-button tap and read again after the response for storeLogin and for the
     * dashboard's "email" extra.
     */
    private Users selectedUser = null;
    /**
     * Kept from the dialog until the response arrives, so storeLogin can save it with the email.
     */
    private String password = null;
    /**
     * A new dialog is made for each login attempt. Responses are forwarded only while it is
     * showing.
     */
    private WaitingProgressDialog waitingDialog = null;
    /**
     * Built once and reused for every failed-login message.
     */
    private FullScreenDialog fullScreenDialog = null;
    private WelloRequestManager welloRequestManager = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_user_list_activity);
        // The switch-user screen is up: the flag that brought it must not bring it again.
        Utils.removeScreenPreference(Constant.KEY_INTENT_SHOW_SWITCH_USER_SCREEN);
        fullScreenDialog = new FullScreenDialog(this, true, "", "");
        fullScreenDialog.setBackButtonResource(R.drawable.back_blue);
        findViewById(R.id.btnVisitor).setOnClickListener(this);
        welloRequestManager = WelloRequestManager.getInstance();
        welloRequestManager.registerSubscriber(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilt on every resume, so a user added on AddNewUserActivity appears on return.
        showUsers();
    }

    @Override
    protected void onDestroy() {
        welloRequestManager.unregisterSubscriber(this);
        super.onDestroy();
    }

    private void showUsers() {
        List<Users> users = new ArrayList<>();
        try {
            users = new AzyncDAO(DatabaseHelper.getInstance(this)).getUsers();
        } catch (DBOperationException e) {
            Utils.logi("HomeUserListActivity", "showUsers", e.getMessage());
        }
        // Published even when empty, replacing whatever list DBObjectHolder held before.
        DBObjectHolder.getInstance().setUsersList(users);
        LinearLayout llUserList = (LinearLayout) findViewById(R.id.llUserList);
        // Cleared first because showUsers runs on each resume and would otherwise duplicate rows.
        llUserList.removeAllViews();
        LayoutInflater inflater = getLayoutInflater();
        for (Users user : users) {
            View row = inflater.inflate(R.layout.user_list_row, llUserList, false);
            Button btnUser = (Button) row.findViewById(R.id.btnUser);
            btnUser.setText(user.getName());
            // The Users tag is how onClick tells a user row from the add-new-user row, whose
            // button gets no tag.
            btnUser.setTag(user);
            btnUser.setOnClickListener(this);
            llUserList.addView(row);
        }
        View addRow = inflater.inflate(R.layout.user_list_add_new_user_row, llUserList, false);
        addRow.findViewById(R.id.btnUser).setOnClickListener(this);
        llUserList.addView(addRow);
    }

    @Override
    public void onClick(View v) {
        // Clicks that isItSafeClick rejects are dropped before any branch runs.
        if (!isItSafeClick()) {
            return;
        }
        if (v.getId() == R.id.btnVisitor) {
            startActivity(new Intent(this, LikeToVisitorActivity.class));
        } else if (v.getTag() instanceof Users) {
            selectedUser = (Users) v.getTag();
            new SigninDialog(this, selectedUser.getEmail(), true).show();
        } else {
            // The snapshot is taken before startActivity, while this screen is still laid out,
            // because AddNewUserActivity draws it as its background. An unlaid view leaves no
            // snapshot.
            BlurBuilder.getInstance().blur(getWindow().getDecorView());
            startActivity(new Intent(this, AddNewUserActivity.class));
        }
    }

    /**
     * SigninDialog reports true on OK (with the password) and false on Cancel.
     */
    @Override
    public void onInputSet(String input, boolean isOk) {
        if (!isOk) {
            return;
        }
        // Without a network a dialog is shown and the password is not kept. selectedUser stays set
        // from the tap.
        if (!Utils.getNetworkStatus()) {
            Utils.displayNetworkDialog(this);
            return;
        }
        password = input;
        waitingDialog = new WaitingProgressDialog(this, false, this);
        waitingDialog.show();
        welloRequestManager.getRequestFactory().createLoginRequest().login(
                LoginActivity.buildLoginModel(this, selectedUser.getEmail(), password));
    }

    @Override
    public void onEventMainThread(AzResponseEvent responseEvent) {
        // The request manager is shared, so only LOGIN responses that arrive while the waiting
        // dialog shows are forwarded. The third argument is true only for ResponseCode.OK.
        if (responseEvent.getResponseModel() == ResponseModel.LOGIN && waitingDialog != null && waitingDialog.isShowing()) {
            waitingDialog.setResponseReceivedFromServer(true, responseEvent, responseEvent.getResponseCode() == ResponseCode.OK);
        }
    }

    @Override
    public void onResponseReceived(AzResponseEvent responseEvent, int actionCode) {
        waitingDialog.dismiss();
        if (responseEvent.getResponseCode() == ResponseCode.OK) {
            // On OK the event is cast to LoginResponseEvent, so a LOGIN success must arrive as
            // that type.
            LoginActivity.storeLogin(this, (LoginResponseEvent) responseEvent, selectedUser.getEmail(), password);
            launchDashBoard();
        } else {
            fullScreenDialog.setScreenMessage("", responseEvent.getMessage());
            fullScreenDialog.show();
        }
    }

    @Override
    public void launchDashBoard() {
        // The task is cleared before the dashboard starts, so Back from the dashboard does not
        // return here or to the previous user's screens.
        finishAffinity();
        Intent intent = new Intent(this, DashboardActivity.class);
        intent.putExtra("email", selectedUser.getEmail());
        startActivity(intent);
    }

    /**
     * Back leaves the app: the screens below belong to the user who was signed in before.
     */
    @Override
    public void onBackPressed() {
        moveTaskToBack(true);
    }
}
