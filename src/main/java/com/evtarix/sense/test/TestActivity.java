/*
 * Test screen for the sensor SDK. It obtains the ConnectionManager and closes itself with a toast
 * if that throws. Otherwise it subscribes for discovery callbacks and listens for Bluetooth state
 * changes. Scanning starts in onResume when Bluetooth is already on, or in the receiver once it
 * turns on. Each discovered device is appended to a text view, and onDestroy stops the scan and
 * removes both registrations.
 */
package com.evtarix.sense.test;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import com.evtarix.azoisenselib.R;
import com.evtarix.sense.ConnectionManager;
import com.evtarix.sense.Device;
import com.evtarix.sense.constants.Bluetooth_State;
import com.evtarix.sense.exceptions.AzException;
import com.evtarix.sense.interfaces.ISenseConnection;

/**
 * The SDK's own test screen: asks to turn Bluetooth on when it is off, then scans (once Bluetooth is
 * on) and lists the devices found.
 */
public class TestActivity extends Activity implements ISenseConnection {

	ConnectionManager mCM;
	private TextView devices;
	/**
	 * Starts a scan only on a change to STATE_ON; the default of ERROR means an intent without the
	 * extra never matches.
	 */
	private final BroadcastReceiver bluetoothOn = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR) == BluetoothAdapter.STATE_ON) {
				mCM.scanForAzoiSense(true, "TestActivity");
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		devices = (TextView) findViewById(R.id.tv_sensorname);
		try {
			mCM = ConnectionManager.getInstance(this);
		} catch (AzException e) {
			Toast.makeText(this, R.string.ble_not_supported, Toast.LENGTH_LONG).show();
			finish();
			// The return skips all registration and leaves mCM null, which is why onResume and
			// onDestroy check it before use.
			return;
		}
		mCM.registerCallback(this);
		// Registered only on the success path, which matches onDestroy unregistering only when mCM
		// is set.
		registerReceiver(bluetoothOn, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
		// With Bluetooth off, only the prompt is shown here; scanning waits for the receiver to
		// see the adapter turn on.
		if (!mCM.isBLEEnabled()) {
			new AlertDialog.Builder(this).setTitle(R.string.app_name)
					.setMessage(com.evtarix.kito.R.string.turn_on_bluetooth)
					.setPositiveButton(android.R.string.ok, new TestActivityClickListener(this)).show();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mCM != null && mCM.isBLEEnabled()) {
			mCM.scanForAzoiSense(true, "TestActivity");
		}
	}

	@Override
	protected void onDestroy() {
		if (mCM != null) {
			// Stops the scan under the same tag that started it, then drops the callback and the
			// receiver.
			mCM.scanForAzoiSense(false, "TestActivity");
			mCM.unregisterCallback(this);
			unregisterReceiver(bluetoothOn);
		}
		super.onDestroy();
	}

	@Override
	public void onConnectionStatusChange(Bluetooth_State connectedState) {
	}

	@Override
	public void onDeviceDiscovered(Device device) {
		// One line per device: its name, two spaces, then its address.
		devices.append(device.getName() + "  " + device.getAddress() + "\n");
	}

	@Override
	public void onScanningFinished() {
	}
}
