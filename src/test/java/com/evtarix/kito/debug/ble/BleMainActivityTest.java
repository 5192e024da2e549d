package com.evtarix.kito.debug.ble;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.evtarix.kito.R;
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

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Expert mode → BLE debug against the device stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class BleMainActivityTest {

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        KitoDeviceStandIn.install(context, new KitoDeviceStandIn.Params());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(BleMainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void debugSessionScansConnectsShowsLiveValuesAndDisconnects() throws Exception {
        DebugExpertAppMainActivity expert = Robolectric.buildActivity(DebugExpertAppMainActivity.class).setup().get();
        expert.findViewById(R.id.btnBle).performClick();
        Intent intent = shadowOf(expert).getNextStartedActivity();
        BleMainActivity activity = Robolectric.buildActivity(BleMainActivity.class, intent).setup().get();

        activity.btnScan.performClick();
        idle();
        assertTrue(text(activity, R.id.txtDevice).contains(KitoDeviceStandIn.ADDRESS));

        activity.btnConnection.performClick();
        idle();
        assertTrue(ConnectionManager.getInstance(context).getConnectionStatus());

        for (CompoundButton toggle : new CompoundButton[]{activity.ecgService, activity.ecgNotification,
                activity.oxiService, activity.oxiNotification, activity.temperatureService,
                activity.temperatureNotification, activity.batteryNotification}) {
            toggle.performClick();
            idle();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));

        assertFalse(text(activity, R.id.txtEcgVal).isEmpty());
        assertTrue(text(activity, R.id.txtOxiVal), text(activity, R.id.txtOxiVal).startsWith("SpO2 9"));
        assertEquals("98.6 \u00b0F", text(activity, R.id.txtTemperatureVal));
        assertEquals("85%", text(activity, R.id.txtBatteryVal));

        activity.btnConnection.performClick();
        idle();
        assertFalse(ConnectionManager.getInstance(context).getConnectionStatus());
        assertEquals("CONNECT", activity.btnConnection.getText().toString());
    }

    @Test
    public void connectWithNoDeviceFoundShowsTheError() {
        BleMainActivity activity = Robolectric.buildActivity(BleMainActivity.class).setup().get();

        activity.btnConnection.performClick();

        assertEquals(activity.getString(R.string.no_device_paired_yet), ShadowToast.getTextOfLatestToast());
        assertEquals("CONNECT", activity.btnConnection.getText().toString());
    }
}
