/*
 * Shows a finished reading and then stores it. When the view is created, buildSyncModel copies the
 * SensorData singleton into one SyncModel. The rows on screen and both exits use that same object:
 * Done, and the confirmation in wantToSychReading. storeAndSyncReading adds raw data and session
 * details and writes the record under the signed-in user's e-mail. If the write succeeds it caches
 * the record and, when the network is up, starts SyncOfflineDataService with the new record id. It
 * ends by calling killCurrentWorkFlow with whether the write succeeded.
 */
package com.evtarix.kito.dashboard;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtarix.azync.utils.AzTimestampUtils;
import com.evtarix.kito.BaseFragment;
import com.evtarix.kito.R;
import com.evtarix.kito.data.SensorData;
import com.evtarix.kito.helpers.services.SyncOfflineDataService;
import com.evtarix.kito.middleware.DataManager;
import com.evtarix.kito.middleware.DatabaseHelper;
import com.evtarix.kito.middleware.db.AzyncDAO;
import com.evtarix.kito.middleware.db.DBObjectHolder;
import com.evtarix.kito.middleware.db.SyncModel;
import com.evtarix.kito.middleware.exceptions.DBOperationException;
import com.evtarix.kito.utils.Constant;
import com.evtarix.kito.utils.Utils;
import com.evtarix.kito.view.ConfirmationDialog;
import com.evtarix.sense.RawDataProcessor;
import com.evtarix.sense.SessionLogs;
import com.evtarix.sense.VitalCalculations;
import com.evtarix.sense.constants.TemperatureUnit;
import com.google.gson.Gson;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

/**
 * The result of a reading taken from the dashboard. Done stores the reading for the signed-in
 * user, hands it to the offline sync service and ends the flow; Back asks first.
 */
