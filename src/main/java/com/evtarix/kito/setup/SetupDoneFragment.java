/*
 * Final setup screen. It inflates the confirmation layout and wires its Done button to this
 * fragment once the view exists. A click that isItSafeClick lets through asks the hosting
 * activity, cast to BaseActivity, to open the dashboard.
 */
package com.evtarix.kito.setup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evtarix.kito.BaseActivity;
import com.evtarix.kito.BaseFragment;
import com.evtarix.kito.R;

/**
 * Tells the user that setup is complete; Done opens the dashboard.
 */
public class SetupDoneFragment extends BaseFragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.setup_confirmation_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.btnDone).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (isItSafeClick()) {
            ((BaseActivity) getActivity()).launchDashBoard();
        }
    }
}
