/*
 * Runs the signed-in user's dashboard. It resolves the user's email, registers with the request
 * manager and DataManager for backend events, and shows the Get fragment above a sliding list of
 * reading cards. showMonth fixes the month, rebuilds the cards from the local database through
 * refreshDataCards and asks DataManager for that month's readings; each stored one arrives in
 * onSyncDataReceived and triggers another rebuild. Card headers open the share pager and card rows
 * open a graph or the reason screen. The buttons open the user list, the visitor flow, BP
 * calibration, the month picker and account deactivation, whose response comes back in
 * onEventMainThread.
 */
package com.evtarix.kito.dashboard;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.evtarix.azync.constants.ResponseCode;
import com.evtarix.azync.constants.ResponseModel;
import com.evtarix.azync.events.AzResponseEvent;
import com.evtarix.azync.events.GetSyncIdsResponseEvent;
import com.evtarix.azync.models.AzyncDeactivateAccountModel;
import com.evtarix.azync.sdk.WelloRequestManager;
import com.evtarix.kito.HomeActivity;
import com.evtarix.kito.R;
import com.evtarix.kito.connection.BaseConnectionActivity;
import com.evtarix.kito.dashboard.share.ShareDataCardSlidePageActivity;
import com.evtarix.kito.graph.VitalGraphActivity;
import com.evtarix.kito.middleware.DataManager;
import com.evtarix.kito.middleware.DatabaseHelper;
import com.evtarix.kito.middleware.IWelloData;
import com.evtarix.kito.middleware.db.AzyncDAO;
import com.evtarix.kito.middleware.db.DBObjectHolder;
import com.evtarix.kito.middleware.db.SyncModel;
import com.evtarix.kito.middleware.exceptions.DBOperationException;
import com.evtarix.kito.setting.DeactiveAccountPasswordDialog;
import com.evtarix.kito.setting.SettingsDeactiveAccountMissYouDialog;
import com.evtarix.kito.setting.bp.SettingsBPCalibrationActivity;
import com.evtarix.kito.utils.Constant;
import com.evtarix.kito.utils.Utils;
import com.evtarix.kito.view.FullScreenDialog;
import com.evtarix.kito.view.ResponseConfirmationDialog;
import com.evtarix.kito.view.ScrollDisabledExpandableListView;
import com.evtarix.kito.visitor.liketotry.LikeToVisitorActivity;
import com.evtarix.sense.Device;
import com.evtarix.sense.constants.DeviceType;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The signed-in user's home: the Get button (DashBoardDeviceConnectionFragment) and, in the sliding
 * panel, the chosen month and one card per stored reading of that month, newest first. A reading
 * taken from here comes back through onActivityResult, and a reading of the month fetched from the
 * backend through onSyncDataReceived; the cards are then rebuilt.
 */
