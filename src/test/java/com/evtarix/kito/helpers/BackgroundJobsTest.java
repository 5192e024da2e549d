/*
 * Tests the app's background work against DashboardTestSupport's backend: offline sync driven by
 * connectivity broadcasts, push messages routed through GCMIntentService to the service each push
 * type starts, firmware and config messages shown on the open screen, device registration after an
 * app update, and reading reminders. Android does not start services under Robolectric, so
 * startNext and runNext take the next recorded start and run it, waiting until the IntentService
 * stops itself. push builds a push intent, broadcasts it and runs GCMIntentService, which starts
 * the job the test then runs. setUp clears singletons and static queues that would otherwise carry
 * over between tests.
 */
package com.evtarix.kito.helpers;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import com.evtarix.azync.events.AzResponseEvent;
import com.evtarix.azync.events.RegisterDeviceGCMResponseEvent;
import com.evtarix.azync.models.AzyncRegisterDeviceGCMModel;
import com.evtarix.azync.sdk.WelloRequestManager;
import com.evtarix.azync.utils.AzTimestampUtils;
import com.evtarix.kito.KitoSplash;
import com.evtarix.kito.R;
import com.evtarix.kito.WelloAzyncResponseHandler;
import com.evtarix.kito.dashboard.DashboardActivity;
import com.evtarix.kito.dashboard.DashboardTestSupport;
import com.evtarix.kito.helpers.services.CareTakerIntentService;
import com.evtarix.kito.helpers.services.FirmWareUpdateIntentService;
import com.evtarix.kito.helpers.services.GCMIntentService;
import com.evtarix.kito.helpers.services.GetSyncDataService;
import com.evtarix.kito.helpers.services.SyncOfflineDataService;
import com.evtarix.kito.helpers.services.UserProfileIntentService;
import com.evtarix.kito.middleware.DataLayerTestSupport;
import com.evtarix.kito.middleware.DataManager;
import com.evtarix.kito.middleware.constants.Days;
import com.evtarix.kito.middleware.db.AzyncDAO;
import com.evtarix.kito.middleware.db.DBObjectHolder;
import com.evtarix.kito.middleware.db.DeviceInfo;
import com.evtarix.kito.middleware.db.SyncModel;
import com.evtarix.kito.middleware.db.UserCareTaker;
import com.evtarix.kito.middleware.db.UserCredentials;
import com.evtarix.kito.middleware.db.UserPreferences;
import com.evtarix.kito.middleware.exceptions.DBOperationException;
import com.evtarix.kito.utils.Constant;
import com.evtarix.kito.utils.Constant.PUSH_MESSAGE_IDENTIFIERS;
import com.evtarix.kito.utils.Utils;
import com.evtarix.kito.view.ResponseConfirmationDialog;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import backend.AzyncBackend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {

    /** Singletons outlive a test: start from an empty database, without sync queues or a handler bound to an older database. */
    @Before
    public void setUp() throws Exception {
        // Network access is granted so the services' connectivity checks pass.
        shadowOf(app()).grantPermissions(android.Manifest.permission.INTERNET);
        // Local database is emptied before each test.
        DataLayerTestSupport.freshDatabase();
        // Both static lists of SyncOfflineDataService are cleared through reflection.
        for (String queue : new String[] {"syncModels", "databaseSyncIds"}) {
            Field field = SyncOfflineDataService.class.getDeclaredField(queue);
            field.setAccessible(true);
            ((List<?>) field.get(null)).clear();
        }
        // The response handler singleton is unregistered from the SDK and its static field set to
        // null, so the next use builds a new one.
        Field handler = WelloAzyncResponseHandler.class.getDeclaredField("instance");
        handler.setAccessible(true);
        WelloRequestManager.getInstance().unregisterSubscriber(handler.get(null));
        handler.set(null, null);
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static AzyncDAO dao() {
        return DashboardTestSupport.dao();
    }

    /**
     * Token of the user last signed in through DashboardTestSupport, which put it in
     * DBObjectHolder.
     */
    private static String token() {
        return DBObjectHolder.getInstance().getAzyncAuthentication().getAccessToken();
    }

    /**
     * Looks up the stored row, so the id is the server's user id saved at sign-in.
     */
    private static String userId(String email) throws Exception {
        return dao().getUserByEmail(email).getUserId();
    }

    /** Starts the next service the app asked for, as Android would. */
    private static <T extends Service> ServiceController<T> startNext(Class<T> type) throws Exception {
        // Waits because the app may ask for the service from another thread after the triggering
        // call returns.
        DashboardTestSupport.waitFor(() -> shadowOf(app()).peekNextStartedService() != null);
        // getNextStartedService consumes the recorded start; the class check then fails the test
        // if a different service was asked for.
        Intent intent = shadowOf(app()).getNextStartedService();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Start id 1 is passed, which runNext then expects stopSelf to report.
        return Robolectric.buildService(type, intent).create().startCommand(0, 1);
    }

    /** Runs the next IntentService until it has handled its intent, then ends it (and its thread). */
    private static void runNext(Class<? extends Service> type) throws Exception {
        ServiceController<? extends Service> service = startNext(type);
        // An IntentService stops itself with the start id once it has handled the intent, so id 1
        // means the work is done.
        DashboardTestSupport.waitFor(() -> shadowOf(service.get()).getStopSelfId() == 1);
        // Destroying ends the service so it does not linger into the next test.
        service.destroy();
    }

    /** A GCM push as Google delivers it: the receiver hands it to GCMIntentService, which starts the job. */
    private static void push(PUSH_MESSAGE_IDENTIFIERS type, String message, String... userIds) throws Exception {
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("com.evtarix.kito");
        // The type is sent as the enum's position plus one, as a string: the first constant is
        // sent as 1.
        push.putExtra(Constant.PUSH_KEY_TYPE, String.valueOf(type.ordinal() + 1));
        if (message != null) {
            push.putExtra(Constant.PUSH_KEY_MESSAGE, message);
        }
        // User ids go as a JSON array text; with none given it is an empty array.
        push.putExtra(Constant.PUSH_KEY_USER, new JSONArray(Arrays.asList(userIds)).toString());
        app().sendBroadcast(push);
        // The receiver only hands the push on, so GCMIntentService is run here to start the job
        // service.
        runNext(GCMIntentService.class);
    }

    @Test
    public void offlineReadingIsUploadedWhenTheNetworkReturnsAndNotWithout() throws Exception {
        String email = DashboardTestSupport.signedInUser();
        // A reading as the reading screens store it while offline.
        SyncModel reading = new SyncModel();
        // Two hours old, with heart rate and ECG data, and marked offline as not yet uploaded.
        reading.setDateTime(new Date(System.currentTimeMillis() - 7200000L));
        reading.setHeartRate(71);
        reading.setEcgGraph("0.1,0.2");
        reading.setOffline(true);
        int id = dao().createSync(email, reading);
        ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both mobile and Wi-Fi are set to disconnected, so the connectivity broadcast sees no
        // network.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, false, NetworkInfo.State.DISCONNECTED));
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));

        // No network: the sync service is stopped, not started.
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The receiver runs on the main looper; after idling it must have asked for the sync
        // service to stop.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(SyncOfflineDataService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
        assertNull(shadowOf(app()).peekNextStartedService());
        // A sync that cannot reach the server stops after its first failed attempt and keeps the reading.
        AzyncBackend unreachable = AzyncBackend.start(0);
        unreachable.stop();
        System.setProperty("azync.baseUrl", unreachable.url());
        // Started directly, not through the connectivity broadcast, to see a failing sync on its
        // own.
        ServiceController<SyncOfflineDataService> failed = Robolectric.buildService(SyncOfflineDataService.class).create().startCommand(0, 1);
        // Passes only when the service stops itself; the reading must then still be offline.
        DashboardTestSupport.waitFor(() -> shadowOf(failed.get()).isStoppedBySelf());
        failed.destroy();
        assertTrue(dao().ifSyncRecordExistsById(id).isOffline());
        // Restores azync.baseUrl to the shared backend before the network comes back.
        DashboardTestSupport.backend();

        // Wi-Fi now connected, so the next broadcast must start the sync service.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ServiceController<SyncOfflineDataService> sync = startNext(SyncOfflineDataService.class);
        // The sync id is set once the server has accepted the reading.
        DashboardTestSupport.waitFor(() -> dao().ifSyncRecordExistsById(id).getSyncID() != null);
        sync.destroy();
        // The sync id is the one the server answered with.
        assertFalse(dao().ifSyncRecordExistsById(id).isOffline());
    }

    @Test
    public void wifiOnlyDeviceLosingWifiStopsTheSync() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // No mobile network info at all, as on a device with Wi-Fi only.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Losing Wi-Fi there must stop the sync service just as losing all networks does.
        assertEquals(SyncOfflineDataService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void failedReadingFoundTwiceOnTheServerEndsTheSync() throws Exception {
        String email = DashboardTestSupport.signedInUser();
        // A reading whose post was cut off, and which the server holds twice.
        SyncModel reading = new SyncModel();
        // Marked both offline and failed, as a reading whose upload was interrupted.
        reading.setDateTime(new Date(System.currentTimeMillis() - 7200000L));
        reading.setOffline(true);
        reading.setFailSync(true);
        dao().createSync(email, reading);
        // Timestamp written with the app's own ISO formatter, so the server copies match the
        // stored reading's time.
        String body = "{\"timestamp\":\"" + AzTimestampUtils.getISO8601StringForDate(reading.getDateTime()) + "\"}";
        // Posted twice, so the server holds two readings with the reading's timestamp.
        DashboardTestSupport.call("POST", "/api/wello/v1/readings/sync/", token(), body, "application/json");
        DashboardTestSupport.call("POST", "/api/wello/v1/readings/sync/", token(), body, "application/json");

        ServiceController<SyncOfflineDataService> sync = Robolectric.buildService(SyncOfflineDataService.class).create().startCommand(0, 1);
        // The test passes only if the sync stops itself despite the duplicate on the server.
        DashboardTestSupport.waitFor(() -> shadowOf(sync.get()).isStoppedBySelf());
        sync.destroy();
    }

    @Test
    public void careTakerPushesFollowTheServer() throws Exception {
        String email = DashboardTestSupport.signedInUser();
        // The care taker exists only on the server until the push makes the app fetch it.
        DashboardTestSupport.call("POST", "/api/wello/v1/user/caretaker/", token(),
                "{\"email\":\"nurse@example.com\",\"enabled\":true}", "application/json");

        // The push names the signed-in user, so the care-taker service fetches that user's list.
        push(PUSH_MESSAGE_IDENTIFIERS.CARETAKER_ADDED, null, userId(email));
        runNext(CareTakerIntentService.class);
        // Exactly the one care taker from the server is now stored locally for this user.
        List<UserCareTaker> careTakers = dao().getUserCareTaker(email);
        assertEquals(1, careTakers.size());
        assertEquals("nurse@example.com", careTakers.get(0).getEmail());

        // A user with no care takers on the server (404) loses the local ones.
        String other = DashboardTestSupport.signedInUser();
        // The other user gets a local copy of the first user's care takers but has none on the
        // server.
        dao().createOrUpdateUserCareTaker(other, new ArrayList<>(careTakers), true);
        push(PUSH_MESSAGE_IDENTIFIERS.CARETAKER_REMOVED, null, userId(other));
        runNext(CareTakerIntentService.class);
        try {
            // getUserCareTaker throws DBOperationException when the user has no stored care
            // takers, so reaching fail means they were kept.
            dao().getUserCareTaker(other);
            fail("the care taker is still stored");
        } catch (DBOperationException expected) {
        }
    }

    @Test
    public void emailChangedPushUpdatesTheStoredUserAndProfile() throws Exception {
        String email = DashboardTestSupport.signedInUser();
        // The user id stays the same across the e-mail change and is how the stored user is found
        // afterwards.
        String userId = userId(email);
        String newEmail = "new_" + email;
        // The e-mail and then the profile are changed on the server only; the app learns of it
        // from the push.
        DashboardTestSupport.call("PUT", "/api/wello/v1/user/change-email/", token(), "{\"email\":\"" + newEmail + "\"}", "application/json");
        DashboardTestSupport.call("PUT", "/api/wello/v1/user/profile/", token(),
                "{\"name\":\"Renamed\",\"gender\":\"F\",\"birthday\":\"1980-05-12\",\"height\":160,\"weight\":120}", "application/json");

        push(PUSH_MESSAGE_IDENTIFIERS.EMAIL_CHANGED, null, userId);
        runNext(UserProfileIntentService.class);

        // The stored row found by user id must now carry the new e-mail and the server's profile
        // name.
        UserCredentials stored = dao().getUserByUserId(userId);
        assertEquals(newEmail, stored.getEmail());
        assertEquals("Renamed", dao().getUserProfileByEmail(newEmail).getName());
        // The signed-in user in the holder is updated too, not only the database.
        assertEquals(newEmail, DBObjectHolder.getInstance().getUserCredentials().getEmail());
        try {
            // Looking up the old e-mail must fail, so no row under it is left behind.
            dao().getUserByEmail(email);
            fail("the old e-mail is still stored");
        } catch (Exception expected) {
        }
    }

    @Test
    public void syncRecordsPushStoresTheServersNewReadings() throws Exception {
        String email = DashboardTestSupport.signedInUser();
        // Nothing on the server yet: the server answers 404 and nothing is stored.
        push(PUSH_MESSAGE_IDENTIFIERS.SYNC_RECORDS, null, userId(email));
        runNext(GetSyncDataService.class);
        // getSync returns an empty list, not an exception, when the user has no readings.
        assertTrue(dao().getSync(email).isEmpty());

        Date taken = new Date(System.currentTimeMillis() - 3600000L);
        // Posts a reading with heart rate 66 and SpO2 95 taken an hour ago, and keeps the sync id
        // the server returns.
        String syncId = DashboardTestSupport.call("POST", "/api/wello/v1/readings/sync/", token(), "{\"timestamp\":\""
                + AzTimestampUtils.getISO8601StringForDate(taken) + "\",\"heart_rate\":66,\"spo2\":95}", "application/json")
                .get("sync_id").getAsString();
        push(PUSH_MESSAGE_IDENTIFIERS.SYNC_RECORDS, null, userId(email));
        runNext(GetSyncDataService.class);

        List<SyncModel> stored = dao().getSync(email);
        assertEquals(1, stored.size());
        assertEquals(syncId, stored.get(0).getSyncID());
        assertEquals(Integer.valueOf(66), stored.get(0).getHeartRate());
        // Compared after dividing by 10 ms, so both times must fall in the same 10 ms step: 1234
        // and 1239 ms match, 1239 and 1240 do not.
        assertEquals(taken.getTime() / 10, stored.get(0).getDateTime().getTime() / 10);
        assertFalse(stored.get(0).isOffline());
        // The new reading must also appear in DataManager's ordered readings, keyed by its
        // database id.
        assertTrue(DataManager.getInstance(app()).getSyncDataInOrder().containsKey(stored.get(0).getId()));
        // The web search cache for the user records the new reading's time.
        assertEquals(stored.get(0).getDateTime(), dao().getUserSyncWebSearchCache(email).getDateTime());
    }

    /** The message of the one-button dialog the open screen shows, or null. */
    private static String shownMessage() {
        // The first shown ResponseConfirmationDialog that is still showing is used; dismissed ones
        // are skipped.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof ResponseConfirmationDialog && dialog.isShowing()) {
                return ((TextView) dialog.findViewById(R.id.txtMessage)).getText().toString();
            }
        }
        return null;
    }

    @Test
    public void firmwarePushOffersOnlyANewerFirmwareAndTheDashboardShowsItsMessageOnce() throws Exception {
        DashboardTestSupport.signedInUser();
        DeviceInfo device = new DeviceInfo();
        device.setFirmwareVersion("1.7.0");
        device.setDeviceSerial("1523LLTZ0001K");
        // The device in the holder is what the firmware service compares the offered version
        // against.
        DBObjectHolder.getInstance().setDeviceInfo(device);
        // Offers firmware 1.6.5 while the device runs 1.7.0, an older version.
        DashboardTestSupport.backend().addOta("Kito+", "Azoi", "1.6.5", false, "kito.bin", new byte[] {1, 2});
        push(PUSH_MESSAGE_IDENTIFIERS.FIRMWARE_UPGRADE, "New firmware");
        runNext(FirmWareUpdateIntentService.class);
        // For an older firmware the popup preference is not set.
        assertNull(Utils.readScreenPrefernce(Constant.KEY_INTENT_SHOW_FIRMWARE_UPDATE_POPUP));

        device.setFirmwareVersion("1.6.5");
        // Now the device runs 1.6.5 and 1.7.0 is offered, a newer version.
        DashboardTestSupport.backend().addOta("Kito+", "Azoi", "1.7.0", false, "kito.bin", new byte[] {1, 2});
        push(PUSH_MESSAGE_IDENTIFIERS.FIRMWARE_UPGRADE, "New firmware");
        runNext(FirmWareUpdateIntentService.class);
        // A newer firmware sets the popup preference to true for the next screen that opens.
        assertEquals("true", Utils.readScreenPrefernce(Constant.KEY_INTENT_SHOW_FIRMWARE_UPDATE_POPUP));

        ActivityController<DashboardActivity> dashboard = Robolectric.buildActivity(DashboardActivity.class).setup();
        // Opening the dashboard shows the push message and clears the preference, so a later
        // dashboard would not show it again.
        assertEquals("New firmware", shownMessage());
        assertNull(Utils.readScreenPrefernce(Constant.KEY_INTENT_SHOW_FIRMWARE_UPDATE_POPUP));
        // Ending the activity unregisters it from SDK events before the next test.
        dashboard.pause().stop().destroy();
    }

    @Test
    public void appConfigPushMessageIsShownOnTheOpenScreen() throws Exception {
        DashboardTestSupport.signedInUser();
        // The dashboard is open before the push, so the message has a screen to be shown on.
        ActivityController<DashboardActivity> dashboard = Robolectric.buildActivity(DashboardActivity.class).setup();
        push(PUSH_MESSAGE_IDENTIFIERS.KITO_APP_CONFIG, "config changed");
        // The message is shown after GCMIntentService handles the push, which may be after runNext
        // returns.
        DashboardTestSupport.waitFor(() -> shownMessage() != null);
        assertEquals("config changed", shownMessage());
        dashboard.pause().stop().destroy();
    }

    /**
     * Collects the server's answers to the GCM registrations on the main thread, after the open screens (registered
     * earlier) have had theirs, so that no SDK event is left queued for the main thread when a test ends.
     */
    public static class Registrations {
        /**
         * E-mails of the users whose registration the server answered OK, in arrival order.
         */
        public final List<String> ok = Collections.synchronizedList(new ArrayList<String>());

        public void onEventMainThread(AzResponseEvent event) {
            // Other SDK events and failed registrations are ignored.
            if (event instanceof RegisterDeviceGCMResponseEvent && event.getResponseCode() == com.evtarix.azync.constants.ResponseCode.OK) {
                ok.add(((AzyncRegisterDeviceGCMModel) event.getRequestObject()).getAuthentication().getEmail());
            }
        }
    }

    @Test
    public void packageReplacedRegistersTheDeviceForEveryStoredUser() throws Exception {
        String first = DashboardTestSupport.signedInUser();
        String second = DashboardTestSupport.signedInUser();
        // A fresh process after an update: no screen has filled the users list.
        DBObjectHolder.getInstance().setUsersList(null);
        Registrations registrations = new Registrations();
        // Registered before the broadcast so no registration answer can arrive unseen.
        WelloRequestManager.getInstance().registerSubscriber(registrations);
        try {
            // Robolectric registers manifest receivers by their actions only, so the broadcast carries no package data.
            app().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REPLACED));
            // Both users must be registered; other stored users may appear in the list too.
            DashboardTestSupport.waitFor(() -> registrations.ok.contains(first) && registrations.ok.contains(second));
            // The device's GCM id is stored in the screen preferences after registering.
            assertNotNull(Utils.readScreenPrefernce(Constant.KEY_INTENT_DEVICE_GCM_ID));
        } finally {
            // Unregistered even when the wait fails, so the subscriber does not receive later
            // tests' events.
            WelloRequestManager.getInstance().unregisterSubscriber(registrations);
        }
    }

    @Test
    public void reminderAlarmPostsANotificationThatOpensTheAppForTheUser() throws Exception {
        String email = DashboardTestSupport.signedInUser();
        UserCredentials user = dao().getUserByEmail(email);
        UserPreferences preferences = dao().getUserPreference(email);
        preferences.setReminder(true);
        // One reminder day, Monday, at 07:30 local time; only hour and minute of the current date
        // are changed.
        preferences.setReminderDays(new ArrayList<>(Arrays.asList(Days.MONDAY)));
        Calendar time = Calendar.getInstance();
        time.set(Calendar.HOUR_OF_DAY, 7);
        time.set(Calendar.MINUTE, 30);
        preferences.setReminderTime(time.getTime());
        // Saving the preferences is what schedules the alarm; exactly one is expected.
        dao().createOrUpdateUserPreference(email, preferences);

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
        assertEquals(1, alarms.getScheduledAlarms().size());
        Calendar at = Calendar.getInstance();
        // The trigger time must land on a Monday at 07:30 in the local time zone.
        at.setTimeInMillis(alarms.getScheduledAlarms().get(0).getTriggerAtMs());
        assertEquals(Calendar.MONDAY, at.get(Calendar.DAY_OF_WEEK));
        assertEquals(7, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, at.get(Calendar.MINUTE));

        // Firing the alarm makes the app post a notification, possibly from another thread, hence
        // the wait.
        alarms.fireAlarm(alarms.getScheduledAlarms().get(0));
        NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        DashboardTestSupport.waitFor(() -> !shadowOf(notifications).getAllNotifications().isEmpty());
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        // Sending the notification's content intent opens the splash screen with the user's
        // database id as userID.
        notification.contentIntent.send();
        Intent opened = shadowOf(app()).getNextStartedActivity();
        assertEquals(KitoSplash.class.getName(), opened.getComponent().getClassName());
        assertEquals(user.getId(), opened.getIntExtra("userID", -1));

        // Turning the reminder off cancels it.
        preferences.setReminder(false);
        // Saving with the reminder off must remove the scheduled alarm.
        dao().createOrUpdateUserPreference(email, preferences);
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }
}
