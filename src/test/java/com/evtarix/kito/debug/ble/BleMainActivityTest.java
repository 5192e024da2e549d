/*
 * Covers the BLE debug screen against KitoDeviceStandIn: scanning, connecting, turning sensor
 * services and notifications on, reading live values, and disconnecting. Each test starts from a
 * fresh device session made by KitoPairingActivityTest's helper. Clicks are followed by idling the
 * main looper, where the screen posts its updates, and ConnectionManager's connection status is
 * checked directly. Two tests turn Bluetooth off or skip the scan to reach the screen's no-device
 * messages.
 */
package com.evtarix.kito.debug.ble;

import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.evtarix.kito.HomeActivity;
import com.evtarix.kito.R;
import com.evtarix.kito.connection.pairing.KitoPairingActivityTest;
import com.evtarix.kito.debug.expertapp.DebugExpertAppMainActivity;
import com.evtarix.sense.ConnectionManager;
import com.evtarix.sense.KitoDeviceStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Home → Expert mode → BLE debug against the device stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class BleMainActivityTest {

    /**
     * The application context, also used to fetch the ConnectionManager singleton.
     */
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Clears device state left by earlier tests before each test.
        KitoPairingActivityTest.freshDeviceSession(context);
    }

    /** Opens the screen as a user does: Home, Expert mode, BLE debug. */
    private static BleMainActivity openFromHome() {
        // Each step builds the next activity from the intent the previous click started, as the
        // user's path through the app.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.btnExpertMode).performClick();
        DebugExpertAppMainActivity expert = Robolectric.buildActivity(DebugExpertAppMainActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        expert.findViewById(R.id.btnBle).performClick();
        return Robolectric.buildActivity(BleMainActivity.class, shadowOf(expert).getNextStartedActivity()).setup().get();
    }

    /**
     * Runs queued main looper tasks without moving the clock forward.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(BleMainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void debugSessionScansConnectsShowsLiveValuesAndDisconnects() throws Exception {
        BleMainActivity activity = openFromHome();

        // The device address shown after a scan must be the one KitoDeviceStandIn reports.
        activity.btnScan.performClick();
        idle();
        assertTrue(text(activity, R.id.txtDevice).contains(KitoDeviceStandIn.ADDRESS));

        // The connection button is the same control for connect and disconnect; here the screen
        // has a device from the scan.
        activity.btnConnection.performClick();
        idle();
        assertTrue(ConnectionManager.getInstance(context).getConnectionStatus());

        // Each service switch is clicked before its notification switch, and each click is idled
        // before the next.
        for (CompoundButton toggle : new CompoundButton[]{activity.ecgService, activity.ecgNotification,
                activity.oxiService, activity.oxiNotification, activity.temperatureService,
                activity.temperatureNotification, activity.batteryNotification}) {
            toggle.performClick();
            idle();
        }
        // Moves the main looper clock forward eight seconds so periodic values from the device
        // reach the text views.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));

        assertFalse(text(activity, R.id.txtEcgVal).isEmpty());
        // Only the first digit is fixed: the value must be in the nineties. The text is the
        // failure message.
        assertTrue(text(activity, R.id.txtOxiVal), text(activity, R.id.txtOxiVal).startsWith("SpO2 9"));
        assertEquals("98.6 \u00b0F", text(activity, R.id.txtTemperatureVal));
        assertEquals("85%", text(activity, R.id.txtBatteryVal));

        // The second click on the connection button disconnects, and its label goes back to
        // CONNECT.
        activity.btnConnection.performClick();
        idle();
        assertFalse(ConnectionManager.getInstance(context).getConnectionStatus());
        assertEquals("CONNECT", activity.btnConnection.getText().toString());
    }

    @Test
    public void secondSessionSwitchesSensorsOnAndOff() throws Exception {
        // a fresh app process: the second session's ECG off sends the app's first local broadcast
        Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
        // Setting the static mInstance field to null makes the next getInstance build a new
        // LocalBroadcastManager.
        broadcasts.setAccessible(true);
        broadcasts.set(null, null);
        BleMainActivity activity = openFromHome();

        // Scan, connect, disconnect, scan, connect, then ECG service on and off again; each click
        // is idled before the next.
        for (View view : new View[]{activity.btnScan, activity.btnConnection, activity.btnConnection,
                activity.btnScan, activity.btnConnection, activity.ecgService, activity.ecgService}) {
            view.performClick();
            idle();
        }

        // The session stays connected after the ECG service is turned off, and the switch stays
        // usable.
        assertTrue(ConnectionManager.getInstance(context).getConnectionStatus());
        assertTrue(activity.ecgService.isEnabled());
        assertFalse(activity.ecgService.isChecked());
    }

    @Test
    public void withBluetoothOffAScanFindsNoDevice() {
        // Turns off the shadow Bluetooth adapter, so a scan cannot find the device.
        shadowOf(((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(false);
        // Built directly, not through the home screen, since only the scan's outcome matters.
        BleMainActivity activity = Robolectric.buildActivity(BleMainActivity.class).setup().get();

        activity.btnScan.performClick();
        // Twenty-one seconds of main looper time, so the scan runs out rather than ending on a
        // found device.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));

        assertEquals(activity.getString(R.string.no_device_paired_yet), text(activity, R.id.txtDevice));
    }

    @Test
    public void connectWithNoDeviceFoundShowsTheError() {
        BleMainActivity activity = Robolectric.buildActivity(BleMainActivity.class).setup().get();

        // Connect without any earlier scan, so the screen has no device to connect to.
        activity.btnConnection.performClick();

        // The refusal is shown as a toast, and the button keeps its CONNECT label.
        assertEquals(activity.getString(R.string.no_device_paired_yet), ShadowToast.getTextOfLatestToast());
        assertEquals("CONNECT", activity.btnConnection.getText().toString());
    }
}