public class DashboardActivity extends BaseConnectionActivity implements View.OnClickListener,
        ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupClickListener,
        DeactiveAccountPasswordDialog.IDeactiveAccountPassword, DatePickerDialog.OnDateSetListener, IWelloData {

    /**
     * Intent extra key under which onChildClick passes the chosen vital to the graph screen.
     */
    public static final String EXTRA_VITAL_TYPE = "vital_type";
    /**
     * Only READING_ACTIVITY_REQUEST_CODE is matched in onActivityResult, where it clears the
     * launch flag and rebuilds the cards.
     */
    private static final int READING_ACTIVITY_REQUEST_CODE = 1001;
    private static final int BP_CALIBRATION_REQUEST_CODE = 1002;

    /** True from the reading activity's launch until its result, so the link stays open meanwhile. */
    public boolean ifReadingActivityLaunched = false;

    /**
     * Key for every database and backend lookup here. It comes from the launching intent, else
     * from the stored credentials, and stays null if neither has one.
     */
    private String email = null;
    private AzyncDAO azyncDAO = null;
    private ScrollDisabledExpandableListView vitalExpandableList = null;
    private VitalCardAdapter vitalCardAdapter = null;
    /**
     * The adapter's backing list. refreshDataCards clears and refills this same instance, so the
     * adapter must be notified after each rebuild.
     */
    private ArrayList<VitalCardHeaderInfo> vitalCardHeaderList = new ArrayList<>();
    /** The first moment of the month whose readings the cards show. */
    private Calendar month = Calendar.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_dashboard_activity);
        setConnectionFlow(Constant.CONNECTION_FLOW.READING);

        email = getIntent().getStringExtra("email");
        if (email == null && DBObjectHolder.getInstance().getUserCredentials() != null) {
            email = DBObjectHolder.getInstance().getUserCredentials().getEmail();
        }
        azyncDAO = new AzyncDAO(DatabaseHelper.getInstance(this));
        // Matched by the unregister calls in onDestroy; the registration lets deactivation
        // responses reach onEventMainThread.
        WelloRequestManager.getInstance().registerSubscriber(this);

        vitalExpandableList = (ScrollDisabledExpandableListView) findViewById(R.id.vitalExpandableList);
        vitalCardAdapter = new VitalCardAdapter(this, vitalCardHeaderList);
        vitalExpandableList.setAdapter(vitalCardAdapter);
        vitalExpandableList.setOnChildClickListener(this);
        vitalExpandableList.setOnGroupClickListener(this);
        ((SlidingUpPanelLayout) findViewById(R.id.sliding_layout)).setPanelSlideListener(
                new SlidingUpPanelLayout.SimplePanelSlideListener() {
                    @Override
                    public void onPanelExpanded(View panel) {
                        // Each expand and collapse passes the panel's state on to the list, and
                        // the list's scrolling depends on it.
                        vitalExpandableList.setScrollState(SlidingUpPanelLayout.PanelState.EXPANDED);
                    }

                    @Override
                    public void onPanelCollapsed(View panel) {
                        vitalExpandableList.setScrollState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                    }
                });

        findViewById(R.id.btnUser).setOnClickListener(this);
        findViewById(R.id.btnVisitor).setOnClickListener(this);
        findViewById(R.id.btnBPCalibration).setOnClickListener(this);
        findViewById(R.id.txtDeactiveAccount).setOnClickListener(this);
        findViewById(R.id.fmCalendarViewDateParent).setOnClickListener(this);
        DataManager.getInstance(this).registerSubscriber(this);

        // Added only on first creation; after recreation the fragment manager restores it, so
        // adding it again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, new DashBoardDeviceConnectionFragment()).commit();
        }
        // The cards start on the current month.
        showMonth(month.get(Calendar.YEAR), month.get(Calendar.MONTH));
    }

    @Override
    protected void onDestroy() {
        WelloRequestManager.getInstance().unregisterSubscriber(this);
        DataManager.getInstance(this).unregisterSubscriber(this);
        super.onDestroy();
    }

    /**
     * Shows the month's readings and asks the backend for the days of the month up to now that
     * were not fetched yet.
     */
    private void showMonth(int year, int monthOfYear) {
        // clear() before set() drops the time fields, so month holds the very start of the 1st
        // rather than the current time of day; monthOfYear is zero-based, as Calendar expects.
        month.clear();
        month.set(year, monthOfYear, 1);
        ((TextView) findViewById(R.id.txtCalendarViewDate)).setText(
                new SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(month.getTime()));
        refreshDataCards();
        // The query ends one millisecond before the next month starts, or now if that is earlier,
        // so the current month is asked for only up to the present moment.
        Calendar end = (Calendar) month.clone();
        end.add(Calendar.MONTH, 1);
        // Fetched readings arrive later through onSyncDataReceived; the cards built just above
        // show only what the database already held.
        DataManager.getInstance(this).getSyncDataFromServer(this, email, month.getTime(),
                new Date(Math.min(end.getTimeInMillis() - 1, System.currentTimeMillis())));
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // DatePickerDialog reports a zero-based month, which is the form showMonth passes to
        // Calendar.set.
        showMonth(year, monthOfYear);
    }

    @Override
    public void onSyncDataAvailable(GetSyncIdsResponseEvent.SyncIdsWithDate response) {
        // The card follows when the reading itself is stored (onSyncDataReceived).
    }

    @Override
    public void onSyncDataReceived(String ecgId, SyncModel model) {
        refreshDataCards();
    }

    /**
     * Reloads the user's readings from the database into the cache and rebuilds one card per
     * reading of the chosen month, newest first (the order the share pager uses).
     */
    public void refreshDataCards() {
        DataManager dataManager = DataManager.getInstance(this);
        // The cache is emptied and refilled from the database so that it mirrors this user's
        // stored readings; a database error is only logged and leaves the cache partly filled or
        // empty.
        dataManager.getSyncCache().clear();
        try {
            for (SyncModel syncModel : azyncDAO.getSync(email)) {
                dataManager.putRecordInCache(syncModel);
            }
        } catch (DBOperationException e) {
            Utils.loge("DashboardActivity", "refreshDataCards", e.getMessage());
        }
        List<SyncModel> readings = new ArrayList<>(dataManager.getSyncDataInOrder().values());
        Collections.reverse(readings);

        String[] names = getResources().getStringArray(R.array.dashboard_vital_name_array);
        String[] units = getResources().getStringArray(R.array.dashboard_vital_name_unit_array);
        SimpleDateFormat headerFormat = new SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.getDefault());
        vitalCardHeaderList.clear();
        for (SyncModel syncModel : readings) {
            VitalCardHeaderInfo header = new VitalCardHeaderInfo();
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(syncModel.getDateTime());
            // Only readings from the same year and month as month become cards; the others stay in
            // the cache but are skipped.
            if (calendar.get(Calendar.YEAR) != month.get(Calendar.YEAR) || calendar.get(Calendar.MONTH) != month.get(Calendar.MONTH)) {
                continue;
            }
            header.setCalendar(calendar);
            header.setName(headerFormat.format(calendar.getTime()));
            header.setExpandable(true);
            // Each card gets one row per enum value, in enum order, and the name and unit arrays
            // are indexed by ordinal, so both arrays must follow the enum's order.
            for (Constant.DASHBOARD_DATA_CARD_RESULT_PREFERENCE vital : Constant.DASHBOARD_DATA_CARD_RESULT_PREFERENCE.values()) {
                VitalCard card = new VitalCard();
                card.setVitalName(names[vital.ordinal()]);
                String value = getVitalValue(syncModel, vital);
                card.setVitalValue(value);
                // Vital value and display value start equal, and a value of "-1" is what
                // onChildClick treats as not calculated.
                card.setDisplayValue(value);
                card.setUnitValue(getVitalUnit(units, vital));
                card.setDate(header.getName());
                card.setSyncDBId(syncModel.getId());
                card.setOffline(syncModel.isOffline());
                header.getProductList().add(card);
            }
            vitalCardHeaderList.add(header);
        }
        // The adapter is told how many groups are valid before the change is announced, then every
        // group is expanded so all rows show.
        vitalCardAdapter.setValidChild(vitalCardHeaderList.size());
        vitalCardAdapter.notifyDataSetChanged();
        for (int i = 0; i < vitalCardHeaderList.size(); i++) {
            vitalExpandableList.expandGroup(i);
        }
        // The empty-state text appears only when no reading of the month produced a card.
        findViewById(R.id.txtNoRecord).setVisibility(vitalCardHeaderList.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private static boolean isCelsius() {
        return "Celsius".equals(Utils.getTemperatureUnit());
    }

    /**
     * The unit of a vital from dashboard_vital_name_unit_array; temperature follows the user's unit.
     */
    public static String getVitalUnit(String[] units, Constant.DASHBOARD_DATA_CARD_RESULT_PREFERENCE vital) {
        // Only temperature can change unit; every other vital's unit comes straight from the
        // array.
        return vital == Constant.DASHBOARD_DATA_CARD_RESULT_PREFERENCE.TEMPRATURE && isCelsius() ? "\u00B0C" : units[vital.ordinal()];
    }

    /**
     * The text a card shows for one vital of a reading, or "-1" when that vital was not calculated.
     * Temperature is stored in Fahrenheit and shown in the user's unit.
     */
    public static String getVitalValue(SyncModel syncModel, Constant.DASHBOARD_DATA_CARD_RESULT_PREFERENCE vital) {
        switch (vital) {
            case HEART_RATE:
                return syncModel.getHeartRate() == null ? "-1" : String.valueOf(syncModel.getHeartRate());
            case TEMPRATURE:
                if (syncModel.getObjectTemperature() == null) {
                    return "-1";
                }
                float temperature = syncModel.getObjectTemperature();
                // Converts with (F - 32) * 5 / 9 in float; for example 98.6 gives 37 before
                // formatting.
                return Utils.decimalFormat.format(isCelsius() ? (temperature - 32) * 5 / 9 : temperature);
            case ECG:
                // ECG shows no number: "1" only marks that a graph exists, and "-1" that it is
                // missing or empty.
                return syncModel.getEcgGraph() == null || syncModel.getEcgGraph().isEmpty() ? "-1" : "1";
            case BLOOD_PRESSURE:
                return syncModel.getSystolicBloodPressure() == null || syncModel.getDiastolicBloodPressure() == null ? "-1"
                        : syncModel.getSystolicBloodPressure() + "/" + syncModel.getDiastolicBloodPressure();
            case BLOOD_OXY:
                return syncModel.getSpo2() == null ? "-1" : String.valueOf(syncModel.getSpo2());
            case RESPIRATION:
                return syncModel.getRespirationRate() == null ? "-1" : String.valueOf(syncModel.getRespirationRate());
        }
        // Reached only for an enum value the switch does not cover, which is then shown as not
        // calculated.
        return "-1";
    }

    public Device getDevice() {
        return getBindedDevice();
    }

    /**
     * Shows the firmware push's message that FirmWareUpdateIntentService stored, once.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Any value other than the string "true" leaves the flag in place and shows nothing.
        if ("true".equals(Utils.readScreenPrefernce(Constant.KEY_INTENT_SHOW_FIRMWARE_UPDATE_POPUP))) {
            Utils.removeScreenPreference(Constant.KEY_INTENT_SHOW_FIRMWARE_UPDATE_POPUP);
            new ResponseConfirmationDialog(this, null,
                    Utils.readScreenPrefernce(Constant.KEY_INTENT_FIRMWARE_UPDATE_MESSAGE), null, true).show();
        }
    }

    public void launchReadingActivity(DeviceType deviceType) {
        // Set before launching, so any check of it sees the reading activity as open;
        // onActivityResult clears it again.
        ifReadingActivityLaunched = true;
        Intent intent = new Intent(this, DashBoardReadingActivity.class);
        // The device type travels as its ordinal, so the receiver must map it back using the same
        // enum order.
        intent.putExtra("device_type", deviceType.ordinal());
        startActivityForResult(intent, READING_ACTIVITY_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == READING_ACTIVITY_REQUEST_CODE) {
            ifReadingActivityLaunched = false;
            // Rebuilt from the database whatever the result code, so any reading stored in the
            // meantime shows at once.
            refreshDataCards();
        }
    }

    /**
     * A card's header opens the share pager on that reading.
     */
    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        VitalCardHeaderInfo header = vitalCardHeaderList.get(groupPosition);
        Intent intent = new Intent(this, ShareDataCardSlidePageActivity.class);
        // The first row's sync id identifies the reading, since every row of a card carries the
        // same id.
        intent.putExtra("selectedChildDataCardSyncId", header.getProductList().get(0).getSyncDBId());
        intent.putExtra("createTsCalendar", header.getCalendar());
        startActivity(intent);
        // Returning true consumes the click, so tapping a header does not collapse or expand the
        // group.
        return true;
    }

    /**
     * A vital that was not calculated (the i-mark) opens the reason screen; any other opens its graph.
     * The ECG row follows the card's first row, as the adapter draws it.
     */
    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        Constant.DASHBOARD_DATA_CARD_RESULT_PREFERENCE vital = Constant.DASHBOARD_DATA_CARD_RESULT_PREFERENCE.values()[childPosition];
        VitalCard card = (VitalCard) vitalCardAdapter.getChild(groupPosition,
                vital == Constant.DASHBOARD_DATA_CARD_RESULT_PREFERENCE.ECG ? 0 : childPosition);
        // "-1" from getVitalValue marks a vital that was not calculated. An ECG row that has a
        // graph opens nothing, since only the other vitals get a graph screen.
        if (card.getDisplayValue().trim().equals("-1")) {
            Utils.launchInstructionScreen(this, vital, Constant.READING_FLOW.DASHBOARD);
        } else if (vital != Constant.DASHBOARD_DATA_CARD_RESULT_PREFERENCE.ECG) {
            Intent intent = new Intent(this, VitalGraphActivity.class);
            intent.putExtra(EXTRA_VITAL_TYPE, vital);
            intent.putExtra("email", email);
            startActivity(intent);
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        if (!isItSafeClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.btnUser:
                Utils.launchUserList(this, false);
                break;
            case R.id.btnVisitor:
                startActivity(new Intent(this, LikeToVisitorActivity.class));
                break;
            case R.id.btnBPCalibration:
                startActivityForResult(new Intent(this, SettingsBPCalibrationActivity.class), BP_CALIBRATION_REQUEST_CODE);
                break;
            case R.id.fmCalendarViewDateParent:
                // The picker runs from the start of the 1st of the month of the account's creation
                // (else of the oldest reading known) to now, so that the picker's date, the 1st of an
                // allowed month, never lies before it.
                Calendar min = Calendar.getInstance();
                Date first = null;
                try {
                    first = azyncDAO.getUserProfileByEmail(email).getCreateTs();
                } catch (DBOperationException e) {
                    Utils.loge("DashboardActivity", "onClick", e.getMessage());
                }
                // The stored creation time comes first and the oldest cached reading is the
                // fallback; with neither, the minimum stays in the current month.
                if (first == null) {
                    first = DataManager.getInstance(this).getSyncCache().getFirstEntryDate();
                }
                if (first != null) {
                    min.setTime(first);
                }
                min.set(Calendar.DAY_OF_MONTH, 1);
                Bundle args = new Bundle();
                // The picker gets the month now shown as its starting value, and the minimum as a
                // Calendar, both passed as Serializable.
                args.putSerializable("current_calendar", month);
                args.putSerializable("min_calendar", Utils.getStartDate(min));
                DashboardDatePickerFragment picker = new DashboardDatePickerFragment();
                picker.setArguments(args);
                picker.setCallBack(this);
                picker.show(getSupportFragmentManager(), "DashboardDatePickerFragment");
                break;
            case R.id.txtDeactiveAccount:
                DeactiveAccountPasswordDialog dialog = new DeactiveAccountPasswordDialog(this, true);
                dialog.setOnPasswordInputListener(this);
                dialog.show();
                break;
        }
    }

    @Override
    public void onInputSet(String password) {
        AzyncDeactivateAccountModel model = new AzyncDeactivateAccountModel();
        model.setPassword(password);
        model.setAuthentication(DBObjectHolder.getInstance().getAzyncAuthentication());
        // The result comes back later as an AzResponseEvent, handled in onEventMainThread.
        WelloRequestManager.getInstance().getRequestFactory().createDeactivateAccountRequest().deactivateAccount(model);
    }

    public void onEventMainThread(AzResponseEvent responseEvent) {
        // Other responses, and any that arrive while the activity is not running, are ignored.
        if (responseEvent.getResponseModel() != ResponseModel.DEACTIVATE_ACCOUNT || !isActivityRunning) {
            return;
        }
        if (responseEvent.getResponseCode() == ResponseCode.OK) {
            // The local deletion waits until this farewell dialog closes, and the dialog is given
            // a minimum display time.
            SettingsDeactiveAccountMissYouDialog missYouDialog = new SettingsDeactiveAccountMissYouDialog(this, false,
                    getString(R.string.will_miss_u), getResources().getInteger(R.integer.dialog_display_min_time));
            missYouDialog.setOnDismissListener(new SettingsDeactiveAccountMissYouDialog.ITimedDialogListener() {
                @Override
                public void onClose() {
                    onAccountDeactivated();
                }
            });
            missYouDialog.show();
        } else {
            // The failure text follows the response code: BAD_REQUEST means a wrong password,
            // NETWORK_ERROR means no network, and anything else gets the generic message.
            int message = R.string.something_went_wrong;
            if (responseEvent.getResponseCode() == ResponseCode.BAD_REQUEST) {
                message = R.string.password_is_incorrect;
            } else if (responseEvent.getResponseCode() == ResponseCode.NETWORK_ERROR) {
                message = R.string.no_network_dialog_message;
            }
            new FullScreenDialog(this, true, "", getString(message)).show();
        }
    }

    /**
     * Deletes the user's local data and goes home.
     */
    private void onAccountDeactivated() {
        try {
            azyncDAO.deactivateUser(email);
        } catch (DBOperationException e) {
            Utils.loge("DashboardActivity", "onAccountDeactivated", e.getMessage());
        }
        // The cache and the held objects are cleared along with the database, so the next screen
        // starts without this user's cached readings.
        DataManager.getInstance(this).getSyncCache().clear();
        DBObjectHolder.getInstance().reset();
        // finishAffinity closes this activity and those below it in the task before HomeActivity
        // starts, so Back cannot return to the dashboard.
        finishAffinity();
        startActivity(new Intent(this, HomeActivity.class));
    }
}
