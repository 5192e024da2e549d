/*
 * Robolectric tests of CreateAccountActivity against the backend that SetupTestSupport starts,
 * with an empty database per test. The sign-up test fills the profile screen and the account
 * screen, then checks the dashboard intent and the stored credentials, profile, preferences and
 * saved email. A second test checks the account-screen rules and the server's duplicate-email
 * error. A third checks that weight and height pickers still update the profile after the activity
 * is recreated. Clicks go through a helper that advances the looper, and dialogs are awaited by
 * polling.
 */
package com.evtarix.kito.setup;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.evtarix.kito.R;
import com.evtarix.kito.dashboard.DashboardActivity;
import com.evtarix.kito.middleware.db.UserProfile;
import com.evtarix.kito.utils.Utils;
import com.evtarix.kito.view.FullScreenDialog;
import com.evtarix.kito.view.HeightPickerDialog;
import com.evtarix.kito.view.WeightPickerDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Calendar;

import static com.evtarix.kito.setup.SetupTestSupport.PASSWORD;
import static com.evtarix.kito.setup.SetupTestSupport.dao;
import static com.evtarix.kito.setup.SetupTestSupport.newEmail;
import static com.evtarix.kito.setup.SetupTestSupport.signUpOnServer;
import static com.evtarix.kito.setup.SetupTestSupport.startBackend;
import static com.evtarix.kito.setup.SetupTestSupport.waitForDialog;
import static com.evtarix.kito.setup.SetupTestSupport.waitForStartedActivity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CreateAccountActivityTest {

    /**
     * Kept so the activity can be recreated and destroyed in tearDown.
     */
    private ActivityController<CreateAccountActivity> controller;
    /**
     * Reassigned after recreate, since every helper looks views up on this field.
     */
    private CreateAccountActivity activity;

    @Before
    public void setUp() throws Exception {
        // The backend and fresh database must be ready before the activity is built, because the
        // screen may reach them on creation.
        startBackend();
        controller = Robolectric.buildActivity(CreateAccountActivity.class).setup();
        activity = controller.get();
    }

    private void click(int id) {
        // 600 ms of looper time runs earlier delayed tasks before each click; the idle afterwards
        // runs what the click queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Profile screen: name, the three pickers and gender; Next stays off until all are given. */
    private void fillProfile() throws Exception {
        type(R.id.edtUserName, "Dana");
        click(R.id.fmDate);
        // The date dialog is awaited by polling because it appears only after the looper has run.
        DatePickerDialog date = waitForDialog(DatePickerDialog.class);
        date.updateDate(1985, Calendar.MARCH, 20);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        click(R.id.fmWeight);
        WeightPickerDialog weight = waitForDialog(WeightPickerDialog.class);
        ((NumberPicker) weight.findViewById(R.id.pickerWeightRange)).setValue(80);
        weight.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // With name, birth date and weight given, Next is still off because height and gender are
        // missing.
        assertFalse(activity.findViewById(R.id.btnNext).isEnabled());
        click(R.id.fmHeight);
        HeightPickerDialog height = waitForDialog(HeightPickerDialog.class);
        ((NumberPicker) height.findViewById(R.id.pickerHeightRange)).setValue(180);
        height.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Height is set too, but gender is still missing, so Next stays off.
        assertFalse(activity.findViewById(R.id.btnNext).isEnabled());
        ((RadioGroup) activity.findViewById(R.id.radioGroup)).check(R.id.radioMale);
        assertTrue(activity.findViewById(R.id.btnNext).isEnabled());
        click(R.id.btnNext);
    }

    /** Unregisters the screen from the SDK's events, which outlive the test. */
    @After
    public void tearDown() {
        // Destroying the activity unsubscribes it; otherwise it would react to events posted in
        // later tests.
        controller.pause().stop().destroy();
    }

    @Test
    public void signUpCreatesAccountLogsInStoresUserAndOpensDashboard() throws Exception {
        fillProfile();
        // Back to the profile and Next again keeps the picked weight and height.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // Going back must restore the name field, not just the picker values.
        assertEquals("Dana", ((EditText) activity.findViewById(R.id.edtUserName)).getText().toString());
        click(R.id.btnNext);

        // A unique address per run, so the backend never rejects it as already taken.
        String email = newEmail();
        type(R.id.edtUserEmail, email);
        type(R.id.edtUserPassword, PASSWORD);
        type(R.id.edtRetypePassword, PASSWORD);
        click(R.id.btnDone);

        // Sign-up runs through the backend asynchronously, so the dashboard intent is polled for.
        Intent started = waitForStartedActivity();
        assertEquals(DashboardActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(email, started.getStringExtra("email"));
        assertNotNull(dao().getUserByEmail(email).getAccessToken());
        UserProfile profile = dao().getUserProfileByEmail(email);
        assertEquals("Dana", profile.getName());
        // The radioMale choice is stored as the character M.
        assertEquals('M', profile.getGender());
        assertEquals(176, profile.getWeight());
        assertEquals(180, profile.getHeight());
        assertNotNull(dao().getUserPreference(email));
        // The email is also written to the screen preference, where later launches read it.
        assertEquals(email, Utils.readScreenPrefernce(activity.getString(R.string.preference_user_email_token)));
    }

    @Test
    public void accountRules() throws Exception {
        fillProfile();
        // An address without valid form keeps Done off even though both passwords match.
        type(R.id.edtUserEmail, "not-an-email");
        type(R.id.edtUserPassword, PASSWORD);
        type(R.id.edtRetypePassword, PASSWORD);
        assertFalse(activity.findViewById(R.id.btnDone).isEnabled());

        String taken = newEmail();
        // The account exists only on the server, so only the server can reject the address.
        signUpOnServer(taken, "Eve");
        type(R.id.edtUserEmail, taken);
        // A retyped password that differs keeps Done off.
        type(R.id.edtRetypePassword, PASSWORD + "x");
        assertFalse(activity.findViewById(R.id.btnDone).isEnabled());

        type(R.id.edtRetypePassword, PASSWORD);
        click(R.id.btnDone);
        FullScreenDialog dialog = waitForDialog(FullScreenDialog.class);
        // The server's message is shown as the server sent it.
        assertEquals("A user with this e-mail already exists.", ((TextView) dialog.findViewById(R.id.txtMessage)).getText().toString());
        // The password field is cleared after the rejection.
        assertEquals("", ((EditText) activity.findViewById(R.id.edtUserPassword)).getText().toString());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** Opens the picker from its field, rotates the screen, then picks the value on the restored dialog. */
    private <T extends AlertDialog> void pickAfterRotation(int field, Class<T> type, int picker, int value) throws Exception {
        click(field);
        waitForDialog(type);
        controller.recreate();
        // recreate gives a new activity instance, so the field is replaced before the dialog's
        // result is checked.
        activity = controller.get();
        T dialog = waitForDialog(type);
        ((NumberPicker) dialog.findViewById(picker)).setValue(value);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pickersKeepReportingToTheProfileAfterARotation() throws Exception {
        pickAfterRotation(R.id.fmWeight, WeightPickerDialog.class, R.id.pickerWeightRange, 80);
        assertEquals("80", ((TextView) activity.findViewById(R.id.txtWeight)).getText().toString());

        pickAfterRotation(R.id.fmHeight, HeightPickerDialog.class, R.id.pickerHeightRange, 180);
        // Only the prefix is checked, because the height text can carry more than the number.
        assertTrue(((TextView) activity.findViewById(R.id.txtHeight)).getText().toString().startsWith("180"));
    }
}
