/*
 * Tests DashboardActivity under Robolectric against the local database and the backend set up
 * through DashboardTestSupport. launch opens the dashboard for a user given in the "email" extra.
 * card and clickChild address one child of the ExpandableListView by reading group, with the
 * newest reading at 0, and by the vital enum's ordinal. The tests store or take readings, run the
 * sync service by hand, follow the not-calculated link and deactivate the account, then check the
 * list, the database and the server's login answer.
 */
package com.evtarix.kito.dashboard;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.evtarix.kito.HomeActivity;
import com.evtarix.kito.R;
import com.evtarix.kito.data.SensorData;
import com.evtarix.kito.helpers.services.SyncOfflineDataService;
import com.evtarix.kito.middleware.exceptions.DBOperationException;
import com.evtarix.kito.setting.SettingsDeactiveAccountMissYouDialog;
import com.evtarix.kito.utils.Constant;
import com.evtarix.kito.view.FullScreenDialog;
import com.evtarix.sense.AzoiDevice;
import com.evtarix.sense.VitalCalculations;
import com.evtarix.sense.constants.DeviceType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DashboardActivityTest {

    /**
     * The dashboard picks its user from the "email" extra.
     */
    private DashboardActivity launch(String email) {
        return Robolectric.buildActivity(DashboardActivity.class,
                new Intent().putExtra("email", email)).setup().get();
    }

    /**
     * The child index is vital.ordinal(), so the adapter's children have to follow the declaration
     * order of DASHBOARD_DATA_CARD_RESULT_PREFERENCE.
     */
    private static VitalCard card(DashboardActivity activity, int group, Constant.DASHBOARD_DATA_CARD_RESULT_PREFERENCE vital) {
        ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.vitalExpandableList);
        return (VitalCard) list.getExpandableListAdapter().getChild(group, vital.ordinal());
    }

    /**
     * Turns the group and child into a flat list position, builds that row's view from the adapter
     * and passes it to performItemClick, so the list's click handling runs as it would for a tap.
     */
    private static void clickChild(DashboardActivity activity, int group, Constant.DASHBOARD_DATA_CARD_RESULT_PREFERENCE vital) {
        ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.vitalExpandableList);
        int position = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, vital.ordinal()));
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
    }

    @Test
    public void dashboardListsTheStoredReadingsNewestFirst() throws Exception {
        String email = DashboardTestSupport.signedInUser();
        // The reading with heart rate 72 is listed first, in group 0, and the one with 64 in group
        // 1. A null SpO2 is shown as "-1".
        DashboardTestSupport.storeReading(email, 5, 64, 96, false);
        DashboardTestSupport.storeReading(email, 1, 72, null, false);

        DashboardActivity activity = launch(email);

        ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.vitalExpandableList);
        assertEquals(2, list.getExpandableListAdapter().getGroupCount());
        assertEquals("72", card(activity, 0, Constant.DASHBOARD_DATA_CARD_RESULT_PREFERENCE.HEART_RATE).getDisplayValue());
        assertEquals("-1", card(activity, 0, Constant.DASHBOARD_DATA_CARD_RESULT_PREFERENCE.BLOOD_OXY).getDisplayValue());
        assertEquals("96", card(activity, 1, Constant.DASHBOARD_DATA_CARD_RESULT_PREFERENCE.BLOOD_OXY).getDisplayValue());
    }

    @Test
    public void readingFromTheDashboardIsStoredSyncedAndShownAsACard() throws Exception {
        String email = DashboardTestSupport.signedInUser();
        DashboardActivity dashboard = launch(email);
        // Starts the reading screen for a result, with the device type passed as its enum ordinal
        // under "device_type".
        dashboard.launchReadingActivity(DeviceType.KITO_PLUS);
        Intent readingIntent = shadowOf(dashboard).getNextStartedActivityForResult().intent;
        assertEquals(DeviceType.KITO_PLUS.ordinal(), readingIntent.getIntExtra("device_type", -1));

        // The reading the take-reading screen leaves behind.
        SensorData sensorData = SensorData.getInstance();
        sensorData.reset();
        sensorData.setmHR_pulseRate(75);
        sensorData.setmPO_spo2(98);
        sensorData.setmRespiration(16);
        // The private static factory is called through reflection so that a VitalCalculations
        // instance exists before DashBoardReadingActivity is built.
        Method createInstance = VitalCalculations.class.getDeclaredMethod("createInstance", AzoiDevice.class);
        createInstance.setAccessible(true);
        // The (Object) cast passes one null argument; an uncast null would be taken as the whole
        // varargs array.
        createInstance.invoke(null, (Object) null);
        DashBoardReadingActivity reading = Robolectric.buildActivity(DashBoardReadingActivity.class, readingIntent).setup().get();
        // Goes straight to the result fragment with an empty bundle, skipping the live reading,
        // and the idle runs the fragment transaction.
        reading.beginTransaction(Constant.ID.ID_VISITOR_RESULT, new android.os.Bundle());
        shadowOf(Looper.getMainLooper()).idle();
        reading.findViewById(R.id.btnDone).performClick();

        assertTrue(reading.isFinishing());
        // Done starts SyncOfflineDataService with the local record's ID; Robolectric does not run
        // services by itself, so the test builds one and calls startCommand.
        Intent syncIntent = shadowOf(reading).getNextStartedService();
        assertEquals(SyncOfflineDataService.class.getName(), syncIntent.getComponent().getClassName());
        final int syncDbId = syncIntent.getIntExtra(Constant.KEY_INTENT_SYNCDBID, -1);
        Robolectric.buildService(SyncOfflineDataService.class, syncIntent).create().startCommand(0, 1);
        // Polls until the backend has given the local record a sync ID.
        DashboardTestSupport.waitFor(() -> DashboardTestSupport.dao().ifSyncRecordExistsById(syncDbId).getSyncID() != null);

        // Hands the reading screen's result back to the dashboard as if the reading screen had
        // closed; the new card then shows 75 and points at the same local record.
        shadowOf(dashboard).receiveResult(readingIntent, Activity.RESULT_OK, shadowOf(reading).getResultIntent());
        VitalCard heartRate = card(dashboard, 0, Constant.DASHBOARD_DATA_CARD_RESULT_PREFERENCE.HEART_RATE);
        assertEquals("75", heartRate.getDisplayValue());
        assertEquals(syncDbId, heartRate.getSyncDBId());
    }

    @Test
    public void aVitalNotCalculatedOpensTheReasonScreen() throws Exception {
        String email = DashboardTestSupport.signedInUser();
        // A null SpO2 makes BLOOD_OXY the not-calculated vital on the only card.
        DashboardTestSupport.storeReading(email, 1, 70, null, false);
        DashboardActivity activity = launch(email);

        clickChild(activity, 0, Constant.DASHBOARD_DATA_CARD_RESULT_PREFERENCE.BLOOD_OXY);

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(VitalNotCalculatedReasonActivity.class.getName(), intent.getComponent().getClassName());
        VitalNotCalculatedReasonActivity reason = Robolectric.buildActivity(VitalNotCalculatedReasonActivity.class, intent).setup().get();
        assertEquals(reason.getString(R.string.blood_oxygen_instruction),
                ((TextView) reason.findViewById(R.id.txtInstruction1)).getText().toString());
    }

    /**
     * Returns without waiting for the server's answer; each caller waits for the dialog that the
     * answer brings up.
     */
    private DashboardActivity deactivate(String email, String password) throws Exception {
        DashboardActivity activity = launch(email);
        activity.findViewById(R.id.txtDeactiveAccount).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edtUserPassword)).setText(password);
        ((Button) dialog.findViewById(R.id.btnOk)).performClick();
        return activity;
    }

    @Test
    public void deactivateWithTheRightPasswordRemovesTheAccountAndGoesHome() throws Exception {
        String email = DashboardTestSupport.signedInUser();
        DashboardActivity activity = deactivate(email, DashboardTestSupport.PASSWORD);
        // The farewell dialog appears only after the backend answers, so the test polls instead of
        // idling.
        DashboardTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof SettingsDeactiveAccountMissYouDialog);

        // Idling the dialog_display_min_time resource lets the dialog's minimum display time pass,
        // after which HomeActivity is started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(activity.getResources().getInteger(R.integer.dialog_display_min_time)));

        assertEquals(HomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The DAO throws DBOperationException when the user is gone, so reaching fail means the
        // local user was kept.
        try {
            DashboardTestSupport.dao().getUserByEmail(email);
            fail("the user is still stored");
        } catch (DBOperationException expected) {
        }
        // The server now refuses the old credentials with 400.
        assertEquals(400, DashboardTestSupport.loginStatus(email, DashboardTestSupport.PASSWORD));
    }

    @Test
    public void deactivateWithAWrongPasswordShowsTheError() throws Exception {
        String email = DashboardTestSupport.signedInUser();
        final DashboardActivity activity = deactivate(email, "wrong-password");
        DashboardTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof FullScreenDialog);

        assertEquals(activity.getString(R.string.password_is_incorrect),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtMessage)).getText().toString());
        assertNotNull(DashboardTestSupport.dao().getUserByEmail(email));
        // With a wrong password the local user is kept and the server still answers the same login
        // with 200.
        assertEquals(200, DashboardTestSupport.loginStatus(email, DashboardTestSupport.PASSWORD));
    }
}
