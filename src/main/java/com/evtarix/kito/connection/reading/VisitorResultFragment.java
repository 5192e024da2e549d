/*
 * Builds the result list for a try-it or visitor reading from the SensorData singleton. Each entry
 * of VITALS gets one inflated row, with its name and unit from parallel string arrays and its
 * value from getDisplayValue. A missing value shows a dash and a tappable arrow tagged with its
 * vital, which opens that vital's instruction screen. The flow is VISITOR unless the host is a
 * LikeToTryActivity, which makes it TryIt. That choice decides the Next label, where Next leads,
 * and whether onCreate posts the reading.
 */
package com.evtarix.kito.connection.reading;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtarix.azync.sdk.WelloRequestManager;
import com.evtarix.kito.BaseFragment;
import com.evtarix.kito.GetKitoAppDialog;
import com.evtarix.kito.R;
import com.evtarix.kito.connection.BaseConnectionActivity;
import com.evtarix.kito.data.SensorData;
import com.evtarix.kito.middleware.db.DBObjectHolder;
import com.evtarix.kito.setup.CreateAccountFragment;
import com.evtarix.kito.setup.liketotry.LikeToTryActivity;
import com.evtarix.kito.utils.Constant;
import com.evtarix.kito.utils.Utils;
import com.evtarix.sense.VitalCalculations;
import com.evtarix.sense.constants.TemperatureUnit;

/**
 * The result of a try-it or visitor reading. A vital that was not calculated shows the i-mark,
 * which opens the reason screen. Try-it goes on to sign up so the reading is saved with the new
 * account; a visitor is offered the Kito app.
 */
