/*
 * Robolectric tests of LoginActivity against the backend from SetupTestSupport. The first test
 * signs in an account created only on the server, with mobile data switched off. It checks the
 * success tick's delay, the dashboard intent, the stored token and profile, the creation time
 * against the server's, the users list and push registration. Other tests check the wrong-password
 * message and both outcomes of the forgot-password dialog. Each test uses a fresh database and
 * destroys its activity at the end.
 */
package com.evtarix.kito.setup.login;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtarix.azync.sdk.WelloRequestManager;
import com.evtarix.kito.R;
import com.evtarix.kito.dashboard.DashboardActivity;
import com.evtarix.kito.dashboard.DashboardTestSupport;
import com.evtarix.kito.helpers.BackgroundJobsTest;
import com.evtarix.kito.middleware.constants.AzDateFormat;
import com.evtarix.kito.middleware.db.DBObjectHolder;
import com.evtarix.kito.middleware.db.Users;
import com.evtarix.kito.middleware.utils.AzDBUtils;
import com.evtarix.kito.view.FullScreenDialog;
import com.evtarix.kito.view.ResponseConfirmationDialog;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;

import static com.evtarix.kito.setup.SetupTestSupport.PASSWORD;
import static com.evtarix.kito.setup.SetupTestSupport.dao;
import static com.evtarix.kito.setup.SetupTestSupport.newEmail;
import static com.evtarix.kito.setup.SetupTestSupport.signUpOnServer;
import static com.evtarix.kito.setup.SetupTestSupport.startBackend;
import static com.evtarix.kito.setup.SetupTestSupport.waitFor;
import static com.evtarix.kito.setup.SetupTestSupport.waitForDialog;
import static com.evtarix.kito.setup.SetupTestSupport.waitForStartedActivity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private ActivityController<LoginActivity> controller;
    private LoginActivity activity;

    @Before
    public void setUp() throws Exception {
        // The backend and an empty database come before the activity, so the screen starts with no
        // stored user.
        startBackend();
        controller = Robolectric.buildActivity(LoginActivity.class).setup();
        activity = controller.get();
    }

    private void login(String email, String password) {
        ((EditText) activity.findViewById(R.id.edtUserEmail)).setText(email);
        ((EditText) activity.findViewById(R.id.edtUserPassword)).setText(password);
        // Fills both fields and presses Login; the answer arrives asynchronously, so callers poll
        // for it.
        activity.findViewById(R.id.btnLogin).performClick();
    }

    /** Unregisters the screen from the SDK's events, which outlive the test. */
    @After
    public void tearDown() {
        // Destroying the activity removes its subscription to the bus, which is shared across
        // tests.
        controller.pause().stop().destroy();
    }

    @Test
    public void loginWithAccountMadeOnServerStoresUserAndOpensDashboard() throws Exception {
        String email = newEmail();
        signUpOnServer(email, "Ann");
        // A subscriber that records successful push registrations by email; it is removed at the
        // end because the bus outlives the test.
        BackgroundJobsTest.Registrations registrations = new BackgroundJobsTest.Registrations();
        WelloRequestManager.getInstance().registerSubscriber(registrations);
        // A Wi-Fi-only tablet: no mobile network at all.
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Removing the mobile network and leaving Wi-Fi connected checks that login does not
        // require mobile data.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        login(email, PASSWORD);
        // The tick stays on screen for 700 ms without freezing it, then the dashboard opens; waitFor
        // may see the tick up to one 50 ms step late.
        ImageView tick = ShadowDialog.getLatestDialog().findViewById(R.id.ivTick);
        // The tick's alpha reaching 1 marks when the tick is fully shown.
        waitFor(() -> tick.getAlpha() == 1f);
        // Under Robolectric, SystemClock follows the looper's simulated clock, so this measures
        // simulated time, not wall time.
        long tickShown = SystemClock.uptimeMillis();

        Intent started = waitForStartedActivity();
        // The bound is 600 ms, below the 650 ms that one late 50 ms step would still allow.
        assertTrue(SystemClock.uptimeMillis() - tickShown >= 600);
        assertEquals(DashboardActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(email, started.getStringExtra("email"));
        assertNotNull(dao().getUserByEmail(email).getAccessToken());
        assertEquals(email, DBObjectHolder.getInstance().getAzyncAuthentication().getEmail());
        assertEquals("Ann", dao().getUserProfileByEmail(email).getName());
        // The account's creation is the server's, not the log in's.
        HttpURLConnection profile = (HttpURLConnection) new URL(DashboardTestSupport.backend().url() + "/api/wello/v1/user/profile/").openConnection();
        profile.setRequestProperty("Authorization", "Bearer " + dao().getUserByEmail(email).getAccessToken());
        // The server's create_ts is read from results.user in the profile answer, using the stored
        // access token as bearer.
        String createTs = new JsonParser().parse(new InputStreamReader(profile.getInputStream(), "UTF-8")).getAsJsonObject()
                .getAsJsonObject("results").getAsJsonObject("user").get("create_ts").getAsString();
        // Both sides are parsed with the UTC date-time format, so the stored creation time must
        // equal the server's exactly.
        assertEquals(AzDBUtils.getDate(AzDateFormat.DATE_TIME_FORMAT_UTC, createTs), dao().getUserProfileByEmail(email).getCreateTs());
        boolean listed = false;
        for (Users user : DBObjectHolder.getInstance().getUsersList()) {
            // The loop scans every user, so a match anywhere in the list counts.
            listed |= user.getEmail().equals(email);
        }
        assertTrue(listed);
        // The device is registered for the user's pushes.
        waitFor(() -> registrations.ok.contains(email));
        WelloRequestManager.getInstance().unregisterSubscriber(registrations);
    }

    @Test
    public void wrongPasswordShowsServerMessageAndStays() throws Exception {
        String email = newEmail();
        signUpOnServer(email, "Ben");
        login(email, "wrong-password");

        FullScreenDialog dialog = waitForDialog(FullScreenDialog.class);
        // The server's wording is shown unchanged.
        assertEquals("Invalid e-mail or password.", ((TextView) dialog.findViewById(R.id.txtMessage)).getText().toString());
        // The password is cleared while the email stays, and the screen does not finish.
        assertEquals("", ((EditText) activity.findViewById(R.id.edtUserPassword)).getText().toString());
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void forgotPasswordConfirmsKnownEmailAndRejectsUnknown() throws Exception {
        String email = newEmail();
        signUpOnServer(email, "Cy");
        // A known address gets the app's own confirmation string; an unknown one gets the server's
        // message.
        assertEquals(activity.getString(R.string.forgot_poassword_confirmation_message), forgotPassword(email));
        assertEquals("No account is registered with this e-mail.", forgotPassword(newEmail()));
    }

    private String forgotPassword(String email) throws Exception {
        // A second of looper time passes before the link is pressed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        activity.findViewById(R.id.txtForgotPassword).performClick();
        ForgotPasswordDialog dialog = waitForDialog(ForgotPasswordDialog.class);
        ((EditText) dialog.findViewById(R.id.edtUserName)).setText(email);
        dialog.findViewById(R.id.btnOk).performClick();
        ResponseConfirmationDialog answer = waitForDialog(ResponseConfirmationDialog.class);
        // The dialog is dismissed before its text is read; its views stay readable after
        // dismissal.
        answer.dismiss();
        return ((TextView) answer.findViewById(R.id.txtMessage)).getText().toString();
    }
}
