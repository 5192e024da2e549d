/*
 * Builds the shared starting point for the dashboard tests: an in-process AzyncBackend, and a
 * freshly signed-up user stored in the local database and loaded into DBObjectHolder. Each caller
 * runs signedInUser first, and storeReading then uses that user's access token from DBObjectHolder
 * to post synced readings. Every request goes through open, which builds its URL from backend(),
 * so the one shared backend instance serves every test in the JVM. call fails the running test on
 * any non-2xx answer and returns only the results object of the JSON reply. waitFor drives the
 * Robolectric main looper while answers arrive on other threads.
 */
package com.evtarix.kito.dashboard;

import android.os.Looper;

import com.evtarix.azync.models.AzyncAuthentication;
import com.evtarix.kito.middleware.DatabaseHelper;
import com.evtarix.kito.middleware.db.AzyncDAO;
import com.evtarix.kito.middleware.db.DBObjectHolder;
import com.evtarix.kito.middleware.db.SyncModel;
import com.evtarix.kito.middleware.db.UserCredentials;
import com.evtarix.kito.middleware.db.UserPreferences;
import com.evtarix.kito.middleware.db.UserProfile;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Scanner;
import java.util.TimeZone;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import backend.AzyncBackend;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared set-up for the dashboard tests: a replacement backend on 127.0.0.1, and a user signed up
 * there, logged in and stored locally as the login screen leaves it.
 */
public final class DashboardTestSupport {
    /**
     * The one password used for every signed-up user; it holds only letters and digits, so it goes
     * into the form bodies without URL encoding.
     */
    public static final String PASSWORD = "secret12";
    /**
     * Counter that keeps generated e-mails distinct within the JVM, alongside the nanosecond
     * clock.
     */
    private static final AtomicInteger COUNT = new AtomicInteger();
    /**
     * Created on the first call to backend() and then reused by every later call and every test
     * class.
     */
    private static AzyncBackend backend = null;

    /**
     * Synchronized so that two threads calling this at the same time cannot start two backends.
     */
    public static synchronized AzyncBackend backend() throws Exception {
        if (backend == null) {
            backend = AzyncBackend.start(0);
        }
        // Set on every call, not only at start-up, so a test that pointed azync.baseUrl elsewhere
        // gets it back just by calling backend() again.
        System.setProperty("azync.baseUrl", backend.url());
        return backend;
    }

    /** Signs a new user up and in on the backend and stores it as the signed-in user; returns the e-mail. */
    public static String signedInUser() throws Exception {
        // Started first so the sign-up and login below, and the app code the tests drive later,
        // all reach this backend.
        backend();
        // For example the third call gives user3_ followed by the current nanosecond clock
        // reading, so addresses stay distinct even across JVMs that share the backend's data.
        String email = "user" + COUNT.incrementAndGet() + "_" + System.nanoTime() + "@example.com";
        JsonObject signUp = new JsonObject();
        signUp.addProperty("email", email);
        signUp.addProperty("password", PASSWORD);
        signUp.addProperty("name", "Tester");
        // The sign-up answer is not used; call still fails the test if the backend refuses it.
        call("POST", "/api/wello/v1/user/", null, signUp.toString(), "application/json");
        // Password-grant login as a form body; the returned results object carries the user id and
        // the token fields read below.
        JsonObject tokens = call("POST", "/accounts/login/", null, "grant_type=password&client_id=kito&username="
                + URLEncoder.encode(email, "UTF-8") + "&password=" + PASSWORD, "application/x-www-form-urlencoded");

        // The credentials row is filled from the login answer, the same fields the app later reads
        // to make authenticated calls.
        AzyncDAO dao = dao();
        UserCredentials credentials = new UserCredentials();
        credentials.setEmail(email);
        credentials.setPassword(PASSWORD);
        credentials.setUserId(tokens.get("user_id").getAsString());
        credentials.setAccessToken(tokens.get("access_token").getAsString());
        credentials.setRefreshToken(tokens.get("refresh_token").getAsString());
        credentials.setExpiresIn(tokens.get("expires_in").getAsInt());
        dao.createOrUpdateUserCredential(credentials);
        UserProfile profile = new UserProfile();
        profile.setName("Tester");
        profile.setGender('M');
        profile.setBirthday(new Date(0));
        profile.setHeight(170);
        profile.setWeight(150);
        profile.setDisplayHeightUnit("cm");
        profile.setDisplayWeightUnit("lb");
        profile.setCreateTs(new Date());
        // Profile and empty preferences are stored under the same e-mail, so screens that look up
        // either by e-mail find a row.
        dao.createOrUpdateUserProfile(email, profile);
        dao.createOrUpdateUserPreference(email, new UserPreferences());

        // reset clears whatever user an earlier test left in this singleton before the new user is
        // put in.
        DBObjectHolder holder = DBObjectHolder.getInstance();
        holder.reset();
        // Taken back from the database rather than the local object, so the holder's credentials
        // carry the row's database id as well.
        holder.setUserCredentials(dao.getUserByEmail(email));
        holder.setUserProfile(profile);
        // Built from the same token values just stored; storeReading and the tests read the access
        // token from here.
        holder.setAzyncAuthentication(new AzyncAuthentication(credentials.getUserId(), email,
                credentials.getAccessToken(), credentials.getExpiresIn(), credentials.getRefreshToken()));
        return email;
    }