public class VisitorResultFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Row order of the result list. Index i must match entry i of visitor_vital_name_array and
     * visitor_vital_unit_array, so reordering this array means reordering both arrays too.
     */
    private static final Constant.DASHBOARD_DATA_CARD_RESULT_PREFERENCE[] VITALS = {
            Constant.DASHBOARD_DATA_CARD_RESULT_PREFERENCE.HEART_RATE,
            Constant.DASHBOARD_DATA_CARD_RESULT_PREFERENCE.BLOOD_OXY,
            Constant.DASHBOARD_DATA_CARD_RESULT_PREFERENCE.TEMPRATURE,
            Constant.DASHBOARD_DATA_CARD_RESULT_PREFERENCE.RESPIRATION,
            Constant.DASHBOARD_DATA_CARD_RESULT_PREFERENCE.BLOOD_PRESSURE
    };

    private BaseConnectionActivity parentActivity = null;
    private Constant.READING_FLOW readingFlow = Constant.READING_FLOW.VISITOR;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        parentActivity = (BaseConnectionActivity) activity;
        if (activity instanceof LikeToTryActivity) {
            // onAttach runs before onCreate, so the flow is already settled when onCreate decides
            // whether to post.
            readingFlow = Constant.READING_FLOW.TryIt;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The visitor's reading is posted under the signed-in user's authentication.
        if (savedInstanceState == null && readingFlow == Constant.READING_FLOW.VISITOR
                && DBObjectHolder.getInstance().getAzyncAuthentication() != null) {
            // Posted only on first creation, not after a restore from saved state, and never for
            // try-it readings.
            WelloRequestManager.getInstance().getRequestFactory().createSyncRequest()
                    .postVisitorSync(CreateAccountFragment.vitalSyncPayload());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.setup_visitor_result_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        String[] names = getResources().getStringArray(R.array.visitor_vital_name_array);
        String[] units = getResources().getStringArray(R.array.visitor_vital_unit_array);
        LinearLayout llVitalContainer = (LinearLayout) view.findViewById(R.id.llVitalContainer);
        for (int i = 0; i < VITALS.length; i++) {
            View row = getLayoutInflater().inflate(R.layout.take_reading_result_row, llVitalContainer, false);
            // When the user's unit is Celsius, the temperature row's unit becomes the Celsius
            // sign, matching the conversion in getDisplayValue.
            String value = getDisplayValue(VITALS[i]);
            ((TextView) row.findViewById(R.id.txtVitalName)).setText(names[i]);
            ((TextView) row.findViewById(R.id.txtVitalUnit)).setText(VITALS[i] == Constant.DASHBOARD_DATA_CARD_RESULT_PREFERENCE.TEMPRATURE
                    && isCelsius() ? "\u00B0C" : units[i]);
            TextView txtVitalValue = (TextView) row.findViewById(R.id.txtVitalValue);
            ImageView imgArrow = (ImageView) row.findViewById(R.id.imgArrow);
            // A null value means not calculated: the row shows the dash, and the arrow carries the
            // vital as its tag so onClick knows which reason screen to open.
            if (value == null) {
                txtVitalValue.setText(R.string.dash_tag);
                imgArrow.setVisibility(View.VISIBLE);
                imgArrow.setTag(VITALS[i]);
                imgArrow.setOnClickListener(this);
            } else {
                txtVitalValue.setText(value);
                imgArrow.setVisibility(View.GONE);
            }
            llVitalContainer.addView(row);
        }
        Button btnNext = (Button) view.findViewById(R.id.btnNext);
        // Try-it asks the user to sign up; a visitor just finishes.
        btnNext.setText(readingFlow == Constant.READING_FLOW.TryIt ? R.string.signup : R.string.done);
        btnNext.setOnClickListener(this);
    }

    private boolean isCelsius() {
        return "Celsius".equals(Utils.getTemperatureUnit());
    }

    /**
     * The value to show, or null when the reading gave none in the valid range.
     */
    private String getDisplayValue(Constant.DASHBOARD_DATA_CARD_RESULT_PREFERENCE vital) {
        SensorData sensorData = SensorData.getInstance();
        switch (vital) {
            case HEART_RATE:
                return VitalCalculations.isHeartRateInRange(sensorData.getmHR_pulseRate()) ? String.valueOf(sensorData.getmHR_pulseRate()) : null;
            case BLOOD_OXY:
                return VitalCalculations.isSpo2InRange(sensorData.getmPO_spo2()) ? String.valueOf(sensorData.getmPO_spo2()) : null;
            case TEMPRATURE:
                // The range check runs on the stored value as Fahrenheit, before any conversion;
                // only a value that passes is converted for display when the unit is Celsius.
                if (!VitalCalculations.isTemperatureInRange(sensorData.getmTemperature(), TemperatureUnit.FAHRENHEIT)) {
                    return null;
                }
                double temperature = isCelsius() ? VitalCalculations.fahrenheitToCelsius(sensorData.getmTemperature()) : sensorData.getmTemperature();
                return Utils.decimalFormat.format(temperature);
            case RESPIRATION:
                return VitalCalculations.isRespirationInRange(sensorData.getmRespiration()) ? String.valueOf(sensorData.getmRespiration()) : null;
            case BLOOD_PRESSURE:
                // Both pressures are checked together; a valid pair is shown as
                // systolic/diastolic, for example 120/80.
                return VitalCalculations.isBloodPressureInRange(sensorData.getSystolicBloodPressure(), sensorData.getDiastolicBloodPressure())
                        ? sensorData.getSystolicBloodPressure() + "/" + sensorData.getDiastolicBloodPressure() : null;
        }
        // Reached only for a vital the switch does not cover, and such a row shows the dash.
        return null;
    }

    @Override
    public void onClick(View v) {
        if (!isItSafeClick()) {
            return;
        }
        if (v.getId() == R.id.imgArrow) {
            // The tag set in onViewCreated names the vital, and the current flow is passed along
            // with it.
            Utils.launchInstructionScreen(parentActivity, (Constant.DASHBOARD_DATA_CARD_RESULT_PREFERENCE) v.getTag(), readingFlow);
        } else if (v.getId() == R.id.btnNext) {
            if (readingFlow == Constant.READING_FLOW.TryIt) {
                parentActivity.beginTransaction(Constant.ID.ID_CREATE_USER_PROFILE, new Bundle());
            } else {
                showGetKitoAppDialog();
            }
        }
    }

    private void showGetKitoAppDialog() {
        GetKitoAppDialog getKitoAppDialog = new GetKitoAppDialog(parentActivity, true);
        getKitoAppDialog.setListener(new GetKitoAppDialog.IDialogListener() {
            @Override
            public void onClose(boolean status) {
                // true opens a web view on the store listing built from this app's package name;
                // false opens the dashboard.
                if (status) {
                    Utils.launchWebView(parentActivity, "https://play.google.com/store/apps/details?id=" + parentActivity.getPackageName());
                } else {
                    parentActivity.launchDashBoard();
                }
            }
        });
        getKitoAppDialog.show();
    }
}
