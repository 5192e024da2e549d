/*
 * Stand-in for the Kito BLE device (no hardware here), on Robolectric's Bluetooth shadows. It
 * advertises, serves the GATT services of constants/AzoiUUID with its device information, answers
 * every read and write on the main looper (the SDK recurses on synchronous callbacks), streams
 * ECG, pulse-oxi, temperature and battery packets built from its parameters, and takes the
 * over-the-air upgrade blocks.
 *
 * API
 *   KitoDeviceStandIn device = KitoDeviceStandIn.install(context, new KitoDeviceStandIn.Params());
 *     Call it first (before a screen touches the SDK). It clears the SDK singletons an earlier
 *     test left, turns on the phone's BLE feature and Bluetooth adapter, and puts the device in
 *     range at Params.address (default ADDRESS). From then on every SDK scan finds it while the
 *     adapter is on.
 *   Params (public fields, may be changed while streaming; the next samples follow them):
 *     type (WELLO advertises 01 42, KITO_PLUS 70 31 with the battery, WELLO_SERVICE_MODE 0A 42),
 *     name, model (must hold "ImgB", or "ImgA" for a device waiting for an upgrade), firmware,
 *     serial (YYWWLLCCUUUUK, 8th character T = Kito, M/Z = Kito+), heartRate (bpm), spo2 (%),
 *     temperature (degC), respirationRate (breaths/min), pttMs (R peak to pulse foot), battery
 *     (%), charging, fingerPlaced (false: ECG lead-off and no pulse), sensorsHealthy (diagnosis
 *     reads), rssi.
 *   device.setInRange(false): the link is lost (the SDK reports DEVICE_DISCONNECTED) and it no
 *     longer advertises or connects (a connect then times out after 10 s).
 *   device.upgradeBlocksReceived(): image blocks taken in the current upgrade.
 * What a test does: install; drive the SDK (or the app); run the main looper, e.g.
 *   shadowOf(Looper.getMainLooper()).idle() after each step, and idleFor(Duration) while a
 *   reading streams (ECG 62.5 and PPG 41.7 packets/s, temperature 1/s, battery every 5 s, each
 *   while the SDK has its notifications on).
 * The shadow class below must be registered (robolectric.properties `shadows=`), as it is.
 */
package com.evtarix.sense;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.evtarix.sense.constants.AzoiUUID;
import com.evtarix.sense.constants.DeviceType;
import com.evtarix.sense.constants.SDKMode;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import static org.robolectric.Shadows.shadowOf;

public final class KitoDeviceStandIn {

	public static final String ADDRESS = "00:11:22:33:44:55";

	public static class Params {
		public String address = ADDRESS;
		public DeviceType type = DeviceType.WELLO;
		public String name = "Kito", model = "KitoImgB", firmware = "1.6.0", serial = "1612AB0T0001K";
		public int heartRate = 72, spo2 = 97, respirationRate = 15, pttMs = 240, battery = 85, rssi = -50;
		public double temperature = 37.0;
		public boolean charging = false, fingerPlaced = true, sensorsHealthy = true;
	}

	/** The phone's adapter: while it is on, an LE scan hears the installed device advertise. */
	@Implements(BluetoothAdapter.class)
	public static class ShadowScanningAdapter extends ShadowBluetoothAdapter {
		KitoDeviceStandIn device;

		@Implementation
		@Override
		protected boolean startLeScan(UUID[] serviceUuids, final BluetoothAdapter.LeScanCallback callback) {
			boolean started = super.startLeScan(serviceUuids, callback);
			final KitoDeviceStandIn d = device;
			if (started && d != null) {
				d.main.post(new Runnable() {
					@Override
					public void run() {
						if (d.inRange && isEnabled() && getLeScanCallbacks().contains(callback)) {
							callback.onLeScan(d.device, d.params.rssi, d.advertisement());
						}
					}
				});
			}
			return started;
		}
	}

	private static final int ECG_PER_TICK = 3, PPG_PER_TICK = 2, TICK_MS = 48;
	private static final double ECG_RATE = 250, PPG_RATE = 125;

