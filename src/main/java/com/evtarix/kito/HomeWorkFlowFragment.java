/*
 * Start screen offering four actions: log in, create an account, try the app by pairing a device,
 * or open an expert debug screen. The owning HomeActivity is captured on attach and serves as the
 * context for launching screens and for the database helper. Views are looked up and click
 * listeners attached once the view exists. Three of the listeners are removed on pause, and all
 * four are restored on resume.
 */
package com.evtarix.kito;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.evtarix.kito.connection.pairing.KitoPairingActivity;
import com.evtarix.kito.debug.expertapp.DebugExpertAppMainActivity;
import com.evtarix.kito.middleware.DatabaseHelper;
import com.evtarix.kito.middleware.db.AzyncDAO;
import com.evtarix.kito.middleware.db.DBObjectHolder;
import com.evtarix.kito.middleware.db.DeviceInfo;
import com.evtarix.kito.setup.CreateAccountActivity;
import com.evtarix.kito.setup.login.LoginActivity;
import com.evtarix.kito.utils.Constant;
import com.evtarix.kito.utils.Utils;

public class HomeWorkFlowFragment extends BaseFragment implements View.OnClickListener {

    private Button btnLogin = null;
    private Button btnSignup = null;
    private Button btnLikeToTry = null;
    private Button btnExpertMode = null;
    private AzyncDAO azyncDAO = null;
    private HomeActivity parentActivity = null;

    public HomeWorkFlowFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // This fragment must be hosted by HomeActivity; under any other activity this cast throws
        // ClassCastException.
        parentActivity = (HomeActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.home_workflow_fragment, viewGroup, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init(view);
        // onResume calls setListener again after this, which simply sets the same listener a
        // second time.
        setListener();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The login, signup and try buttons lose their listeners while paused, so clicking them
        // starts no activity until onResume attaches the listeners again.
        btnLogin.setOnClickListener(null);
        btnSignup.setOnClickListener(null);
        btnLikeToTry.setOnClickListener(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        setListener();
    }

    private void init(View view) {
        btnLogin = (Button) view.findViewById(R.id.btnLogin);
        btnSignup = (Button) view.findViewById(R.id.btnSignup);
        btnLikeToTry = (Button) view.findViewById(R.id.btnLikeToTry);
        btnExpertMode = (Button) view.findViewById(R.id.btnExpertMode);
        // parentActivity is already set at this point, because onAttach runs before onViewCreated
        // in the fragment lifecycle.
        azyncDAO = new AzyncDAO(DatabaseHelper.getInstance(parentActivity));
    }

    private void setListener() {
        btnLogin.setOnClickListener(this);
        btnSignup.setOnClickListener(this);
        btnLikeToTry.setOnClickListener(this);
        btnExpertMode.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Clicks are handled only when isItSafeClick from BaseFragment returns true; otherwise
        // they are ignored.
        if (isItSafeClick()) {
            switch (v.getId()) {
                case R.id.btnLogin:
                    Utils.launch(parentActivity, LoginActivity.class);
                    break;
                case R.id.btnSignup:
                        Utils.launch(parentActivity, CreateAccountActivity.class);
                    break;
                case R.id.btnLikeToTry:
                    Intent pairIntent = new Intent(parentActivity, KitoPairingActivity.class);
                    // The pairing screen receives the flow id as the "app_flow" extra.
                    pairIntent.putExtra("app_flow", Constant.APP_FLOW_ID.ID_TRY_IT_NOW);
                    startActivity(pairIntent);
                    break;
                case R.id.btnExpertMode:
                    Intent intent = new Intent(parentActivity, DebugExpertAppMainActivity.class);
                    startActivity(intent);
                    break;
            }
        }
    }

    private boolean isDeviceAlreadyPaired() {
        // Reads only the in-memory DeviceInfo held by DBObjectHolder, not the database, and
        // reports the device as paired when that object is non-null.
        DeviceInfo deviceInfo = DBObjectHolder.getInstance().getDeviceInfo();
        boolean isDevicePaired = false;
        if (deviceInfo != null) {
            Utils.logi("loadDevicePreference", "deviceInfo is available");
            isDevicePaired = true;
        } else {
            Utils.logi("loadDevicePreference", "deviceInfo is not available");
            isDevicePaired = false;
        }
        return isDevicePaired;
    }
}