public class ReadingResultFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Set in onAttach and used as the context for views, the database, the dialog and the service
     * start, and to end the workflow.
     */
    private DashBoardReadingActivity parentActivity = null;
    /**
     * Built once in onViewCreated, then filled in further and stored by storeAndSyncReading, so
     * the rows shown and the record stored come from one snapshot.
     */
    private SyncModel syncModel = null;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host is any other activity type.
        parentActivity = (DashBoardReadingActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dashboard_reading_result, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Built before the rows so that each row shows the same values that Done later stores.
        syncModel = buildSyncModel();
        String[] names = getResources().getStringArray(R.array.dashboard_vital_name_array);
        String[] units = getResources().getStringArray(R.array.dashboard_vital_name_unit_array);
        LinearLayout llVitalContainer = (LinearLayout) view.findViewById(R.id.llVitalContainer);
        // Each enum value except ECG gets one text row. names is indexed by ordinal, so the name
        // array must follow the enum's declaration order and have at least as many entries as the
        // enum has values.
        for (Constant.DASHBOARD_DATA_CARD_RESULT_PREFERENCE vital : Constant.DASHBOARD_DATA_CARD_RESULT_PREFERENCE.values()) {
            if (vital == Constant.DASHBOARD_DATA_CARD_RESULT_PREFERENCE.ECG) {
                continue;
            }
            String value = DashboardActivity.getVitalValue(syncModel, vital);
            TextView row = new TextView(parentActivity);
            // A value of "-1" shows the dash_tag string with no unit. Any other value shows as
            // value, a space, then the unit from getVitalUnit, after the name and two spaces.
            row.setText(names[vital.ordinal()] + "  " + (value.equals("-1") ? getString(R.string.dash_tag) : value + " "
                    + DashboardActivity.getVitalUnit(units, vital)));
            llVitalContainer.addView(row);
        }
        // Only Done is wired here, and wantToSychReading is public and is not called from this
        // class.
        view.findViewById(R.id.btnDone).setOnClickListener(this);
    }

    /**
     * The reading in SensorData as a record; vitals outside their valid range are left out.
     */
    private SyncModel buildSyncModel() {
        SensorData sensorData = SensorData.getInstance();
        SyncModel model = new SyncModel();
        // getTime gives the current instant, and the UTC calendar does not change that Date. The
        // local offset is stored separately on the next line.
        model.setDateTime(Calendar.getInstance(TimeZone.getTimeZone("UTC")).getTime());
        model.setTimeZone(AzTimestampUtils.getCurrentTimezoneOffset());
        model.setOffline(true);
        model.setFailSync(false);
        // ECG samples are stored as one comma-joined string, so samples 1, 2, 3 become "1,2,3".
        // Unlike the vitals below, they get no range check.
        model.setEcgGraph(TextUtils.join(",", sensorData.getEcgData()));
        // Temperature is checked in Fahrenheit, and the one value is stored as both ambient and
        // object temperature. Each vital that fails its range check is left unset in the model.
        if (VitalCalculations.isTemperatureInRange(sensorData.getmTemperature(), TemperatureUnit.FAHRENHEIT)) {
            model.setAmbientTemperature(sensorData.getmTemperature());
            model.setObjectTemperature(sensorData.getmTemperature());
        }
        if (VitalCalculations.isHeartRateInRange(sensorData.getmHR_pulseRate())) {
            model.setHeartRate(sensorData.getmHR_pulseRate());
        }
        if (VitalCalculations.isRespirationInRange(sensorData.getmRespiration())) {
            model.setRespirationRate(sensorData.getmRespiration());
        }
        if (VitalCalculations.isSpo2InRange(sensorData.getmPO_spo2())) {
            model.setSpo2(sensorData.getmPO_spo2());
        }
        // Systolic and diastolic are checked together and kept or dropped as a pair.
        if (VitalCalculations.isBloodPressureInRange(sensorData.getSystolicBloodPressure(), sensorData.getDiastolicBloodPressure())) {
            model.setSystolicBloodPressure(sensorData.getSystolicBloodPressure());
            model.setDiastolicBloodPressure(sensorData.getDiastolicBloodPressure());
        }
        return model;
    }

    @Override
    public void onClick(View v) {
        // Acts only when isItSafeClick allows it and the view is Done.
        if (isItSafeClick() && v.getId() == R.id.btnDone) {
            storeAndSyncReading();
        }
    }

    /**
     * Back on the result screen: asks whether to keep the reading.
     */
    public void wantToSychReading() {
        ConfirmationDialog dialog = new ConfirmationDialog(parentActivity, getString(R.string.sync_your_reading_title),
                getString(R.string.sync_your_reading_message), false);
        // Confirming stores the reading exactly as Done does. Declining ends the workflow with
        // false and stores nothing.
        dialog.setOnConfirmationListener(new ConfirmationDialog.IConfirmationDialog() {
            @Override
            public void onConfirmation(boolean isConfirmed) {
                if (isConfirmed) {
                    storeAndSyncReading();
                } else {
                    parentActivity.killCurrentWorkFlow(false);
                }
            }
        });
        dialog.show();
    }

    private void storeAndSyncReading() {
        // Raw data is attached only now, at store time, not when the model was built.
        syncModel.setRawData(RawDataProcessor.getInstance().prepare());
        Map<String, Object> sessionData = new HashMap<>();
        // The device address is added only when device info is held, and the other keys are always
        // put.
        if (DBObjectHolder.getInstance().getDeviceInfo() != null) {
            sessionData.put("kito_mac_id", DBObjectHolder.getInstance().getDeviceInfo().getDeviceAddress());
        }
        sessionData.put("WelloCase_SN", SessionLogs.getInstance().getDeviceSerialNumber());
        sessionData.put("WelloCase_FW_Ver", SessionLogs.getInstance().getFirmwareVersion());
        sessionData.put("WelloCase_Name", SessionLogs.getInstance().getDeviceName());
        sessionData.put("App_Version", "Android v" + Utils.getAppVersion());
        // os_version goes in as the integer API level, not as a release name.
        sessionData.put("os_version", Build.VERSION.SDK_INT);
        sessionData.put("Algo_Ver", "AlgorithmBundle_25");
        sessionData.put("Battery_Level", parentActivity.getAzoiDeviceBatteryLevel());
        // The map is stored as one JSON object string, and HashMap gives its keys no fixed order.
        syncModel.setSessionData(new Gson().toJson(sessionData));

        // Stays false unless the insert returns an id of 0 or more. It is passed to
        // killCurrentWorkFlow in every case, including after a DBOperationException.
        boolean stored = false;
        try {
            AzyncDAO azyncDAO = new AzyncDAO(DatabaseHelper.getInstance(parentActivity));
            // Needs the signed-in user's credentials, since the record is filed under that e-mail.
            int syncDbId = azyncDAO.createSync(DBObjectHolder.getInstance().getUserCredentials().getEmail(), syncModel);
            // A negative id means no row was stored, so nothing is cached and no sync starts.
            if (syncDbId >= 0) {
                stored = true;
                DataManager.getInstance(parentActivity).putRecordInCache(syncModel);
                // Offline, KitoBroadCastReceiver starts the sync once the network returns.
                if (Utils.getNetworkStatus()) {
                    Intent intent = new Intent(parentActivity, SyncOfflineDataService.class);
                    // The service gets the id of this one record only.
                    intent.putExtra(Constant.KEY_INTENT_SYNCDBID, syncDbId);
                    parentActivity.startService(intent);
                }
            }
        } catch (DBOperationException e) {
            Utils.loge("ReadingResultFragment", "storeAndSyncReading", e.getMessage());
        }
        // Reached after a success, after a negative id or after a caught database error, and only
        // the first passes true.
        parentActivity.killCurrentWorkFlow(stored);
    }
}
