/*
 * Activity that shows one screen at a time in fragment_container. It picks the first screen when
 * it is created and swaps screens through beginTransaction.
 */
package com.evtarix.kito;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.evtarix.kito.utils.Constant;
import com.evtarix.kito.utils.Utils;

public class HomeActivity extends BaseActivity {

    private boolean ifUserListAvailable = false;
    /**
     * Holds the id of the screen most recently shown; beginTransaction updates it.
     */
    private Constant.ID currentScreenPreference = Constant.ID.ID_HOME_WORK_FLOW;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_container);
        init(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private void init(Bundle savedInstanceState) {

        // When this flag is true, the first screen becomes the user list instead of the workflow
        // screen.
        if(ifUserListAvailable){
            currentScreenPreference = Constant.ID.ID_HOME_USER_LIST;
        }

        if (findViewById(R.id.fragment_container) != null) {
            // On recreation the fragment manager restores the previous fragment itself, so a new
            // fragment is added only on first creation.
            if (savedInstanceState == null) {
                beginTransaction(currentScreenPreference, new Bundle());
            }
        }
    }

    @Override
    public void beginTransaction(Constant.ID id, Bundle bundle) {
        currentScreenPreference = id;
        Fragment fragment = getFragmentItem(id);
        // The caller's bundle replaces the empty Bundle that getFragmentItem set.
        fragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
    }

    private Fragment getFragmentItem(Constant.ID id) {
        Fragment fragment = null;
        // Only ID_HOME_WORK_FLOW maps to a fragment here; any other id returns null.
        switch (id) {
            case ID_HOME_WORK_FLOW:
                fragment = new HomeWorkFlowFragment();
                fragment.setArguments(new Bundle());
                break;
        }
        return fragment;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void log(String methodName, String msg) {
        Utils.logi("HomeActivity", methodName, msg);
    }
}
