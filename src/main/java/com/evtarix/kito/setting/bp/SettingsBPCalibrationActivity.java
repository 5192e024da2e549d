/*
 * Runs a blood pressure calibration flow in which one fragment container is swapped between
 * screens keyed by Constant.ID. The first screen depends on how many calibration readings the
 * stored constant already holds and on the time left before the countdown stamp kept in BpData.
 * Each typed-in systolic/diastolic reference reading goes through VitalCalculations, then is saved
 * as a sync record and as an offline calibration row through AzyncDAO. On the fourth reading the
 * final constant is computed, stored as the default, and the cached non-default calibration is
 * cleared. getStateCount rereads the database on every call and overwrites the shared
 * bpCalibrationConstant field, so the order of calls matters.
 */
package com.evtarix.kito.setting.bp;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.evtarix.azync.utils.AzTimestampUtils;
import com.evtarix.kito.R;
import com.evtarix.kito.connection.BaseConnectionActivity;
import com.evtarix.kito.connection.reading.KitoConnectionFragment;
import com.evtarix.kito.connection.reading.KitoInstructionFragment;
import com.evtarix.kito.connection.reading.KitoPlusInstructionFragment;
import com.evtarix.kito.connection.reading.TakeReadingFragment;
import com.evtarix.kito.data.BpData;
import com.evtarix.kito.data.SensorData;
import com.evtarix.kito.middleware.DatabaseHelper;
import com.evtarix.kito.middleware.db.AzyncDAO;
import com.evtarix.kito.middleware.db.BPCalibration;
import com.evtarix.kito.middleware.db.DBObjectHolder;
import com.evtarix.kito.middleware.db.SyncModel;
import com.evtarix.kito.middleware.db.UserCredentials;
import com.evtarix.kito.middleware.exceptions.DBError;
import com.evtarix.kito.middleware.exceptions.DBOperationException;
import com.evtarix.kito.utils.Constant;
import com.evtarix.kito.utils.Utils;
import com.evtarix.sense.BloodPressureCalibrationConstant;
import com.evtarix.sense.BloodPressureCalibrationModel;
import com.evtarix.sense.RawDataProcessor;
import com.evtarix.sense.SessionLogs;
import com.evtarix.sense.VitalCalculations;
import com.evtarix.sense.constants.TemperatureUnit;
import com.evtarix.sense.exceptions.AzException;
import com.google.gson.Gson;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class SettingsBPCalibrationActivity extends BaseConnectionActivity {

    /**
     * Screen currently shown; onBackPressed switches on it, and beginTransaction updates it only
     * while the activity is running.
     */
    private Constant.ID currentScreenPreference = Constant.ID.ID_SETTINGS_BP_CALIBRATION_PRE;
    /**
     * Written into the session JSON of each calibration sync record; stays 0 until
     * setAzoiDeviceBatteryLevel is called.
     */
    private int azoiDeviceBatteryLevel = 0;
    /**
     * Shared by getStateCount, addBPConstant and calculatedBPConstant; every getStateCount call
     * replaces it with the copy read from the database.
     */
    private BloodPressureCalibrationConstant bpCalibrationConstant = null;
    /**
     * Set in addBPConstant and isPTTMinMaxValid; calculatedBPConstant only logs and does nothing
     * else while this is null.
     */
    private VitalCalculations vitalCalculations = null;

    private int[] sysArray = {77, 73, 70, 75};
    private int[] dysArray = {101, 100, 95, 104};

    private String BP_TEST = "BP_TEST";

    @Override
    public void changeOrientation(int orientataion) {
        setRequestedOrientation(orientataion);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_bpcalibration_flow_activity);
        init(savedInstanceState);

    }

    private void init(Bundle savedInstanceState) {

        // Must be true before beginTransaction below, which skips the fragment swap otherwise.
        isActivityRunning = true;

        log("BP_COUNT_onCreate: ", "init", "data_size : " + getRemainingCountDownTimer()+", "+isCountDownTimeRemaining()+", "+ getStateCount());

        Bundle bundle = new Bundle();

        // a full calibration consists of four readings
        if (getStateCount() == 4) {
            // A finished round restarts the in-memory count at zero; any other stored count is
            // mirrored as is.
            BpData.getInstance().setCalibrationStateCount(0);
        } else {
            BpData.getInstance().setCalibrationStateCount(getStateCount());
        }

        // A negative remaining time means the last reading stamp is already past, e.g. a stamp
        // 1000 ms ago gives -1000. With readings in progress the flow opens the connection screen
        // as IDLE; with none it stays on the pre screen.
        if (getRemainingCountDownTimer() < 0){
            if(BpData.getInstance().getCalibrationStateCount() != 0) {
                bundle.putInt(getResources().getString(R.string.bp_wait_dialog_key), Constant.BP_WAIT_STATE.IDLE.ordinal());
                currentScreenPreference = Constant.ID.ID_DEVICE_CONNECTION;
            }
        } else if (isCountDownTimeRemaining()) {
            bundle.putInt(getResources().getString(R.string.bp_wait_dialog_key), Constant.BP_WAIT_STATE.WAIT.ordinal());
            currentScreenPreference = Constant.ID.ID_DEVICE_CONNECTION;
        } else if (getStateCount() > 0) {
            bundle.putInt(getResources().getString(R.string.bp_wait_dialog_key), Constant.BP_WAIT_STATE.IDLE.ordinal());
            currentScreenPreference = Constant.ID.ID_DEVICE_CONNECTION;
        }

        if (findViewById(R.id.fragment_container) != null) {

            // On recreation the fragment manager restores the previous fragment, so a new
            // transaction would stack a duplicate.
            if (savedInstanceState != null) {
                return;
            }

            beginTransaction(currentScreenPreference, bundle);
        }
    }

    public void setVitalCalculationListener() {

    }

    public void removeVitalCalculationListener() {

    }

    /**
     * This method has been called to replace fragment in container.
     */
    @Override
    public void beginTransaction(Constant.ID screenId, Bundle bundle) {
        // Calls arriving after onDestroy change neither the screen nor the stored screen id.
        if (isActivityRunning) {
            currentScreenPreference = screenId;
            Fragment fragment = getFragmentItem(screenId);
            // The passed bundle replaces the empty arguments that getFragmentItem sets.
            fragment.setArguments(bundle);
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.fragment_container, fragment)
                    .commit();
        }

    }

    /**
     * This method has been called to return the fragment for the given screen
     */
    private Fragment getFragmentItem(Constant.ID id) {
        Fragment fragment = null;
        // Ids not listed here return null.
        switch (id) {
            case ID_SETTINGS_BP_CALIBRATION_PRE:
                fragment = new BPCalibrationPreFragment();
                fragment.setArguments(new Bundle());
                break;
            case ID_DEVICE_CONNECTION:
                fragment = new KitoConnectionFragment();
                break;
            case ID_DEVICE_CALIBRATION:
                fragment = new KitoInstructionFragment();
                fragment.setArguments(new Bundle());
                break;
            case ID_DEVICE_CALIBRATION_PLUS:
                fragment = new KitoPlusInstructionFragment();
                fragment.setArguments(new Bundle());
                break;
            case ID_DEVICE_TAKE_READING:
                fragment = new TakeReadingFragment();
                fragment.setArguments(new Bundle());
                break;
            case ID_SETTINGS_BP_CALIBRATION_ADD_SYS_DIA_CONSTANT:
                fragment = new BPCalibrationAddConstantFragment();
                fragment.setArguments(new Bundle());
                break;
            case ID_SETTINGS_BP_CALIBRATION_STEPS_DONE:
                fragment = new BPCalibrationReadingSuccessfullyDoneFragment();
                fragment.setArguments(new Bundle());
                break;
            case ID_SETTINGS_BP_CALIBRATION_DONE:
                fragment = new BPCalibrationDoneFragment();
                fragment.setArguments(new Bundle());
                break;

            default:
                break;
        }
        return fragment;
    }

    @Override
    public void onBackPressed() {
        // Connection and plus-instruction screens drop the BLE callback before closing, the
        // add-constant screen returns to the connection screen as IDLE, and both done screens
        // ignore back.
        switch (currentScreenPreference) {
            case ID_DEVICE_CONNECTION:
            case ID_DEVICE_CALIBRATION_PLUS:
                clearBLECallback();
                finish();
                break;
            case ID_SETTINGS_BP_CALIBRATION_PRE:
            case ID_DEVICE_TAKE_READING:
                finish();
                break;
            case ID_SETTINGS_BP_CALIBRATION_ADD_SYS_DIA_CONSTANT:
                Bundle bundle = new Bundle();
                bundle.putInt(getResources().getString(R.string.bp_wait_dialog_key), Constant.BP_WAIT_STATE.IDLE.ordinal());
                beginTransaction(Constant.ID.ID_DEVICE_CONNECTION, bundle);
                break;
            case ID_SETTINGS_BP_CALIBRATION_STEPS_DONE:
                break;
            case ID_SETTINGS_BP_CALIBRATION_DONE:
                break;
            default:
                finish();
                break;
        }
    }

    public void backOnSuccess() {
        // Only RESULT_OK is reported to the caller; the intent carries no extras.
        Intent resultIntent = new Intent();
        setResult(Activity.RESULT_OK, resultIntent);
        finish();
    }

    @Override
    public void log(String tag, String method, String msg) {
        // Every tag is prefixed with the activity name so both log levels share one filter.
        Utils.logi("SettingsBPCalibrationFlowActivity" + tag, method, msg);
    }

    public void loge(String tag, String method, String msg) {
        Utils.loge("SettingsBPCalibrationFlowActivity" + tag, method, msg);
    }

    /**
     * Returns how many calibration readings the database holds for the current user, as a side
     * effect replacing bpCalibrationConstant with that copy. A missing record gives a fresh empty
     * constant and 0; any other database error keeps whatever constant the field held before, so
     * the count comes from that older object.
     */
    protected int getStateCount() {
        log(BP_TEST, "getStateCount", "start");
        int state_count = 0;
        AzyncDAO dbDao = new AzyncDAO(DatabaseHelper.getInstance(this));
        UserCredentials userCredentials = DBObjectHolder.getInstance().getUserCredentials();

        try {
            bpCalibrationConstant = dbDao.getBPCalibration(userCredentials.getEmail(), false).getBloodPressureCalibrationConstant();
        } catch (DBOperationException dbException) {
            if (dbException.getDbError() == DBError.BP_CALIBRATION_NOT_FOUND) {
                bpCalibrationConstant = new BloodPressureCalibrationConstant();
            } else {
                dbException.printStackTrace();
            }

        }

        if (bpCalibrationConstant != null) {
            state_count = bpCalibrationConstant.getCalibrationList().size();
            log(BP_TEST, "bpCalibrationConstant not null", ":)");
        } else
            log(BP_TEST, "bpCalibrationConstant is null", ":(");

        log(BP_TEST, "getStateCount", "state_count: " + state_count);

        return state_count;
    }

    public boolean addBPConstant(String s_systolic,String s_diastolic) {
        // Non-numeric text throws NumberFormatException here, before anything is read or stored.
        double systolic = Double.valueOf(s_systolic);
        double diastolic = Double.valueOf(s_diastolic);

        boolean isConstantAdded = false;

        int stateCount = getStateCount();
        if(stateCount != 0){
            stateCount --;
        }

        // A cached non-default calibration is used when present; in that case the constant fed to
        // VitalCalculations is the one getStateCount just read from the database. A missing record
        // starts fresh objects, and any other database error returns false.
        BPCalibration bpCalibration = DBObjectHolder.getInstance().getBPCalibrationDefaultFalse();
        AzyncDAO dbDao = new AzyncDAO(DatabaseHelper.getInstance(this));

        if (bpCalibration == null) {
            try {
                UserCredentials userCredentials = DBObjectHolder.getInstance().getUserCredentials();
                bpCalibration = dbDao.getBPCalibration(userCredentials.getEmail(), false);
                bpCalibrationConstant = bpCalibration.getBloodPressureCalibrationConstant();
            } catch (DBOperationException dbException) {
                if (dbException.getDbError() == DBError.BP_CALIBRATION_NOT_FOUND) {
                    bpCalibration = new BPCalibration();
                    bpCalibrationConstant = new BloodPressureCalibrationConstant();
                } else {
                    dbException.printStackTrace();
                    return isConstantAdded;
                }
            }
        }

        log(BP_TEST, "vitalCalculations", "stateCount: " + stateCount);
        vitalCalculations = VitalCalculations.getInstance();

        if (vitalCalculations != null) {
            // A null result skips both saves below and leaves isConstantAdded false.
            bpCalibrationConstant = vitalCalculations.finishBloodPressureCalibrationForSingleReading(bpCalibrationConstant, systolic, diastolic);
            if (bpCalibrationConstant != null) {
                isConstantAdded = true;
                bpCalibration.setBloodPressureCalibrationConstant(bpCalibrationConstant);
                log(BP_TEST, "vitalCalculations", "constant added");

                try {
                    // The sync record is written first so its id can tag the newest calibration
                    // entry, the last in the list; a failed insert tags it with "-1".
                    int syncId = synchVitalTODB(true, null,systolic, diastolic);
                    List<BloodPressureCalibrationModel> list = bpCalibration.getBloodPressureCalibrationConstant().getCalibrationList();
                    list.get(list.size() - 1).setDbSyncId(syncId + "");

                    // This count is read before the save below, so it reflects readings already
                    // stored, and it also reloads bpCalibrationConstant. Example: with one reading
                    // stored and the second being added, createdAt is set; otherwise updatedAt.
                    if(getStateCount() == 1) {
                        bpCalibration.getBloodPressureCalibrationConstant().setCreatedAt(Calendar.getInstance().getTimeInMillis());
                    } else {
                        bpCalibration.getBloodPressureCalibrationConstant().setUpdatedAt(Calendar.getInstance().getTimeInMillis());
                    }
                    bpCalibration.getBloodPressureCalibrationConstant().setCalibrationList(list);

                    UserCredentials userCredentials = DBObjectHolder.getInstance().getUserCredentials();
                    bpCalibration.setOffline(true);
                    dbDao.createOrUpdateUserBloodPressure(userCredentials.getEmail(), bpCalibration);

                } catch (DBOperationException e) {
                    e.printStackTrace();
                    // A database failure reports false even though the in-memory calibration
                    // already holds the new reading.
                    isConstantAdded = false;
                }

            } else {
                log("ptt_min_max", "bpCalibrationConstant", "niptigiyoooo @%$*");
            }
        }

        if (isConstantAdded) {
            // The BpData count follows the database only after a successful save.
            BpData.getInstance().setCalibrationStateCount(getStateCount());
        }

        log("BP_COUNT_onCreate: ", "addBP", "state_count: " + getStateCount());

        // After the save a count of 1 marks the first reading of a round; this check runs whether
        // or not the add succeeded.
        if (getStateCount() == 1){
            saveCalibrationStartDate();
        }

        // the final constant is calculated after the fourth reading
        if (getStateCount() == 4) {
            log(BP_TEST, "vitalCalculations", "final constant added");
            // The field passed here was reloaded from the database by the getStateCount call just
            // above, so it holds every stored reading.
            calculatedBPConstant(bpCalibrationConstant);
        }
        return isConstantAdded;
    }

    private void saveCalibrationStartDate() {

        Date currentDate = new Date();
        // The date is stored as an ISO 8601 string.
        String curDate = AzTimestampUtils.getISO8601StringForCurrentDate();
        int userId = DBObjectHolder.getInstance().getUserCredentials().getId();
        Utils.logi("checkdate", "calibration start date = " + curDate.toString());
        // The key is the calibration date constant plus an underscore and the user id, e.g. user
        // 42 gets suffix _42, so each user keeps a separate start date.
        Utils.loadScreenPrefernce(Constant.KEY_CALIBRATION_DATE +"_"+ userId, curDate);
    }

    /**
     * Builds a sync record from the current SensorData snapshot plus the typed reference values
     * and returns its database id, or -1 when createSync throws.
     */
    private int synchVitalTODB(boolean isOfflineRecord, String syncID, double systolic, double diastolic) {

        log(BP_TEST, "synchVitalTODB", "status: " + isOfflineRecord);

        AzyncDAO dbDao;
        dbDao = new AzyncDAO(DatabaseHelper.getInstance(this));
        int id = -1;
        SyncModel syncModel = null;

        SensorData sensorData = SensorData.getInstance();

        syncModel = new SyncModel();

        // The timestamp is taken in UTC and the device offset is stored next to it.
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        syncModel.setDateTime(calendar.getTime());
        syncModel.setTimeZone(AzTimestampUtils.getCurrentTimezoneOffset());

        syncModel.setOffline(isOfflineRecord);
        syncModel.setFailSync(false);

        syncModel.setEcgGraph(TextUtils.join(",", sensorData.getEcgData()));

        // Each vital is copied only when its range check passes, otherwise the model field stays
        // unset; ambient and object temperature both get the same reading.
        if (VitalCalculations.isTemperatureInRange(sensorData.getmTemperature(), TemperatureUnit.FAHRENHEIT)) {
            syncModel.setAmbientTemperature(sensorData.getmTemperature());
            syncModel.setObjectTemperature(sensorData.getmTemperature());
        }

        if (VitalCalculations.isHeartRateInRange(sensorData.getmHR_pulseRate())) {
            syncModel.setHeartRate(sensorData.getmHR_pulseRate());
        }

        if (VitalCalculations.isRespirationInRange(sensorData.getmRespiration())) {
            syncModel.setRespirationRate(sensorData.getmRespiration());
        }

        if (VitalCalculations.isSpo2InRange(sensorData.getmPO_spo2())) {
            syncModel.setSpo2(sensorData.getmPO_spo2());
        }

        // The reference values are truncated, not rounded: 120.7 becomes 120.
        syncModel.setExternalDiastolicBloodPressure(Double.valueOf(diastolic).intValue());
        syncModel.setExternalSystolicBloodPressure(Double.valueOf(systolic).intValue());
        syncModel.setIsBPCalibrationReading(true);

        syncModel.setRawData(RawDataProcessor.getInstance().prepare());

        // session data stored as JSON with the reading
        Map<String, Object> extraField = new HashMap<>();
        extraField.put("kito_mac_id", DBObjectHolder.getInstance().getDeviceInfo().getDeviceAddress());
        extraField.put("WelloCase_SN", SessionLogs.getInstance().getDeviceSerialNumber());
        extraField.put("WelloCase_FW_Ver", SessionLogs.getInstance().getFirmwareVersion());
        extraField.put("WelloCase_Name", SessionLogs.getInstance().getDeviceName());
        extraField.put("App_Version", "Android v" + Utils.getAppVersion());
        extraField.put("os_version", android.os.Build.VERSION.SDK_INT);
        extraField.put("Algo_Ver", "AlgorithmBundle_25");
        extraField.put("Battery_Level", azoiDeviceBatteryLevel);
        // Only the number of packet loss entries is recorded, not the entries themselves.
        extraField.put("PacketLossLog", RawDataProcessor.getInstance().getECGPacketLossCount().size());
        extraField.put("ECG_SampleFrequency", 250);
        extraField.put("NotchFilter", true);

        String json = new Gson().toJson(extraField);
        syncModel.setSessionData(json);

        try {
            UserCredentials userCredentials = DBObjectHolder.getInstance().getUserCredentials();
            id = dbDao.createSync(userCredentials.getEmail(), syncModel);

            // Any negative id is logged as a failure and returned unchanged to the caller.
            if (id >= 0)
                log(BP_TEST, "Sync Record saved successfully..", "ID=" + id);
            else
                log(BP_TEST, "Sync Record failed..", "Something went wrong.. :(");
        } catch (DBOperationException e) {
            e.printStackTrace();
        }

        return id;

    }

    /**
     * Turns the four stored readings into the final constant and stores it as the user's default
     * calibration; the diastolic and systolic values derived from it are only logged. An
     * AzException skips all storage.
     */
    public void calculatedBPConstant(BloodPressureCalibrationConstant bpCalibrationConstant) {
        if (vitalCalculations != null) {
            try {
                BloodPressureCalibrationConstant newConstant = vitalCalculations.calculateBloodPressureCalibrationAfterFourReadings(bpCalibrationConstant);
                double dia = vitalCalculations.getDiastolicBloodPressure(newConstant);
                double sys = vitalCalculations.getSystolicBloodPressure(newConstant);

                try {

                    AzyncDAO dbDao = new AzyncDAO(DatabaseHelper.getInstance(getApplicationContext()));
                    UserCredentials userCredentials = DBObjectHolder.getInstance().getUserCredentials();
                    // The cached calibration is used when present. Otherwise it is reloaded from
                    // the database.
                    BPCalibration bpCalibration =  DBObjectHolder.getInstance().getBPCalibrationDefaultFalse();
                    // The cache is cleared at the end of this method, so the next round loads from
                    // the database.
                    if (bpCalibration == null) {
                        bpCalibration = dbDao.getBPCalibration(userCredentials.getEmail(), false);
                    }
                    bpCalibration.setBloodPressureCalibrationConstant(newConstant);
                    bpCalibration.setOffline(true);
                    // Existing calibration records are deleted before the new one is saved as
                    // default.
                    dbDao.deleteBloodCalibrationRecords(userCredentials.getEmail(),true);
                    bpCalibration.setDefault(true);
                    dbDao.createOrUpdateUserBloodPressure(userCredentials.getEmail(), bpCalibration);
                    // Clearing the cache makes the next addBPConstant load or create the
                    // calibration from the database instead of reusing this one.
                    DBObjectHolder.getInstance().setBPCalibrationDefaultFalse(null);


                } catch (DBOperationException e) {
                    e.printStackTrace();
                }

                log(BP_TEST, "calculatedBPConstant, dia & sys: ", dia  + ", "+ sys);
            } catch (AzException azException) {
                azException.printStackTrace();
            }
        } else {
            log(BP_TEST, "vitalcalculations", "vitalCalculations is null");
        }
    }

    public long getRemainingCountDownTimer() {
        // Milliseconds until the stored stamp, e.g. a stamp 60000 ms ahead gives 60000; the value
        // is negative once the stamp has passed.
        return BpData.getInstance().getLastTakeReadingStamp() - System.currentTimeMillis();
    }

    public boolean isCountDownTimeRemaining() {
        // The comparison is strict, so a remaining time exactly equal to the configured minimum
        // counts as no time left.
        return getRemainingCountDownTimer() > getResources().getInteger(R.integer.bp_calibration_down_counter_min_remaining_time) ? true : false;
    }

    public void setAzoiDeviceBatteryLevel(int batteryValue) {
        azoiDeviceBatteryLevel = batteryValue;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared first so any later beginTransaction call is ignored, then the device connection
        // is closed.
        isActivityRunning = false;
        closeConnection();
    }

    /**
     * Refreshes the vitalCalculations field and reports true only when neither PTT value equals
     * -1, e.g. a minimum of 0.2 with a maximum slope of -1 gives false.
     */
    public boolean isPTTMinMaxValid() {
        boolean status = false;
        double pttValueForMin = -1;
        double pttValueForMax = -1;
        vitalCalculations = VitalCalculations.getInstance();
        pttValueForMin = vitalCalculations.getPttMin();
        pttValueForMax = vitalCalculations.getPttMaxSlope();

        if(pttValueForMin != -1 && pttValueForMax != -1)
            status = true;


        log("ptt_min_max", "bpCalibrationConstant", "status: "+status+", "+ pttValueForMin);

        return status;
    }
}
