/*
 * Robolectric tests of the sense SDK with KitoDeviceStandIn installed as the Bluetooth device. The
 * tests drive scanning and connecting through ConnectionManager and live readings through
 * RawDataProcessor into VitalCalculations. They also cover disconnection, blood-pressure
 * calibration, OverTheAirUpgradeHandler firmware upgrades, AlgorithmDataProcessor replay and
 * TestActivity. The helpers build on each other: scan installs the device and finds it, connect
 * registers listeners and connects, sensorsOn enables notifications and live advances the clock.
 * Recorder collects every callback so the tests can assert on what a screen would have seen.
 */
package com.evtarix.sense;

import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothStatusCodes;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.evtarix.sense.constants.AzUpgradeProgrammingStatus;
import com.evtarix.sense.constants.Bluetooth_State;
import com.evtarix.sense.constants.DeviceType;
import com.evtarix.sense.constants.Sensor;
import com.evtarix.sense.constants.SensorDelay;
import com.evtarix.sense.interfaces.ISenseConnection;
import com.evtarix.sense.interfaces.ISenseDataListener;
import com.evtarix.sense.interfaces.ISenseUpgradeEvent;
import com.evtarix.sense.test.TestActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SenseSdkTest {

	/** Records what the SDK reports, as an app screen would see it. */
	static class Recorder implements ISenseConnection, ISenseDataListener, ISenseUpgradeEvent {
		/**
		 * Connection states in arrival order; tests read the last one.
		 */
		final List<Bluetooth_State> states = new ArrayList<>();
		final List<AzUpgradeProgrammingStatus> upgrade = new ArrayList<>();
		/**
		 * Raw packets as {sensor, byte array} in arrival order, later fed back to
		 * AlgorithmDataProcessor.
		 */
		final List<Object[]> packets = new ArrayList<>();
		AzoiDevice found;
		/**
		 * -1 marks a value the SDK never reported.
		 */
		int ecgEvents, oxiEvents, heartRate = -1, spo2 = -1, battery = -1;
		double temperature = -1;
		/**
		 * null means the ECG finger status was never reported.
		 */
		Boolean ecgFinger;
		SensorEvent lastEcg;

		public void onConnectionStatusChange(Bluetooth_State state) { states.add(state); }
		public void onDeviceDiscovered(Device device) { found = (AzoiDevice) device; }
		public void onScanningFinished() { }
		public void onSensorHealthCheckFail(Sensor sensor) { }
		public void onTestDeviceDataReceived(TestDeviceSensorEvent data) { }
		public void onTemperatureReceived(ThermometerSensorEvent data) { temperature = data.getTemperature(); }
		public void onBloodPressureReceived(int systolic, int diastolic) { }
		public void onECGReceived(ECGSensorEvent data) {
			ecgEvents++;
			// Every call is counted, but a packet is stored only when the event object differs
			// from the last one, so repeated delivery of the same event is not stored twice.
			if (data != lastEcg) {
				packets.add(new Object[]{Sensor.TYPE_ECG, data.getValues()});
				lastEcg = data;
			}
		}
		/**
		 * SpO2 is taken here, and the packet is stored through the IR/red callback so that both
		 * paths record packets the same way.
		 */
		public void onPulseOxiDataReceived(PulseOxiSensorEvent data) { spo2 = data.getSpo2(); onIRRedDataReceived(data); }
		public void onIRRedDataReceived(PulseOxiSensorEvent data) {
			oxiEvents++;
			// The comparison is by array identity against the last packet of any sensor, so the
			// same values array is not stored twice.
			if (packets.isEmpty() || packets.get(packets.size() - 1)[1] != data.getValues()) {
				packets.add(new Object[]{Sensor.TYPE_PULSE_OXI, data.getValues()});
			}
		}
		public void onHeartRateReceived(int hr) { heartRate = hr; }
		public void onSpirometerReceived(SpirometerSensorEvent data) { }
		public void onFingerPlacementStatusChange(boolean fingerPlaced) { }
		public void onECGFingerPlaced(boolean status) { ecgFinger = status; }
		public void onSPO2FingerPlaced(boolean status) { }
		public void onBatteryStatusReceived(BatterySensorEvent event) { battery = event.getBatteryLevel(); }
		public void onServiceModeDisconnection() { }
		public void onUpgradeProgress(UpgradeEvent event) { upgrade.add(event.getProgrammingStatus()); }
	}

	/**
	 * JUnit makes a new test instance per test, so each test starts with an empty Recorder.
	 */
	private final Recorder recorder = new Recorder();
	private ConnectionManager cm;
	private KitoDeviceStandIn standIn;
	/**
	 * Written by startUpgrade and reused by the test that starts the upgrade a second time.
	 */
	private File image;

	private static void idle() {
		// Runs tasks already due without moving the clock.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void idleFor(int seconds) {
		// Moves simulated time forward, running delayed tasks such as sampling timers.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	private AzoiDevice scan(KitoDeviceStandIn.Params params) throws Exception {
		// A new device with these params is installed for every scan, so each connect in a loop
		// starts with its own settings.
		standIn = KitoDeviceStandIn.install(RuntimeEnvironment.getApplication(), params);
		cm = ConnectionManager.getInstance(RuntimeEnvironment.getApplication());
		cm.registerCallback(recorder);
		cm.scanForAzoiSense(true, "test");
		idle();
		// The device the scan reported, or null if none was reported.
		return recorder.found;
	}

	private AzoiDevice connect(KitoDeviceStandIn.Params params) throws Exception {
		AzoiDevice device = scan(params);
		// Listeners are registered before connecting, so readings from the first notifications are
		// not missed.
		for (Sensor s : new Sensor[]{Sensor.TYPE_ECG, Sensor.TYPE_PULSE_OXI, Sensor.TYPE_THERMOMETER, Sensor.TYPE_BATTERY}) {
			device.registerListener(s, recorder, SensorDelay.FASTEST);
		}
		cm.connect(device, false);
		idle();
		return device;
	}

	private static void sensorsOn(AzoiDevice device) throws Exception {
		for (Sensor s : new Sensor[]{Sensor.TYPE_ECG, Sensor.TYPE_PULSE_OXI, Sensor.TYPE_THERMOMETER}) {
			// Each sensor needs both its switch and its callback notification before it sends
			// data; the battery is left out here.
			device.sendSensorSwitchNotification(s, true);
			device.sendSensorCallbackNotification(s, true);
		}
		idle();
	}

	/** Sensors and their notifications on, then a live reading of the given length. */
	private static void read(AzoiDevice device, int seconds) throws Exception {
		sensorsOn(device);
		live(seconds);
	}

	private static void live(int seconds) {
		// Live reading must be started for RawDataProcessor to produce vitals over the simulated
		// seconds.
		RawDataProcessor.getInstance().startLiveReading();
		idleFor(seconds);
	}

	@Test
	public void scanFindsTheAdvertisingDevice() throws Exception {
		KitoDeviceStandIn.Params params = new KitoDeviceStandIn.Params();
		params.type = DeviceType.KITO_PLUS;
		AzoiDevice device = scan(params);

		assertEquals(KitoDeviceStandIn.ADDRESS, device.getAddress());
		assertEquals(DeviceType.KITO_PLUS, device.getDeviceType());
		// 85 is the level the default params advertise, since only the type is set here.
		assertEquals(85, device.getBatteryLevel());

		// A listener leaving mid-scan ends the scan, so the next one starts.
		cm.unregisterCallback(recorder);
		// Unregistering the only listener ends the scan at once.
		assertFalse(cm.isScanning());
		cm.registerCallback(recorder);
		// found is cleared so that the assertion below proves the second scan reported the device
		// again.
		recorder.found = null;
		cm.scanForAzoiSense(true, "test");
		idle();
		assertNotNull(recorder.found);
	}

	@Test
	public void connectReadsFirmwareAndSerial() throws Exception {
		AzoiDevice device = connect(new KitoDeviceStandIn.Params());

		assertEquals(Bluetooth_State.DEVICE_CONNECTED, recorder.states.get(recorder.states.size() - 1));
		// compareTo returning 0 means the firmware reads as exactly version 1.6.0.
		assertEquals(0, device.getFirmwareRevision().compareTo(new FirmwareVersion("1.6.0")));
		assertEquals("1612AB0T0001K", device.getSerialNumber());
		assertEquals(Character.valueOf('B'), device.getImageType());
		assertEquals("1612AB0T0001K", SessionLogs.getInstance().getDeviceSerialNumber());
		assertEquals(AzoiDevice.BATTERY_CHECK_STATE.TRUE, device.getBatteryCheckState());
	}

	@Test
	public void batteryRightAfterConnectShowsLevelAndCharging() throws Exception {
		KitoDeviceStandIn.Params params = new KitoDeviceStandIn.Params();
		params.battery = 31;
		params.charging = true;
		AzoiDevice device = connect(params);

		assertEquals(31, device.getBatteryLevel());
		assertTrue(device.isChargingStatus());
	}

	@Test
	public void readingGivesVitalsComputedFromThePackets() throws Exception {
		// Each row is heart rate, SpO2, respiration rate and temperature in tenths of a degree
		// Celsius, such as 370 for 37.0.
		int[][] settings = {{72, 97, 15, 370}, {95, 91, 10, 365}};
		for (int[] s : settings) {
			KitoDeviceStandIn.Params params = new KitoDeviceStandIn.Params();
			params.heartRate = s[0];
			params.spo2 = s[1];
			params.respirationRate = s[2];
			params.temperature = s[3] / 10.0;
			AzoiDevice device = connect(params);
			read(device, 30);

			// These counts check that 30 seconds of reading streamed many packets.
			assertTrue(recorder.ecgEvents > 1000 && recorder.oxiEvents > 500);
			assertEquals(s[0], recorder.heartRate);
			assertEquals(s[1], recorder.spo2);
			VitalCalculations vitals = VitalCalculations.getInstance();
			assertEquals(s[0], vitals.getFinalHeartRate());
			assertEquals(s[1], vitals.getFinalSPO2());
			assertEquals(s[2], vitals.getRespirationRate());
			// The value for the app is in Fahrenheit and must match the set temperature converted,
			// within 0.05.
			assertEquals(VitalCalculations.celsiusToFahrenheit(s[3] / 10.0), vitals.getFinalTemperatureForWelloApp(), 0.05);
			assertEquals(recorder.temperature, vitals.getFinalTemperatureForWelloApp(), 0.05);
			// Closing between rows lets the next connect start from a new connection; Recorder
			// values are overwritten by the next row.
			cm.close();
			idle();
		}
	}

	@Test
	public void noFingerGivesNoVitals() throws Exception {
		KitoDeviceStandIn.Params params = new KitoDeviceStandIn.Params();
		params.fingerPlaced = false;
		AzoiDevice device = connect(params);
		read(device, 10);

		// Without a finger, the SDK reports false and no heart rate, SpO2 or final values are
		// produced.
		assertEquals(Boolean.FALSE, recorder.ecgFinger);
		assertEquals(-1, recorder.heartRate);
		assertFalse(device.getBothFingerPlacedStatus());
		assertEquals(-1, VitalCalculations.getInstance().getFinalHeartRate());
		assertEquals(-1, VitalCalculations.getInstance().getFinalSPO2());
	}

	@Test
	public void deviceLostReportsDisconnection() throws Exception {
		AzoiDevice device = connect(new KitoDeviceStandIn.Params());
		read(device, 2);
		// Taking the device out of range must be reported as a disconnection without the app
		// closing the link.
		standIn.setInRange(false);
		idle();

		assertEquals(Bluetooth_State.DEVICE_DISCONNECTED, recorder.states.get(recorder.states.size() - 1));
		assertFalse(cm.getConnectionStatus());
	}

	@Test
	public void fourCalibrationReadingsGiveConstantsThenBloodPressure() throws Exception {
		AzoiDevice device = connect(new KitoDeviceStandIn.Params());
		// Each row is a pulse transit time in ms, then the cuff systolic and diastolic values
		// entered for it.
		int[][] readings = {{220, 130, 85}, {240, 124, 81}, {260, 118, 77}, {280, 112, 73}};
		BloodPressureCalibrationConstant calibration = null;
		sensorsOn(device);
		for (int[] r : readings) {
			standIn.params.pttMs = r[0];
			live(15);
			// The calibration object starts as null and is passed back into each call, so every
			// reading builds on the previous ones.
			calibration = VitalCalculations.getInstance().finishBloodPressureCalibrationForSingleReading(calibration, r[1], r[2]);
			assertNotNull(calibration);
		}
		VitalCalculations.getInstance().calculateBloodPressureCalibrationAfterFourReadings(calibration);
		// The mean transit time of the four rows is 250 ms, and the expected constants are the
		// mean cuff values: (130+124+118+112)/4 = 121 and (85+81+77+73)/4 = 79.
		assertEquals(121, calibration.getCalibrationConstants()[0], 0.01);
		assertEquals(79, calibration.getCalibrationConstants()[1], 0.01);

		// At the mean transit time of 250 ms, pressure is expected to come out at about those
		// means, within 2.
		standIn.params.pttMs = 250;
		live(15);
		assertEquals(121, VitalCalculations.getInstance().getSystolicBloodPressure(calibration), 2);
		assertEquals(79, VitalCalculations.getInstance().getDiastolicBloodPressure(calibration), 2);
	}

	private OverTheAirUpgradeHandler startUpgrade() throws Exception {
		return startUpgrade(DeviceType.WELLO);
	}

	private OverTheAirUpgradeHandler startUpgrade(DeviceType type) throws Exception {
		KitoDeviceStandIn.Params params = new KitoDeviceStandIn.Params();
		params.model = "KitoImgA";
		params.type = type;
		AzoiDevice device = connect(params);
		// The OAD sensor's callback notification must be on for the device to ask for upgrade
		// blocks.
		device.sendSensorCallbackNotification(Sensor.TYPE_OAD, true);
		idle();
		image = File.createTempFile("imageB", ".bin");
		// The image length is 12 bytes plus 7936 blocks of 16 bytes.
		byte[] bytes = new byte[12 + 7936 * 16];
		bytes[4] = 1; // version 1: image B
		bytes[6] = (byte) 0x00; // 31744 words = 7936 blocks
		bytes[7] = (byte) 0x7C;
		try (FileOutputStream out = new FileOutputStream(image)) {
			out.write(bytes);
		}
		OverTheAirUpgradeHandler handler = device.getOverTheAirUpgradeHandler();
		handler.registerListener(recorder);
		// startUpgradeFirmware returns true when it accepts the image; the blocks are sent only as
		// the looper runs.
		assertTrue(handler.startUpgradeFirmware(image, false));
		return handler;
	}

	@Test
	public void upgradeOfMoreThan1983BlocksFinishes() throws Exception {
		startUpgrade();
		idle();

		// All 7936 blocks must arrive.
		assertEquals(7936, standIn.upgradeBlocksReceived());
		assertEquals(AzUpgradeProgrammingStatus.FINISHED, recorder.upgrade.get(recorder.upgrade.size() - 1));
	}

	@Test
	public void finishedUpgradeIsReportedOnceAndCanRunAgain() throws Exception {
		OverTheAirUpgradeHandler handler = startUpgrade();
		idle();
		assertTrue(handler.startUpgradeFirmware(image, false));
		idle();

		// Only the two FINISHED reports may remain, one per run, so a finished upgrade is reported
		// once and can be started again.
		recorder.upgrade.removeAll(Collections.singleton(AzUpgradeProgrammingStatus.PROGRESS));
		assertEquals(Arrays.asList(AzUpgradeProgrammingStatus.FINISHED, AzUpgradeProgrammingStatus.FINISHED), recorder.upgrade);
	}

	@Test
	public void blockWhoseWriteFailedIsAskedForAgainAndTheUpgradeFinishes() throws Exception {
		OverTheAirUpgradeHandler handler = startUpgrade();
		List<BluetoothGatt> gatts = shadowOf(((BluetoothManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter().getRemoteDevice(KitoDeviceStandIn.ADDRESS)).getBluetoothGatts();
		// The last GATT opened to the device is the current link whose write results the test
		// controls.
		ShadowBluetoothGatt link = shadowOf(gatts.get(gatts.size() - 1));
		link.setWriteCharacteristicResult(BluetoothStatusCodes.ERROR_UNKNOWN);
		idle(); // the device asks for block 0, whose write fails
		link.setWriteCharacteristicResult(BluetoothStatusCodes.SUCCESS);
		handler.onBlockTimer((short) 0); // and asks for it again
		idle();

		assertEquals(7936, standIn.upgradeBlocksReceived());
		assertEquals(AzUpgradeProgrammingStatus.FINISHED, recorder.upgrade.get(recorder.upgrade.size() - 1));
	}

	@Test
	public void cancelledUpgradeReportsCancelled() throws Exception {
		// Cancelling before the looper runs leaves most blocks unsent, and the link is expected to
		// be closed.
		startUpgrade().cancelUpgradeFirmware();
		idle();

		assertEquals(AzUpgradeProgrammingStatus.CANCELLED, recorder.upgrade.get(recorder.upgrade.size() - 1));
		assertTrue(standIn.upgradeBlocksReceived() < 7936);
		assertFalse(cm.getConnectionStatus());
	}

	@Test
	public void serviceModeUpgradeIsCancelledWhenTheSignalFades() throws Exception {
		startUpgrade(DeviceType.WELLO_SERVICE_MODE);
		// -160 is far weaker than any usable signal, so the service-mode upgrade is expected to be
		// cancelled.
		standIn.params.rssi = -160;
		Thread.sleep(2100); // the SDK reads the signal once a second, from its own timer thread
		idle();

		assertEquals(AzUpgradeProgrammingStatus.CANCELLED, recorder.upgrade.get(recorder.upgrade.size() - 1));
		assertTrue(standIn.upgradeBlocksReceived() < 7936);
		assertFalse(cm.getConnectionStatus());
	}

	@Test
	public void algorithmDataProcessorReplaysRecordedPackets() throws Exception {
		AzoiDevice device = connect(new KitoDeviceStandIn.Params());
		read(device, 20);
		int liveHeartRate = VitalCalculations.getInstance().getFinalHeartRate();
		int liveSpo2 = VitalCalculations.getInstance().getFinalSPO2();
		cm.close();
		idle();

		AlgorithmDataProcessor replay = AlgorithmDataProcessor.getInstance();
		// reset clears state left by the live reading before the replay starts.
		replay.reset();
		replay.start(true, false);
		// Packets are replayed in the order they arrived, keeping ECG and pulse-oximetry packets
		// interleaved as recorded.
		for (Object[] p : recorder.packets) {
			if (p[0] == Sensor.TYPE_ECG) {
				replay.onEcgReceived((byte[]) p[1]);
			} else {
				replay.onPulseOxiReceived((byte[]) p[1]);
			}
		}
		// A fixed temperature packet from which the test expects 98.6.
		replay.onTemperatureReceived(new byte[]{(byte) 0x74, 0x0E, 0, 0, 0}, DeviceType.WELLO);

		// 72 is the heart rate the default params yield; the replay must match the live values.
		assertEquals(72, liveHeartRate);
		assertEquals(liveHeartRate, replay.getHeartRate());
		assertEquals(liveSpo2, replay.getSpo2());
		assertEquals(98.6, replay.getTemperature(), 0.05);
	}

	@Test
	public void testScreenTurnsBluetoothOnThenListsTheDevice() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		KitoDeviceStandIn.install(app, new KitoDeviceStandIn.Params());
		// The adapter starts disabled, so TestActivity has to ask for Bluetooth before it can
		// scan.
		shadowOf(((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(false);
		ActivityController<TestActivity> controller = Robolectric.buildActivity(TestActivity.class).setup();

		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// the system reports the adapter on
		app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
		// Running the looper delivers the state broadcast, after which the screen scans and lists
		// the device by its address.
		idle();
		TestActivity screen = controller.get();

		assertTrue(ConnectionManager.getInstance(app).isBLEEnabled());
		assertTrue(((android.widget.TextView) screen.findViewById(com.evtarix.azoisenselib.R.id.tv_sensorname)).getText()
				.toString().contains(KitoDeviceStandIn.ADDRESS));
	}
}
