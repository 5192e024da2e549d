package com.evtarix.kito.setup;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.evtarix.kito.dashboard.DashboardTestSupport;
import com.evtarix.kito.middleware.DataLayerTestSupport;
import com.evtarix.kito.middleware.DatabaseHelper;
import com.evtarix.kito.middleware.db.AzyncDAO;
import com.evtarix.kito.middleware.db.UserCredentials;
import com.evtarix.kito.middleware.db.UserPreferences;
import com.evtarix.kito.middleware.db.UserProfile;
import com.google.gson.JsonObject;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Date;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The replacement backend on 127.0.0.1 for the sign-in screens, and waiting for its answers.
 */
public final class SetupTestSupport {
    public static final String PASSWORD = "secret12";
    private static final AtomicInteger COUNT = new AtomicInteger();

    /** Starts the backend once (the dashboard tests' own) and gives each test an empty database. */
    public static void startBackend() throws Exception {
        DashboardTestSupport.backend();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.INTERNET);
        DataLayerTestSupport.freshDatabase();
    }

    public static String newEmail() {
        return "setup" + COUNT.incrementAndGet() + "_" + System.nanoTime() + "@example.com";
    }

    /** An account made on the backend (not stored on the phone). */
    public static void signUpOnServer(String email, String name) throws Exception {
        JsonObject body = new JsonObject();
        body.addProperty("email", email);
        body.addProperty("password", PASSWORD);
        body.addProperty("name", name);
        body.addProperty("gender", "F");
        body.addProperty("birthday", "1980-05-12");
        body.addProperty("height", 165);
        body.addProperty("weight", 130);
        assertEquals(201, DashboardTestSupport.open("POST", "/api/wello/v1/user/", null, body.toString(), "application/json")
                .getResponseCode());
    }

    /** An account on the backend that is also stored on the phone, as a sign-up leaves it. */
    public static void storedUser(String email, String name) throws Exception {
        signUpOnServer(email, name);
        AzyncDAO dao = dao();
        UserCredentials credentials = new UserCredentials();
        credentials.setEmail(email);
        credentials.setUserId(email);
        credentials.setPassword(PASSWORD);
        dao.createOrUpdateUserCredential(credentials);
        UserProfile profile = new UserProfile();
        profile.setName(name);
        profile.setBirthday(new Date(0));
        profile.setGender('F');
        profile.setCreateTs(new Date());
        profile.setDisplayHeightUnit("cm");
        profile.setDisplayWeightUnit("lb");
        dao.createOrUpdateUserProfile(email, profile);
        dao.createOrUpdateUserPreference(email, new UserPreferences());
    }

    public static AzyncDAO dao() {
        return new AzyncDAO(DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()));
    }

    /** Runs the main looper with its clock (dialog animations) until the condition holds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(5);
        }
    }

    /** Waits for the dialog of that class to show and returns it. */
    public static <T extends Dialog> T waitForDialog(final Class<T> type) throws Exception {
        waitFor(() -> type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing());
        return type.cast(ShadowDialog.getLatestDialog());
    }

    /** Waits for an activity to be started and returns its intent. */
    public static Intent waitForStartedActivity() throws Exception {
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
