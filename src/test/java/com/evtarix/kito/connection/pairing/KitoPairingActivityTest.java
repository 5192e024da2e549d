package com.evtarix.kito.connection.pairing;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evtarix.kito.R;
import com.evtarix.kito.connection.DeviceConnectionListenerData;
import com.evtarix.kito.connection.DeviceData;
import com.evtarix.kito.middleware.DatabaseHelper;
import com.evtarix.kito.middleware.db.AzyncDAO;
import com.evtarix.kito.middleware.db.DBObjectHolder;
import com.evtarix.kito.middleware.db.DeviceInfo;
import com.evtarix.kito.setup.liketotry.LikeToTryActivity;
import com.evtarix.kito.utils.Constant;
import com.evtarix.kito.view.BluetoothEnableDialog;
import com.evtarix.sense.KitoDeviceStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Home → Try it now: KitoPairingActivity started as HomeWorkFlowFragment starts it, with the device stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class KitoPairingActivityTest {

    private Context context;
    private KitoDeviceStandIn device;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // As on a phone, a screen the manifest does not declare cannot be started.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // Runs before every test because the singletons and the static helper keep their state
        // between tests in the same process.
        device = freshDeviceSession(context);
    }

    /** Puts the device stand-in in range and forgets the database helper and connection state an earlier test left. */
    public static KitoDeviceStandIn freshDeviceSession(Context context) throws Exception {
        // The serial and firmware that the first test expects to find stored come from the default
        // Params.
        KitoDeviceStandIn device = KitoDeviceStandIn.install(context, new KitoDeviceStandIn.Params());
        Field helper = DatabaseHelper.class.getDeclaredField("dbHelper");
        helper.setAccessible(true);
        // The field is static, so the target object is null; renaming dbHelper makes
        // getDeclaredField throw NoSuchFieldException.
        helper.set(null, null);
        DBObjectHolder.setDBHolder(null);
        DeviceData.getInstance().resetDeviceList();
        DeviceData.getInstance().resetDeviceObject();
        DeviceConnectionListenerData.getInstance().unRegisterDeviceConnectionListener();
        return device;
    }

    /** Holds the stand-in as the paired device, as pairing leaves it. */
    public static void pairStandIn(KitoDeviceStandIn device) {
        DeviceInfo paired = new DeviceInfo();
        paired.setDeviceAddress(KitoDeviceStandIn.ADDRESS);
        paired.setDeviceSerial(device.params.serial);
        paired.setFirmwareVersion(device.params.firmware);
        paired.setDeviceTypeAndVariant();
        DBObjectHolder.getInstance().setDeviceInfo(paired);
    }

    private KitoPairingActivity startTryItPairing() {
        Intent intent = new Intent(context, KitoPairingActivity.class)
                .putExtra("app_flow", Constant.APP_FLOW_ID.ID_TRY_IT_NOW);
        KitoPairingActivity activity = Robolectric.buildActivity(KitoPairingActivity.class, intent).setup().get();
        // Confirming the stable light comes before any check; idle then runs the work the click
        // posted to the main looper.
        activity.findViewById(R.id.btnISeeStableLight).performClick();
        idle();
        return activity;
    }

    private static void idle() {
        // Runs only the tasks due now without moving the clock; delayed tasks stay queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pairsTheDeviceInRangeStoresItAndGoesOnToTryIt() throws Exception {
        KitoPairingActivity activity = startTryItPairing();
        ListView devices = activity.findViewById(R.id.lstResult);
        assertEquals(1, devices.getAdapter().getCount());

        // performItemClick needs a row view, so the adapter builds the one for position 0, which
        // is passed with id 0.
        devices.performItemClick(devices.getAdapter().getView(0, null, devices), 0, 0);
        idle();

        // A new DAO on the shared helper reads from the database, proving pairing stored the
        // device there and not only in the in-memory holder checked below.
        DeviceInfo stored = new AzyncDAO(DatabaseHelper.getInstance(context)).getDeviceInfo();
        assertEquals("1612AB0T0001K", stored.getDeviceSerial());
        assertEquals("1.6.0", stored.getFirmwareVersion());
        assertEquals(KitoDeviceStandIn.ADDRESS, stored.getDeviceAddress());
        assertEquals(KitoDeviceStandIn.ADDRESS, DBObjectHolder.getInstance().getDeviceInfo().getDeviceAddress());

        // With activity checking on, this start would fail unless the manifest declares
        // LikeToTryActivity.
        activity.findViewById(R.id.btnNext).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LikeToTryActivity.class.getName(), next.getComponent().getClassName());
        // The pairing screen closes itself after starting the next one.
        assertTrue(activity.isFinishing());
        // Creating LikeToTryActivity from the recorded intent shows it starts with the extras that
        // pairing passed.
        Robolectric.buildActivity(LikeToTryActivity.class, next).setup();
    }

    @Test
    public void withBluetoothOffTheEnableDialogComesFirst() {
        BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(false);
        KitoPairingActivity activity = startTryItPairing();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof BluetoothEnableDialog);
        dialog.findViewById(R.id.btnOk).performClick();
        idle();

        assertTrue(adapter.isEnabled());
        ListView devices = activity.findViewById(R.id.lstResult);
        assertEquals(1, devices.getAdapter().getCount());
    }

    @Test
    public void withNoDeviceInRangeTheFailureScreenShows() {
        device.setInRange(false);
        KitoPairingActivity activity = startTryItPairing();
        // Advances the clock 21 seconds and runs every delayed task due in that span, so the
        // failure path is reached without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));

        assertEquals(View.VISIBLE, activity.findViewById(R.id.fmOverlay).getVisibility());
        assertEquals(activity.getString(R.string.device_connection_failure_not_in_proximity),
                ((TextView) activity.findViewById(R.id.txtSetupDeviceErrMessage)).getText().toString());
        // No device info is held, so a failed search pairs nothing.
        assertEquals(null, DBObjectHolder.getInstance().getDeviceInfo());
    }
}
