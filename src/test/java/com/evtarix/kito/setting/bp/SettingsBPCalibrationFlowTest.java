/*
 * End-to-end Robolectric test of blood-pressure calibration, driven by a paired KitoDeviceStandIn
 * whose simulated pulse transit time the test sets. The test opens the calibration screen from the
 * dashboard and takes one reading at 700 ms, which must be rejected with an error dialog. It then
 * takes four accepted readings at 240 ms with cuff values, walks the closing screens, and checks
 * the stored calibration and the activity result. Simulated time is advanced with idleFor so that
 * timed dialogs and waits run. Finally, a dashboard reading must produce a blood pressure within
 * VitalCalculations' range.
 */
package com.evtarix.kito.setting.bp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.TextView;

import com.evtarix.kito.R;
import com.evtarix.kito.connection.reading.TakeReadingFlowTest;
import com.evtarix.kito.dashboard.DashBoardReadingActivity;
import com.evtarix.kito.dashboard.DashboardActivity;
import com.evtarix.kito.dashboard.DashboardTestSupport;
import com.evtarix.kito.data.SensorData;
import com.evtarix.kito.helpers.services.SyncOfflineDataService;
import com.evtarix.kito.middleware.db.BPCalibration;
import com.evtarix.kito.view.FullScreenDialog;
import com.evtarix.sense.KitoDeviceStandIn;
import com.evtarix.sense.VitalCalculations;
import com.evtarix.sense.constants.DeviceType;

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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * BP calibration with the device stand-in: four readings, each with cuff values, to the done
 * screen; the constants become the user's default calibration.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsBPCalibrationFlowTest {

    private Context context;
    /**
     * The device session whose params the test changes between readings.
     */
    private KitoDeviceStandIn device;
    /**
     * The signed-in user's email; the stored calibration is looked up under it.
     */
    private String email;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Granting INTERNET avoids a permission failure when the flow starts the sync service.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.INTERNET);
        // As on a phone, a screen the manifest does not declare cannot be started.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // The session is created before pairing, because pairStandIn works on the device it
        // returns.
        device = KitoPairingActivityTest.freshDeviceSession(context);
        email = DashboardTestSupport.signedInUser();
        KitoPairingActivityTest.pairStandIn(device);
    }

    private static void idleFor(long ms) {
        // Advances the main looper's clock, running any task posted with a delay up to that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static Fragment screen(SettingsBPCalibrationActivity activity) {
        // The calibration steps are fragments swapped in one container, so the current one tells
        // which step is showing.
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private static void enterCuff(SettingsBPCalibrationActivity activity, String systolic, String diastolic) {
        ((EditText) activity.findViewById(R.id.edtSystolic)).setText(systolic);
        ((EditText) activity.findViewById(R.id.edtDiastolic)).setText(diastolic);
    }

    @Test
    public void fourReadingsWithCuffValuesStoreTheCalibrationUsedByLaterReadings() throws Exception {
        ActivityController<DashboardActivity> dashboard = Robolectric.buildActivity(DashboardActivity.class,
                new Intent().putExtra("email", email)).setup();
        // The dashboard starts calibration through an intent; it is paused and stopped as if the
        // user had left it.
        dashboard.get().findViewById(R.id.btnBPCalibration).performClick();
        dashboard.pause().stop();
        // The calibration screen is built from the intent the dashboard actually started, so the
        // test fails if the button starts something else.
        SettingsBPCalibrationActivity activity = Robolectric.buildActivity(SettingsBPCalibrationActivity.class,
                shadowOf(dashboard.get()).getNextStartedActivity()).setup().get();
        assertTrue(screen(activity) instanceof BPCalibrationPreFragment);
        // One simulated second passes before Okay is pressed on the pre screen.
        idleFor(1000);
        activity.findViewById(R.id.btnOkay).performClick();

        // a reading without a usable pulse transit time: the step has to be taken again
        device.params.pttMs = 700;
        TakeReadingFlowTest.takeReading(activity);
        assertTrue(screen(activity) instanceof BPCalibrationAddConstantFragment);
        // A systolic value of 250 must keep Add disabled, while 120/80 enables it, so the cuff
        // fields are range-checked before submission.
        enterCuff(activity, "250", "80");
        assertFalse(activity.findViewById(R.id.btnAdd).isEnabled());
        enterCuff(activity, "120", "80");
        assertTrue(activity.findViewById(R.id.btnAdd).isEnabled());
        activity.findViewById(R.id.btnAdd).performClick();
        idleFor(1000);
        // The rejected reading shows a FullScreenDialog whose message is the PTT error string;
        // Back returns to take the step again.
        Dialog error = ShadowDialog.getLatestDialog();
        assertTrue(error instanceof FullScreenDialog);
        assertEquals(activity.getString(R.string.bp_calibration_ptt_error),
                ((TextView) error.findViewById(R.id.txtMessage)).getText().toString());
        error.findViewById(R.id.btnBack).performClick();

        // 240 ms is accepted, so each of the next four readings counts towards the calibration.
        device.params.pttMs = 240;
        String[][] cuff = {{"118", "76"}, {"122", "78"}, {"126", "80"}, {"130", "82"}};
        for (int step = 0; step < 4; step++) {
            TakeReadingFlowTest.takeReading(activity);
            enterCuff(activity, cuff[step][0], cuff[step][1]);
            activity.findViewById(R.id.btnAdd).performClick();
            // the wait between readings runs down on the timer dialog
            idleFor(step < 3 ? 32000 : 1000);
        }
        // Finishing the readings starts SyncOfflineDataService, presumably to send the new
        // calibration.
        assertEquals(SyncOfflineDataService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());

        assertTrue(screen(activity) instanceof BPCalibrationReadingSuccessfullyDoneFragment);
        activity.findViewById(R.id.btnNext).performClick();
        idleFor(1000);
        assertTrue(screen(activity) instanceof BPCalibrationDoneFragment);
        activity.findViewById(R.id.btnDone).performClick();
        // Done finishes the screen with RESULT_OK for the dashboard.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());

        BPCalibration calibration = DashboardTestSupport.dao().getBPCalibration(email, true);
        // Exactly four entries are stored, so the rejected 700 ms reading was not counted.
        assertEquals(4, calibration.getBloodPressureCalibrationConstant().getCalibrationList().size());
        assertNotNull(calibration.getBloodPressureCalibrationConstant().getCalibrationConstants());

        // a later dashboard reading (sensors switched on as the dashboard's Get does) gets a blood pressure
        DashBoardReadingActivity reading = Robolectric.buildActivity(DashBoardReadingActivity.class,
                new Intent().putExtra("device_type", DeviceType.WELLO.ordinal())).setup().get();
        reading.startStopSensors(true);
        idleFor(3000);
        reading.findViewById(R.id.btnNext).performClick();
        // Waits one rotation of the live reading plus a second, so that final values are computed
        // before SensorData is read.
        idleFor(reading.getResources().getInteger(R.integer.live_reading_rotation_length) + 1000);
        SensorData sensorData = SensorData.getInstance();
        assertTrue(VitalCalculations.isBloodPressureInRange(sensorData.getSystolicBloodPressure(), sensorData.getDiastolicBloodPressure()));
    }
}