	public final Params params;
	private final BluetoothDevice device;
	private final Handler main = new Handler(Looper.getMainLooper());
	private boolean inRange = true, streaming;
	private BluetoothGatt gatt;
	private BluetoothGattCallback sdk;
	private final Map<UUID, BluetoothGattCharacteristic> characteristics = new HashMap<>();
	private final Set<UUID> notifying = new HashSet<>();
	private long ecgSample, ppgSample, ticks;
	private int ecgCounter, ppgCounter, upgradeBlocks, upgradeWrites, upgradeTotal;

	private KitoDeviceStandIn(BluetoothDevice device, Params params) {
		this.device = device;
		this.params = params;
	}

	public static KitoDeviceStandIn install(Context context, Params params) {
		resetSdk();
		Context app = context.getApplicationContext();
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
		shadowOf(adapter).setEnabled(true);
		final KitoDeviceStandIn standIn = new KitoDeviceStandIn(adapter.getRemoteDevice(params.address), params);
		((ShadowScanningAdapter) Shadow.extract(adapter)).device = standIn;
		shadowOf(standIn.device).setName(params.name);
		shadowOf(standIn.device).setGattConnectionInterceptor(gatt -> standIn.connected(gatt));
		return standIn;
	}

	/** The SDK keeps its state in singletons; a new run starts them afresh. */
	static void resetSdk() {
		VitalCalculations.nullMe();
		VitalCalculations.ECG_FREQUENCY_RATE = 250;
		VitalCalculations.PPG_FREQUENCY_RATE = 125;
		ConnectionManager.SCAN_PERIOD = 20000;
		BluetoothLeService.count = 0;
		SDKManager.sdkMode = SDKMode.REAL;
		Object[][] singletons = {{ConnectionManager.class, "mConnectionManager"}, {BluetoothLeService.class, "bluetoothService"},
				{BluetoothLeOperation.class, "mOperation"}, {RawDataProcessor.class, "rawDataProcessor"},
				{SessionLogs.class, "sessionLogs"}, {AlgorithmDataProcessor.class, "algorithmDataProcessor"}};
		try {
			for (Object[] s : singletons) {
				Field f = ((Class<?>) s[0]).getDeclaredField((String) s[1]);
				f.setAccessible(true);
				f.set(null, null);
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	public void setInRange(boolean inRange) {
		this.inRange = inRange;
		if (!inRange && gatt != null) {
			shadowOf(gatt).notifyDisconnection(params.address);
		}
	}

	public int upgradeBlocksReceived() {
		return upgradeBlocks;
	}

	byte[] advertisement() {
		byte[] record = new byte[62];
		byte[] head = params.type == DeviceType.KITO_PLUS ? new byte[]{2, 1, 6, 10, (byte) 0xFF, 0x70, 0x31}
				: new byte[]{2, 1, 6, 5, (byte) 0xFF, params.type == DeviceType.WELLO_SERVICE_MODE ? (byte) 0x0A : 0x01, 0x42};
		System.arraycopy(head, 0, record, 0, head.length);
		record[12] = (byte) params.battery;
		return record;
	}

	// ------------------------------------------------------------------ GATT server

	private void connected(BluetoothGatt newGatt) {
		if (!inRange) {
			return;
		}
		gatt = newGatt;
		final ShadowBluetoothGatt shadow = shadowOf(newGatt);
		sdk = shadow.getGattCallback();
		shadow.setGattCallback(new Link(sdk));
		characteristics.clear();
		notifying.clear();
		byte[] healthy = {(byte) (params.sensorsHealthy ? 1 : 0)};
		int read = BluetoothGattCharacteristic.PROPERTY_READ, notify = BluetoothGattCharacteristic.PROPERTY_NOTIFY;
		int write = BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE;
		shadow.addDiscoverableService(service(AzoiUUID.SERVICE_DEVICE_INFORMATION,
				AzoiUUID.CHARACTERISTIC_DEVICE_INFORMATION_MODEL_NUMBER, read, params.model.getBytes(),
				AzoiUUID.CHARACTERISTIC_DEVICE_INFORMATION_SERIAL_NUMBER, read, params.serial.getBytes(),
				AzoiUUID.CHARACTERISTIC_DEVICE_INFORMATION_FIRMWARE_REVISION, read, params.firmware.getBytes(),
				AzoiUUID.CHARACTERISTIC_DEVICE_INFORMATION_PNP_ID, read, pnp()));
		shadow.addDiscoverableService(service(AzoiUUID.SERVICE_BATTERY,
				AzoiUUID.CHARACTERISTIC_BATTERY_LEVEL, read | notify, battery()));
		shadow.addDiscoverableService(service(AzoiUUID.SERVICE_PULSE_OXI,
				AzoiUUID.CHARACTERISTIC_DATA_PULSEOXI, notify, null,
				AzoiUUID.CHARACTERISTIC_CONFIG_PULSEOXI, read | write, new byte[]{0},
				AzoiUUID.CHARACTERISTIC_DIAGNOSIS_PULSEOXI, read, healthy));
		shadow.addDiscoverableService(service(AzoiUUID.SERVICE_ECG,
				AzoiUUID.CHARACTERISTIC_DATA_ECG, notify, null,
				AzoiUUID.CHARACTERISTIC_DATA2_ECG, notify, null,
				AzoiUUID.CHARACTERISTIC_CONFIG_ECG, read | write, new byte[]{0}));
		shadow.addDiscoverableService(service(AzoiUUID.SERVICE_THERMOMETER,
				AzoiUUID.CHARACTERISTIC_DATA_THERMOMETER, notify, null,
				AzoiUUID.CHARACTERISTIC_CONFIG_THERMOMETER, read | write, new byte[]{0},
				AzoiUUID.CHARACTERISTIC_DIAGNOSIS_THERMOMETER, read, healthy));
		shadow.addDiscoverableService(service(AzoiUUID.SERVICE_OAD,
				AzoiUUID.CHARACTERISTIC_IDENTITY_OAD, write | notify, null,
				AzoiUUID.CHARACTERISTIC_BLOCK_OAD, write | notify, null));
		shadow.addDiscoverableService(service(AzoiUUID.SERVICE_CONTROL_DEVICE,
				AzoiUUID.CONTROL_SERVICE_CHARACTERISTIC, read, params.name.getBytes(),
				AzoiUUID.CONTROL_SERVICE_MODE_CHARACTERISTIC, write, null));
		main.post(() -> shadow.notifyConnection(params.address));
	}

	/** A service from (characteristic, properties, value) triples; notifying ones get their CCC descriptor. */
	private BluetoothGattService service(AzoiUUID uuid, Object... chars) {
		BluetoothGattService service = new BluetoothGattService(uuid.getUuid(), BluetoothGattService.SERVICE_TYPE_PRIMARY);
		for (int i = 0; i < chars.length; i += 3) {
			int properties = (Integer) chars[i + 1];
			BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(((AzoiUUID) chars[i]).getUuid(), properties,
					BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
			c.setValue((byte[]) chars[i + 2]);
			if ((properties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
				c.addDescriptor(new BluetoothGattDescriptor(AzoiUUID.CLIENT_CHARACTERISTIC_CONFIG.getUuid(),
						BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
			}
			service.addCharacteristic(c);
			characteristics.put(c.getUuid(), c);
		}
		return service;
	}

	/** Bytes 0-1: upgrade blocks taken, 2-3: block writes seen (both big-endian), as the SDK reads them. */
	private byte[] pnp() {
		return new byte[]{(byte) (upgradeBlocks >> 8), (byte) upgradeBlocks, (byte) (upgradeWrites >> 8), (byte) upgradeWrites, 0, 0, 0};
	}

	private byte[] battery() {
		return new byte[]{(byte) (params.battery | (params.charging ? 0x80 : 0)), 0};
	}

	/** Sends a notification if the SDK has switched it on; runs on the main looper. */
	private void send(AzoiUUID uuid, byte[] value) {
		BluetoothGattCharacteristic c = characteristics.get(uuid.getUuid());
		if (gatt != null && notifying.contains(uuid.getUuid())) {
			c.setValue(value);
			sdk.onCharacteristicChanged(gatt, c);
		}
	}

	private void written(BluetoothGattCharacteristic c, byte[] value) {
		UUID uuid = c.getUuid();
		if (uuid.equals(AzoiUUID.CHARACTERISTIC_IDENTITY_OAD.getUuid()) && value.length >= 4) {
			// identify: version (odd = image B) and length in 4-byte words; only the other image is taken
			boolean imageB = (value[0] & 1) == 1;
			if (imageB != params.model.contains("ImgB")) {
				upgradeTotal = ((value[3] & 0xFF) << 8 | (value[2] & 0xFF)) / 4;
				upgradeBlocks = upgradeWrites = 0;
				askBlock(0);
			}
		} else if (uuid.equals(AzoiUUID.CHARACTERISTIC_BLOCK_OAD.getUuid()) && value.length == 18) {
			int block = (value[1] & 0xFF) << 8 | (value[0] & 0xFF);
			upgradeWrites++;
			if (block == upgradeBlocks) {
				upgradeBlocks++;
			}
			characteristics.get(AzoiUUID.CHARACTERISTIC_DEVICE_INFORMATION_PNP_ID.getUuid()).setValue(pnp());
			if (upgradeBlocks < upgradeTotal) {
				askBlock(upgradeBlocks);
			}
		} else if (uuid.equals(AzoiUUID.CONTROL_SERVICE_MODE_CHARACTERISTIC.getUuid()) && value.length > 0 && value[0] == 1) {
			// service mode: after the SDK disconnects it advertises 0A 42 and runs image A
			params.type = DeviceType.WELLO_SERVICE_MODE;
			params.model = params.model.replace("ImgB", "ImgA");
		}
	}

	private void askBlock(final int block) {
		main.post(() -> send(AzoiUUID.CHARACTERISTIC_BLOCK_OAD, new byte[]{(byte) block, (byte) (block >> 8)}));
	}

	// ------------------------------------------------------------------ sensor streams

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			if (gatt == null) {
				streaming = false;
				return;
			}
			for (int i = 0; i < ECG_PER_TICK; i++) {
				send(AzoiUUID.CHARACTERISTIC_DATA_ECG, ecgPacket());
			}
			for (int i = 0; i < PPG_PER_TICK; i++) {
				send(AzoiUUID.CHARACTERISTIC_DATA_PULSEOXI, ppgPacket());
			}
			if (ticks % 21 == 0) {
				int raw = (int) Math.round(params.temperature * (params.type == DeviceType.KITO_PLUS ? 128 : 100));
				send(AzoiUUID.CHARACTERISTIC_DATA_THERMOMETER, new byte[]{(byte) raw, (byte) (raw >> 8), 0, 0, 0});
			}
			if (ticks % 104 == 103) {
				send(AzoiUUID.CHARACTERISTIC_BATTERY_LEVEL, battery());
			}
			ticks++;
			main.postDelayed(this, TICK_MS);
		}
	};

	private void startStreaming() {
		if (!streaming && gatt != null) {
			streaming = true;
			main.postDelayed(tick, TICK_MS);
		}
	}

	private double beatPeriod() {
		return 60.0 / params.heartRate;
	}

	private static double wave(double d, double centre, double height, double width) {
		return height * Math.exp(-(d - centre) * (d - centre) / (2 * width * width));
	}

	/** P, Q, R, S and T waves around each R peak; breathing swings the R height by 15%. */
	private double ecg(double t) {
		double period = beatPeriod(), v = 0;
		long k = Math.round(t / period);
		for (long j = k - 1; j <= k + 1; j++) {
			double d = t - j * period, breath = 1 + 0.15 * Math.sin(2 * Math.PI * params.respirationRate / 60.0 * j * period);
			v += wave(d, -0.16, 0.12, 0.025) + wave(d, -0.03, -0.1, 0.008) + breath * wave(d, 0, 1, 0.015)
					+ wave(d, 0.03, -0.2, 0.008) + wave(d, 0.25, 0.3, 0.04);
		}
		return v;
	}

	/** Blood volume at the finger: a pulse rising from its foot pttMs after each R peak. */
	private double pulse(double t) {
		double period = beatPeriod(), v = 0;
		long k = (long) Math.floor((t - params.pttMs / 1000.0) / period);
		for (long j = k - 2; j <= k; j++) {
			double x = (t - j * period - params.pttMs / 1000.0) / 0.15;
			v += x > 0 ? x * x * Math.exp(2 * (1 - x)) : 0;
		}
		return v;
	}

	private byte[] ecgPacket() {
		byte[] p = new byte[20];
		for (int i = 0; i < 4; i++) {
			int sample = params.fingerPlaced ? (int) Math.round(ecg(ecgSample / ECG_RATE) * 200000) : 0;
			p[i * 4] = (byte) (params.fingerPlaced ? 0x01 : 0x98);
			put24(p, i * 4 + 1, sample);
			ecgSample++;
		}
		p[16] = (byte) ecgCounter++;
		p[17] = (byte) (ecgSample / ECG_RATE * 250);
		return p;
	}

	/** Red and IR light: R = (110 - SpO2) / 25 sets the red pulse against the IR pulse. */
	private byte[] ppgPacket() {
		byte[] p = new byte[20];
		double ratio = (110 - params.spo2) / 25.0;
		for (int i = 0; i < 3; i++) {
			double v = params.fingerPlaced ? pulse(ppgSample / PPG_RATE) : 0;
			put24(p, i * 6, (int) Math.round((params.fingerPlaced ? 80000 : 1200) * (1 + 0.02 * ratio * v)));
			put24(p, i * 6 + 3, (int) Math.round((params.fingerPlaced ? 100000 : 1500) * (1 + 0.02 * v)));
			ppgSample++;
		}
		p[18] = (byte) ppgCounter++;
		p[19] = (byte) (ppgSample / PPG_RATE * 250);
		return p;
	}

	private static void put24(byte[] p, int at, int value) {
		p[at] = (byte) (value >> 16);
		p[at + 1] = (byte) (value >> 8);
		p[at + 2] = (byte) value;
	}

	/** Hands each GATT callback to the SDK on the main looper, and lets the device see writes. */
	private final class Link extends BluetoothGattCallback {
		private final BluetoothGattCallback to;

		Link(BluetoothGattCallback to) {
			this.to = to;
		}

		@Override
		public void onConnectionStateChange(final BluetoothGatt g, final int status, final int state) {
			main.post(() -> {
				if (state == BluetoothProfile.STATE_DISCONNECTED && g == gatt) {
					gatt = null;
					notifying.clear();
				}
				to.onConnectionStateChange(g, status, state);
			});
		}

		@Override
		public void onServicesDiscovered(final BluetoothGatt g, final int status) {
			main.post(() -> to.onServicesDiscovered(g, status));
		}

		@Override
		public void onCharacteristicRead(final BluetoothGatt g, final BluetoothGattCharacteristic c, final int status) {
			main.post(() -> to.onCharacteristicRead(g, c, status));
		}

		@Override
		public void onCharacteristicWrite(final BluetoothGatt g, final BluetoothGattCharacteristic c, final int status) {
			final byte[] value = c.getValue() == null ? new byte[0] : c.getValue().clone();
			main.post(() -> {
				c.setValue(value);
				to.onCharacteristicWrite(g, c, status);
				written(c, value);
			});
		}

		@Override
		public void onDescriptorWrite(final BluetoothGatt g, final BluetoothGattDescriptor d, final int status) {
			final boolean on = Arrays.equals(d.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
			main.post(() -> {
				if (on) {
					notifying.add(d.getCharacteristic().getUuid());
					startStreaming();
				} else {
					notifying.remove(d.getCharacteristic().getUuid());
				}
				to.onDescriptorWrite(g, d, status);
			});
		}

		@Override
		public void onDescriptorRead(final BluetoothGatt g, final BluetoothGattDescriptor d, final int status) {
			main.post(() -> to.onDescriptorRead(g, d, status));
		}

		@Override
		public void onReadRemoteRssi(final BluetoothGatt g, final int rssi, final int status) {
			main.post(() -> to.onReadRemoteRssi(g, params.rssi, status));
		}
	}
}
