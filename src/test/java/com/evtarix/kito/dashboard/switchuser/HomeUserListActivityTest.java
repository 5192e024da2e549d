/*
 * Exercises the screen that lists the stored users and lets one sign in with a password. Each test
 * stores two users whose name is their own e-mail, so a row's button text is the e-mail and rowOf
 * finds rows by it. A right password opens the dashboard with that user in DBObjectHolder; a wrong
 * one shows an error dialog and starts nothing. The last row adds a new user, and a broadcast with
 * the switch-user preference set brings this screen back. tearDown takes the activity through its
 * end states so its SDK event registration does not reach later tests.
 */
package com.evtarix.kito.dashboard.switchuser;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.evtarix.kito.R;
import com.evtarix.kito.dashboard.DashboardActivity;
import com.evtarix.kito.data.BlurBuilder;
import com.evtarix.kito.middleware.db.DBObjectHolder;
import com.evtarix.kito.setup.login.LoginActivity;
import com.evtarix.kito.setup.login.SigninDialog;
import com.evtarix.kito.utils.Constant;
import com.evtarix.kito.utils.Utils;
import com.evtarix.kito.view.FullScreenDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static com.evtarix.kito.setup.SetupTestSupport.PASSWORD;
import static com.evtarix.kito.setup.SetupTestSupport.newEmail;
import static com.evtarix.kito.setup.SetupTestSupport.startBackend;
import static com.evtarix.kito.setup.SetupTestSupport.storedUser;
import static com.evtarix.kito.setup.SetupTestSupport.waitForDialog;
import static com.evtarix.kito.setup.SetupTestSupport.waitForStartedActivity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeUserListActivityTest {

    /**
     * Fresh e-mails per test, so users from earlier tests cannot match a row by name.
     */
    private String first, second;
    private ActivityController<HomeUserListActivity> controller;
    private HomeUserListActivity activity;

    @Before
    public void setUp() throws Exception {
        first = newEmail();
        second = newEmail();
        // Started before the users are stored, so storing and signing in both reach the running
        // backend.
        startBackend();
        // Both arguments are the e-mail, which rowOf then matches against the row text.
        storedUser(first, first);
        storedUser(second, second);
        // setup takes the activity through create, start and resume, so the user list is already
        // built.
        controller = Robolectric.buildActivity(HomeUserListActivity.class).setup();
        activity = controller.get();
    }

    /** The user rows, then the "add new user" row. */
    private Button row(int index) {
        // Each llUserList child is a group whose first child is the clickable button.
        return (Button) ((ViewGroup) ((ViewGroup) activity.findViewById(R.id.llUserList)).getChildAt(index)).getChildAt(0);
    }

    /**
     * Linear search through the rows; the first row whose text equals the name is returned.
     */
    private Button rowOf(String name) {
        ViewGroup list = (ViewGroup) activity.findViewById(R.id.llUserList);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (row(i).getText().toString().equals(name)) {
                return row(i);
            }
        }
        // Fails the test with the missing name rather than returning null.
        throw new AssertionError(name + " not listed");
    }

    private void signIn(String name, String password) throws Exception {
        // Advances the main looper's clock by one second and runs what falls due, so delayed work
        // the screen posted has run before the row is clicked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        rowOf(name).performClick();
        // The password dialog appears only after the row click is handled, so it is awaited rather
        // than read at once.
        SigninDialog dialog = waitForDialog(SigninDialog.class);
        ((EditText) dialog.findViewById(R.id.edtUserPassword)).setText(password);
        dialog.findViewById(R.id.btnOk).performClick();
    }

    /** Unregisters the screen from the SDK's events, which outlive the test. */
    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    @Test
    public void pickedUserWithRightPasswordOpensDashboard() throws Exception {
        signIn(second, PASSWORD);
        // Sign-in needs a server answer, so the dashboard start is awaited.
        Intent started = waitForStartedActivity();
        assertEquals(DashboardActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(second, started.getStringExtra("email"));
        // The holder must now hold the picked user, not the other stored one.
        assertEquals(second, DBObjectHolder.getInstance().getUserCredentials().getEmail());
        assertEquals(second, DBObjectHolder.getInstance().getUserProfile().getName());
    }

    @Test
    public void wrongPasswordShowsError() throws Exception {
        // The first user with a password that does not match; the backend refuses the login.
        signIn(first, "wrong-password");
        FullScreenDialog dialog = waitForDialog(FullScreenDialog.class);
        assertEquals("Invalid e-mail or password.", ((TextView) dialog.findViewById(R.id.txtMessage)).getText().toString());
        // Read from the application shadow so that no activity started by any component is missed.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void addNewUserOpensAddNewUserActivityAndFromItLogin() throws Exception {
        ViewGroup list = (ViewGroup) activity.findViewById(R.id.llUserList);
        // The last row is the add-new-user entry, after all user rows.
        row(list.getChildCount() - 1).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(AddNewUserActivity.class.getName(), started.getComponent().getClassName());
        // The list screen prepares a blurred bitmap for the next screen before starting it.
        assertNotNull(BlurBuilder.getInstance().getBlurredBitmap());

        AddNewUserActivity addNewUser = Robolectric.buildActivity(AddNewUserActivity.class, started).setup().get();
        // From the add-new-user screen, the login button must lead to LoginActivity.
        addNewUser.findViewById(R.id.btnLogin).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(addNewUser).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void returningToTheAppWithTwoUsersShowsTheUserList() throws Exception {
        // Both users stored in setUp must be in the holder's users list; earlier tests may have
        // added more.
        assertTrue(DBObjectHolder.getInstance().getUsersList().size() >= 2);
        // Drops starts recorded earlier, so the next recorded start is the one the broadcast
        // causes.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // The preference is set to true so that the broadcast below is acted on.
        Utils.loadScreenPrefernce(Constant.KEY_INTENT_SHOW_SWITCH_USER_SCREEN, "true");
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.evtarix.kito.SHOW_SWITCH_USER_SCREEN"));
        // The receiver's work runs on the main looper, so it is idled before the start is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(HomeUserListActivity.class.getName(), started.getComponent().getClassName());
    }
}