    public static AzyncDAO dao() {
        return new AzyncDAO(DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()));
    }

    /**
     * Stores a reading taken hoursAgo (at most 48); with synced it is first posted to the backend and keeps its sync id.
     * Early in a month "now" moves to the month's third day, as the dashboard lists only this month's readings.
     */
    public static SyncModel storeReading(String email, int hoursAgo, Integer heartRate, Integer spo2, boolean synced) throws Exception {
        SyncModel model = new SyncModel();
        // now holds the current wall-clock time; only its day of month may change below.
        Calendar now = Calendar.getInstance();
        // Days 1 and 2 become 3 and later days stay. On the 1st at 10:00 now becomes the 3rd at
        // 10:00, so even hoursAgo 48 gives the 1st at 10:00, still inside this month.
        now.set(Calendar.DAY_OF_MONTH, Math.max(3, now.get(Calendar.DAY_OF_MONTH)));
        // hoursAgo is an int multiplied by a long, so the product is computed as a long; hoursAgo
        // 3 moves the time back 10,800,000 ms.
        model.setDateTime(new Date(now.getTimeInMillis() - hoursAgo * 3600000L));
        model.setHeartRate(heartRate);
        model.setSpo2(spo2);
        model.setOffline(!synced);
        // A synced reading is marked not offline and must carry the sync id the backend answers
        // with.
        if (synced) {
            // The timestamp is written in UTC with a literal Z and no milliseconds, so the posted
            // time is the reading's time cut to whole seconds.
            SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
            iso.setTimeZone(TimeZone.getTimeZone("UTC"));
            JsonObject reading = new JsonObject();
            reading.addProperty("timestamp", iso.format(model.getDateTime()));
            model.setSyncID(call("POST", "/api/wello/v1/readings/sync/", DBObjectHolder.getInstance().getAzyncAuthentication()
                    .getAccessToken(), reading.toString(), "application/json").get("sync_id").getAsString());
        }
        // Stored locally in both cases; for an unsynced reading only the offline flag set above
        // tells them apart.
        dao().createSync(email, model);
        return model;
    }

    /** HTTP status of a login with these credentials on the backend. */
    public static int loginStatus(String email, String password) throws Exception {
        // Only the status is read, so a refused login does not fail the test as call would.
        HttpURLConnection connection = open("POST", "/accounts/login/", null, "grant_type=password&client_id=kito&username="
                + URLEncoder.encode(email, "UTF-8") + "&password=" + password, "application/x-www-form-urlencoded");
        return connection.getResponseCode();
    }

    public static JsonObject call(String method, String path, String token, String body, String type) throws Exception {
        HttpURLConnection connection = open(method, path, token, body, type);
        // A 2xx answer is read from the input stream and anything else from the error stream,
        // which holds the failure body.
        InputStream in = connection.getResponseCode() < 300 ? connection.getInputStream() : connection.getErrorStream();
        // The \A delimiter makes the whole stream one token, so next() returns the entire body as
        // a single string.
        String text = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        // The body was read first so that the failure message can quote what the backend answered.
        if (connection.getResponseCode() >= 300) {
            fail(path + " answered " + connection.getResponseCode() + ": " + text);
        }
        // Replies are expected to be a JSON object wrapping the payload in results; that inner
        // object is all callers see.
        return new JsonParser().parse(text).getAsJsonObject().getAsJsonObject("results");
    }

    public static HttpURLConnection open(String method, String path, String token, String body, String type) throws Exception {
        // backend() is called here as well, so even a direct open starts the backend and restores
        // azync.baseUrl.
        HttpURLConnection connection = (HttpURLConnection) new URL(backend().url() + path).openConnection();
        connection.setRequestMethod(method);
        connection.setRequestProperty("Content-Type", type);
        if (token != null) {
            connection.setRequestProperty("Authorization", "Bearer " + token);
        }
        // A body is always written, so callers must pass a non-null body, even an empty one.
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes("UTF-8"));
        }
        return connection;
    }

    /** Runs the main looper until the condition holds (server answers arrive on other threads). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Ten seconds of wall-clock time from now; the condition is checked once more after the
        // deadline passes before the test fails.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            // Runs every task queued on the main looper, where the app posts its reactions to
            // server answers.
            shadowOf(Looper.getMainLooper()).idle();
            // Gives the threads handling requests time to progress before the next check.
            Thread.sleep(20);
        }
    }
}
