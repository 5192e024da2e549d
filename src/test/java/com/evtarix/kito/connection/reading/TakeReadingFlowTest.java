/*
 * Walks the try-it and visitor screens through a whole reading under Robolectric by clicking views
 * and moving the main looper's clock forward, then checks the result screen, the stored and synced
 * data and the screens that follow. setUp starts the backend, opens a fresh device session, clears
 * SensorData and pairs the device before any activity is built. Each test then changes
 * device.params before or during the reading to change what the device sends. startReading and
 * takeReading go from the connection button to KitoInstructionFragment to TakeReadingFragment,
 * checking each fragment on the way. One visitor test registers this object with
 * WelloRequestManager so that onEvent queues the SDK's answers for the test thread to poll.
 */
package com.evtarix.kito.connection.reading;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.evtarix.azync.constants.ResponseCode;
import com.evtarix.azync.events.AzResponseEvent;
import com.evtarix.azync.events.GetSyncIdsWithModelResponseEvent;
import com.evtarix.azync.events.GetSyncResponseEvent;
import com.evtarix.azync.events.PostVisitorSyncResponseEvent;
import com.evtarix.azync.models.AzyncGetSyncModel;
import com.evtarix.azync.sdk.WelloRequestManager;
import com.evtarix.kito.GetKitoAppDialog;
import com.evtarix.kito.R;
import com.evtarix.kito.battery.BatteryData;
import com.evtarix.kito.dashboard.DashboardActivity;
import com.evtarix.kito.dashboard.DashboardTestSupport;
import com.evtarix.kito.dashboard.VitalNotCalculatedReasonActivity;
import com.evtarix.kito.data.SensorData;
import com.evtarix.kito.middleware.db.DBObjectHolder;
import com.evtarix.kito.middleware.db.SyncModel;
import com.evtarix.kito.setup.CreateUserProfileFragment;
import com.evtarix.kito.setup.SetupTestSupport;
import com.evtarix.kito.setup.liketotry.LikeToTryActivity;
import com.evtarix.kito.utils.Constant;
import com.evtarix.kito.utils.Utils;
import com.evtarix.kito.view.HeightPickerDialog;
import com.evtarix.kito.view.WeightPickerDialog;
import com.evtarix.kito.visitor.liketotry.LikeToVisitorActivity;
import com.evtarix.sense.KitoDeviceStandIn;

import com.evtarix.kito.connection.pairing.KitoPairingActivityTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Readings taken with the device stand-in (72 bpm, SpO2 97, 37.0 degC, 15 breaths/min) from the
 * connection screen through the instruction and the live reading to the result.
 */
@RunWith(RobolectricTestRunner.class)
public class TakeReadingFlowTest {

    private Context context;
    /**
     * Session from setUp that the activities connect to; tests set device.params.fingerPlaced to
     * choose whether the finger reads as placed.
     */
    private KitoDeviceStandIn device;
    /**
     * onEvent fills this queue on the SDK's thread and the test thread drains it with poll
     * timeouts, so a thread-safe blocking queue is needed. JUnit makes a new instance for each
     * test, so answers never carry over between tests.
     */
    private final BlockingQueue<AzResponseEvent> events = new LinkedBlockingQueue<>();

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.INTERNET);
        // As on a phone, a screen the manifest does not declare cannot be started.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        SetupTestSupport.startBackend();
        device = KitoPairingActivityTest.freshDeviceSession(context);
        // The result assertions read SensorData.getInstance(), so the static holder is cleared
        // before pairing and before any reading.
        SensorData.setSensorData(null);
        KitoPairingActivityTest.pairStandIn(device);
    }

    /** The cloud SDK's answers, taken on its thread. */
    public void onEvent(AzResponseEvent event) {
        // Only called between registerSubscriber(this) and unregisterSubscriber(this) in the
        // visitor posting test; nothing is queued at other times.
        events.add(event);
    }

    /**
     * Moves only the main looper's clock, running each task due within ms. It does not wait in
     * real time, so work on other threads has to be waited for by sleeping or polling instead.
     */
    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * The fragment now in fragment_container, or null if there is none, in which case every
     * instanceof assertion on it fails.
     */
    private static Fragment screen(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** Get on the connection screen, Next on the instruction, then the whole live reading. */
    public static void takeReading(FragmentActivity activity) {
        startReading(activity);
        idleFor(activity.getResources().getInteger(R.integer.live_reading_rotation_length) + 1000);
    }

    /**
     * Stops with TakeReadingFragment just shown and the live reading just started, so a caller can
     * change device.params partway through, as the finger test does. Each assertion fails right
     * away if a step is skipped, rather than later on the result screen.
     */
    private static void startReading(FragmentActivity activity) {
        idleFor(1000);
        activity.findViewById(R.id.btnDeviceConnection).performClick();
        idleFor(1000);
        assertTrue(screen(activity) instanceof KitoInstructionFragment);
        idleFor(3000);
        activity.findViewById(R.id.btnNext).performClick();
        idleFor(1000);
        assertTrue(screen(activity) instanceof TakeReadingFragment);
    }

    /**
     * The list gives the order of children in llVitalContainer: HEART_RATE at 0, BLOOD_OXY at 1,
     * TEMPRATURE at 2, RESPIRATION at 3, BLOOD_PRESSURE at 4. A vital not in the list gives -1,
     * getChildAt returns null, and value then throws.
     */
    private static View row(FragmentActivity activity, Constant.DASHBOARD_DATA_CARD_RESULT_PREFERENCE vital) {
        int index = java.util.Arrays.asList(Constant.DASHBOARD_DATA_CARD_RESULT_PREFERENCE.HEART_RATE,
                Constant.DASHBOARD_DATA_CARD_RESULT_PREFERENCE.BLOOD_OXY, Constant.DASHBOARD_DATA_CARD_RESULT_PREFERENCE.TEMPRATURE,
                Constant.DASHBOARD_DATA_CARD_RESULT_PREFERENCE.RESPIRATION, Constant.DASHBOARD_DATA_CARD_RESULT_PREFERENCE.BLOOD_PRESSURE).indexOf(vital);
        return ((LinearLayout) activity.findViewById(R.id.llVitalContainer)).getChildAt(index);
    }

    /**
     * Returns the text as shown on screen, already formatted, not the raw number.
     */
    private static String value(FragmentActivity activity, Constant.DASHBOARD_DATA_CARD_RESULT_PREFERENCE vital) {
        return ((TextView) row(activity, vital).findViewById(R.id.txtVitalValue)).getText().toString();
    }

    @Test
    public void tryItReadingShowsTheDeviceVitalsAndIsSyncedWithTheNewAccount() throws Exception {
        // setup() takes the activity through create, start and resume before any click.
        LikeToTryActivity activity = Robolectric.buildActivity(LikeToTryActivity.class).setup().get();
        takeReading(activity);

        assertTrue(screen(activity) instanceof VisitorResultFragment);
        assertEquals("72", value(activity, Constant.DASHBOARD_DATA_CARD_RESULT_PREFERENCE.HEART_RATE));
        assertEquals("97", value(activity, Constant.DASHBOARD_DATA_CARD_RESULT_PREFERENCE.BLOOD_OXY));
        // The device sends 37.0 degC and the result shows Fahrenheit: 37.0 × 9 / 5 + 32 = 98.6.
        assertEquals("98.6", value(activity, Constant.DASHBOARD_DATA_CARD_RESULT_PREFERENCE.TEMPRATURE));
        assertEquals("15", value(activity, Constant.DASHBOARD_DATA_CARD_RESULT_PREFERENCE.RESPIRATION));
        // Besides the displayed text, the raw pulse rate is checked in the static SensorData
        // holder.
        assertEquals(72, SensorData.getInstance().getmHR_pulseRate());
        // The battery level the activity kept from the connected device.
        assertEquals(85, activity.getAzoiDeviceBatteryLevel());

        // Sign up from the result: the reading goes to the server with the new account
        activity.findViewById(R.id.btnNext).performClick();
        idleFor(1000);
        // The result screen's Next leads into the profile form, not straight to sign-in.
        assertTrue(screen(activity) instanceof CreateUserProfileFragment);
        ((EditText) activity.findViewById(R.id.edtUserName)).setText("Dana");
        ((RadioGroup) activity.findViewById(R.id.radioGroup)).check(R.id.radioFemale);
        activity.findViewById(R.id.fmDate).performClick();
        DatePickerDialog date = SetupTestSupport.waitForDialog(DatePickerDialog.class);
        // Calendar months start at zero, so MARCH is 2 and the date chosen is 20 March 1985.
        date.updateDate(1985, Calendar.MARCH, 20);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(1000);
        activity.findViewById(R.id.fmWeight).performClick();
        // Weight and height are accepted at whatever values their pickers open with.
        SetupTestSupport.waitForDialog(WeightPickerDialog.class).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(1000);
        activity.findViewById(R.id.fmHeight).performClick();
        SetupTestSupport.waitForDialog(HeightPickerDialog.class).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(1000);
        activity.findViewById(R.id.btnNext).performClick();
        idleFor(1000);
        // A fresh address for each run so the account creation cannot clash with one made earlier
        // against the same backend.
        String email = SetupTestSupport.newEmail();
        ((EditText) activity.findViewById(R.id.edtUserEmail)).setText(email);
        ((EditText) activity.findViewById(R.id.edtUserPassword)).setText(SetupTestSupport.PASSWORD);
        ((EditText) activity.findViewById(R.id.edtRetypePassword)).setText(SetupTestSupport.PASSWORD);
        // Done sends the sign-up to the backend off the main thread, so the next check blocks on
        // the started activity instead of idling the looper.
        activity.findViewById(R.id.btnDone).performClick();

        assertEquals(DashboardActivity.class.getName(), SetupTestSupport.waitForStartedActivity().getComponent().getClassName());
        // Exactly one stored row shows the try-it reading was saved once under the new account,
        // and a non-null sync ID shows the server accepted it.
        List<SyncModel> readings = SetupTestSupport.dao().getSync(email);
        assertEquals(1, readings.size());
        assertEquals(72, readings.get(0).getHeartRate().intValue());
        assertNotNull(readings.get(0).getSyncID());
    }

    @Test
    public void tryItScreenReturnedToAfterAGetDisconnectsTheIdleDevice() throws Exception {
        // The controller is kept so that the test can pause and resume the activity later.
        ActivityController<LikeToTryActivity> controller = Robolectric.buildActivity(LikeToTryActivity.class).setup();
        LikeToTryActivity activity = controller.get();
        idleFor(1000);
        activity.findViewById(R.id.btnDeviceConnection).performClick();
        // The phone goes on charge before the device answers: the reading is refused, the device stays connected.
        BatteryData charging = new BatteryData();
        charging.setBatteryPluggedStatus(true);
        activity.onBatteryStatusChange(charging);
        idleFor(1000);
        assertTrue(activity.isConnectedToDevice());
        // A default BatteryData is handed back so that the charging state does not block what
        // comes next.
        activity.onBatteryStatusChange(new BatteryData());

        // The user leaves and comes back without pressing Get: after 8000 ms the device is let go.
        controller.pause().resume();
        // Wall-clock sleep of 9000 ms, 1000 past the 8000 ms limit, since idleFor alone does not
        // move real time. The idleFor after it runs any main-thread work the timeout posted.
        Thread.sleep(9000);
        idleFor(1000);
        assertFalse(activity.isConnectedToDevice());
    }

    @Test
    public void aMandatoryFirmwareUpdateIsAskedForInsteadOfAReading() {
        LikeToTryActivity activity = Robolectric.buildActivity(LikeToTryActivity.class).setup().get();
        // Both preferences are written after setup(), so the connection click has to read them at
        // the time of the click and not at launch.
        Utils.loadScreenPrefernce(Constant.KEY_INTENT_FORCE_FIRMWARE_UPDATE, "true");
        Utils.loadScreenPrefernce(activity.getString(R.string.preference_latest_firmware_version_on_server), "99.0.0");
        idleFor(1000);
        activity.findViewById(R.id.btnDeviceConnection).performClick();
        idleFor(1000);
        // The force-upgrade text in the latest dialog, together with no instruction screen, shows
        // that the click was turned aside before the flow began.
        assertEquals(activity.getString(R.string.force_upgrade_dialog_message),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtMessage)).getText().toString());
        assertFalse(screen(activity) instanceof KitoInstructionFragment);
    }

    @Test
    public void liveReadingSaysWhenTheFingerIsNotOnTheSensorsAndTheInstructionOnceItIs() {
        // Set before the activity is built, so the finger is off from the first sample of the
        // reading.
        device.params.fingerPlaced = false;
        LikeToTryActivity activity = Robolectric.buildActivity(LikeToTryActivity.class).setup().get();
        startReading(activity);
        // 3000 ms into the live reading the finger-off message is already shown.
        idleFor(3000);
        TextView instruction = (TextView) activity.findViewById(R.id.txtInstruction);
        assertEquals(activity.getString(R.string.oh_ho_finger_misplaced), instruction.getText().toString());

        device.params.fingerPlaced = true;
        // The finger is put back partway through the reading, and 12000 ms later, 15000 ms after
        // the reading began, the normal instruction has replaced the warning.
        idleFor(12000);
        assertEquals(activity.getString(R.string.wait_and_watch), instruction.getText().toString());
    }

    @Test
    public void visitorReadingFromASignedInDashboardIsPostedWithTheShownValues() throws Exception {
        String email = DashboardTestSupport.signedInUser();
        // The device is paired again after the user signs in, before the dashboard is built.
        KitoPairingActivityTest.pairStandIn(device);
        ActivityController<DashboardActivity> dashboard = Robolectric.buildActivity(DashboardActivity.class,
                new Intent().putExtra("email", email)).setup();
        dashboard.get().findViewById(R.id.btnVisitor).performClick();
        // The dashboard is paused and stopped as it would be when the visitor screen covers it.
        dashboard.pause().stop();
        // Registered before the reading starts, so that the post sent at the end of the reading is
        // caught.
        WelloRequestManager.getInstance().registerSubscriber(this);
        // The visitor activity is built from the intent the dashboard's button started, so it gets
        // the same extras.
        LikeToVisitorActivity activity = Robolectric.buildActivity(LikeToVisitorActivity.class,
                shadowOf(dashboard.get()).getNextStartedActivity()).setup().get();
        takeReading(activity);

        // Waits up to 10 s; the cast expects the first queued answer to be the post, and a timeout
        // returns null, which assertNotNull reports.
        PostVisitorSyncResponseEvent posted = (PostVisitorSyncResponseEvent) events.poll(10, TimeUnit.SECONDS);
        assertNotNull(posted);
        assertEquals(ResponseCode.CREATED, posted.getResponseCode());
        // Reads the posted sync back by its server ID with the same authentication, so the
        // comparison is against what the server stored.
        AzyncGetSyncModel byId = new AzyncGetSyncModel();
        byId.setAuthentication(DBObjectHolder.getInstance().getAzyncAuthentication());
        byId.setSyncID(posted.getResults().getSyncId());
        WelloRequestManager.getInstance().getRequestFactory().createSyncRequest().getSyncWithRawDataByID(byId);
        GetSyncIdsWithModelResponseEvent.AzyncSyncModelResponse stored =
                ((GetSyncResponseEvent) events.poll(10, TimeUnit.SECONDS)).getResults().getSync();
        // Unregistered as soon as both answers are in.
        WelloRequestManager.getInstance().unregisterSubscriber(this);
        // Each shown string must equal String.valueOf of the stored number, so the screen and the
        // server must agree in both value and format.
        assertEquals(value(activity, Constant.DASHBOARD_DATA_CARD_RESULT_PREFERENCE.HEART_RATE), String.valueOf(stored.getHeartRate()));
        assertEquals(value(activity, Constant.DASHBOARD_DATA_CARD_RESULT_PREFERENCE.BLOOD_OXY), String.valueOf(stored.getSpo2()));
        assertEquals(value(activity, Constant.DASHBOARD_DATA_CARD_RESULT_PREFERENCE.TEMPRATURE), String.valueOf(stored.getObjectTemperature()));
        assertEquals(value(activity, Constant.DASHBOARD_DATA_CARD_RESULT_PREFERENCE.RESPIRATION), String.valueOf(stored.getRespirationRate()));
    }

    @Test
    public void visitorReadingWithTheFingerOffMarksVitalsNotCalculatedAndExplainsWhy() {
        // The finger stays off for the whole reading, so no vital can be worked out.
        device.params.fingerPlaced = false;
        LikeToVisitorActivity activity = Robolectric.buildActivity(LikeToVisitorActivity.class).setup().get();
        takeReading(activity);

        assertTrue(screen(activity) instanceof VisitorResultFragment);
        // A vital that was not worked out shows the dash_tag placeholder instead of a number.
        assertEquals(activity.getString(R.string.dash_tag), value(activity, Constant.DASHBOARD_DATA_CARD_RESULT_PREFERENCE.HEART_RATE));
        View iMark = row(activity, Constant.DASHBOARD_DATA_CARD_RESULT_PREFERENCE.HEART_RATE).findViewById(R.id.imgArrow);
        assertEquals(View.VISIBLE, iMark.getVisibility());
        iMark.performClick();
        // Robolectric records the started intent without running it, so the test builds the reason
        // screen itself from that intent.
        Intent reason = shadowOf(activity).getNextStartedActivity();
        assertEquals(VitalNotCalculatedReasonActivity.class.getName(), reason.getComponent().getClassName());
        VitalNotCalculatedReasonActivity reasonScreen = Robolectric.buildActivity(VitalNotCalculatedReasonActivity.class, reason).setup().get();
        assertEquals(activity.getString(R.string.vital_not_calculate_message),
                ((TextView) reasonScreen.findViewById(R.id.txtInstruction1)).getText().toString());

        // The 1000 ms idle lets pending main-thread work run before Next is pressed.
        idleFor(1000);
        activity.findViewById(R.id.btnNext).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof GetKitoAppDialog);
        dialog.findViewById(R.id.btnClose).performClick();
        // Closing the app dialog on the visitor result leads to the dashboard.
        assertEquals(DashboardActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
