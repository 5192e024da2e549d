/*
 * Runs the device search and connection step of pairing through the hosting KitoPairingActivity,
 * which delivers scan and connection events to the IDeviceConnection callbacks registered in
 * onResume. Each resume starts a fresh search: it closes any connection, empties both device
 * lists, then opens and scans, and each onDeviceFound copies DeviceData's list into the adapter's
 * list. Tapping a row stores that device in DeviceData and calls connectToDevice, and the
 * connecting flag then holds off further taps and scan updates. After a connection the device's
 * details are saved, and the success screen follows only if DBObjectHolder then holds device info;
 * otherwise, as on failure, the overlay with Refresh shows.
 */
package com.evtarix.kito.connection.pairing;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.evtarix.kito.BaseFragment;
import com.evtarix.kito.R;
import com.evtarix.kito.battery.BatteryData;
import com.evtarix.kito.connection.DeviceData;
import com.evtarix.kito.connection.IDeviceConnection;
import com.evtarix.kito.middleware.DatabaseHelper;
import com.evtarix.kito.middleware.db.AzyncDAO;
import com.evtarix.kito.middleware.db.DBObjectHolder;
import com.evtarix.kito.middleware.exceptions.DBOperationException;
import com.evtarix.kito.utils.Constant;
import com.evtarix.sense.AzoiDevice;
import com.evtarix.sense.BatterySensorEvent;
import com.evtarix.sense.Device;
import com.evtarix.sense.ECGSensorEvent;
import com.evtarix.sense.PulseOxiSensorEvent;
import com.evtarix.sense.SpirometerSensorEvent;
import com.evtarix.sense.TestDeviceSensorEvent;
import com.evtarix.sense.ThermometerSensorEvent;
import com.evtarix.sense.constants.Bluetooth_State;
import com.evtarix.sense.constants.DeviceType;
import com.evtarix.sense.constants.Sensor;

import java.util.ArrayList;
import java.util.List;

/**
 * Searches for devices, lists them, connects the chosen one and stores it as the user's device
 * (AzyncDAO.createOrUpdateDeviceInfo). With nothing found, or a failed connection, the failure view shows.
 */
public class DevicePairingFragment extends BaseFragment implements IDeviceConnection, AdapterView.OnItemClickListener,
        View.OnClickListener {

    private KitoPairingActivity act = null;
    /**
     * A local snapshot of DeviceData's list and the adapter's only data, so a ListView position
     * indexes it directly.
     */
    private final List<Device> devices = new ArrayList<Device>();
    private DeviceAdapter adapter = null;
    private View searchView = null, failView = null;
    private TextView txtConnecting = null;
    /**
     * True from a row tap until the connection succeeds or fails; onItemClick, onDeviceFound and
     * both connection outcome callbacks check it.
     */
    private boolean connecting = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        act = (KitoPairingActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.setup_device_connection_fragment, container, false);
        searchView = view.findViewById(R.id.llParent);
        failView = view.findViewById(R.id.fmOverlay);
        txtConnecting = (TextView) view.findViewById(R.id.txtConnecting);
        adapter = new DeviceAdapter(inflater);
        ListView lstResult = (ListView) view.findViewById(R.id.lstResult);
        lstResult.setAdapter(adapter);
        lstResult.setOnItemClickListener(this);
        ImageButton btnBack = (ImageButton) searchView.findViewById(R.id.btnBack);
        // getArguments() must not be null. A missing key counts as the try-it flow and gives the
        // blue icon; false gives the yellow one.
        btnBack.setImageResource(getArguments().getBoolean("isItForTryItFlow", true) ? R.drawable.back_blue
                : R.drawable.back_yellow);
        btnBack.setOnClickListener(this);
        // Both back buttons fall into onClick's non-Refresh branch, so they behave the same.
        failView.findViewById(R.id.btnBack).setOnClickListener(this);
        failView.findViewById(R.id.btnRefresh).setOnClickListener(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        act.setDeviceConnectionListener(this);
        // The search restarts on every resume, so coming back to this screen discards any earlier
        // list or failure overlay.
        startSearch();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Scanning stops and the listener is removed on pause; the isAdded checks in the callbacks
        // guard against events arriving when the fragment is no longer attached.
        act.startStopScanning(false);
        act.unRegisterDeviceConnectionListener("DevicePairingFragment");
    }

    private void startSearch() {
        // Clearing the flag makes the success and failure callbacks of an abandoned connection
        // return early.
        connecting = false;
        searchView.setVisibility(View.VISIBLE);
        failView.setVisibility(View.GONE);
        txtConnecting.setText(R.string.turn_on_Kito);
        // A device left connected by an earlier flow is let go before another is paired.
        act.closeConnection();
        // Both lists are emptied and the adapter is notified before scanning, so no rows from an
        // earlier search remain once scanning starts.
        act.resetDeviceList();
        devices.clear();
        adapter.notifyDataSetChanged();
        act.openConnectionAndStartScanning();
    }

    private void showFailure(String message) {
        // Clearing the flag and stopping the scan leaves Refresh, through startSearch, as the way
        // to search again.
        connecting = false;
        act.startStopScanning(false);
        searchView.setVisibility(View.GONE);
        failView.setVisibility(View.VISIBLE);
        ((TextView) failView.findViewById(R.id.txtSetupDeviceErrMessage)).setText(message);
    }

    @Override
    public void onClick(View v) {
        if (!isItSafeClick()) {
            return;
        }
        // Refresh restarts the search. Any other clicked view stops scanning, closes the
        // connection and goes to the instruction screen.
        if (v.getId() == R.id.btnRefresh) {
            startSearch();
        } else {
            act.startStopScanning(false);
            act.closeConnection();
            act.beginTransaction(Constant.ID.ID_LAUNCH_WELLO_INSTRUCTION, new Bundle());
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A second tap during a pending connection is ignored, so connectToDevice is not called
        // twice.
        if (connecting) {
            return;
        }
        connecting = true;
        act.startStopScanning(false);
        // The position indexes the same list the adapter draws from, so the stored device is the
        // one on the tapped row.
        DeviceData.getInstance().setDevice(devices.get(position));
        txtConnecting.setText(R.string.device_conneting);
        act.connectToDevice();
    }

    @Override
    public void onDeviceFound(boolean isDeviceFound, Constant.DEVICE_SCANNING_STATUS status, String title) {
        if (!isAdded() || connecting) {
            return;
        }
        // The whole list is replaced on each callback rather than appended, so the rows always
        // mirror DeviceData.
        devices.clear();
        devices.addAll(DeviceData.getInstance().getDeviceList());
        adapter.notifyDataSetChanged();
        // Failure shows only when the scan has finished with nothing found; for example,
        // SCAN_FINISHED with three devices leaves the list up for choosing.
        if (status == Constant.DEVICE_SCANNING_STATUS.SCAN_FINISHED && devices.isEmpty()) {
            showFailure(getString(R.string.device_connection_failure_not_in_proximity));
        }
    }

    @Override
    public void onSuccessfulDeviceConnection(BatteryData batteryData) {
        if (!isAdded() || !connecting) {
            return;
        }
        AzoiDevice device = (AzoiDevice) act.getBindedDevice();
        // A null firmware revision is saved as null instead of calling toString on it.
        String firmware = device.getFirmwareRevision() == null ? null : device.getFirmwareRevision().toString();
        try {
            // A database error is only logged; the outcome is judged by the DBObjectHolder check
            // below, not by the exception.
            new AzyncDAO(DatabaseHelper.getInstance(act)).createOrUpdateDeviceInfo(firmware, device.getSerialNumber(),
                    device.getAddress(), device.getDeviceType() == DeviceType.WELLO_SERVICE_MODE);
        } catch (DBOperationException e) {
            act.loge("DevicePairingFragment", "onSuccessfulDeviceConnection", e.getMessage());
        }
        // With no device info held after the save attempt, the connection is closed and the
        // invalid-serial message shows instead of the success screen.
        if (DBObjectHolder.getInstance().getDeviceInfo() == null) {
            act.closeConnection();
            showFailure(getString(R.string.invalid_serial_number_in_firmware));
            return;
        }
        connecting = false;
        act.beginTransaction(Constant.ID.ID_DEVICE_CONNECTION_SUCCESS, new Bundle());
    }

    @Override
    public void onDeviceConnectionFailure(String title, String message, Bluetooth_State status) {
        // Failures that arrive with no row tap pending are ignored.
        if (isAdded() && connecting) {
            showFailure(message);
        }
    }

    @Override
    public void onSensorHealthCheckFail(Sensor sensor) {
        // A failed health check shows the overlay even when no connection is pending, and
        // showFailure stops the scan.
        if (isAdded()) {
            showFailure(getString(R.string.device_connection_failure));
        }
    }

    /**
     * Finger-placement, measurement, battery and login callbacks have no role at this step and are
     * left empty.
     */
    @Override
    public void onFingerPlacementStatusChange(boolean deviceStatus) {
    }

    @Override
    public void onECGFingerPlaced(boolean isFingerPlaced) {
    }

    @Override
    public void onSPO2FingerPlaced(boolean isFingerPlaced) {
    }

    @Override
    public void onPulseOxiDataReceived(PulseOxiSensorEvent plusOxiSensorEvent) {
    }

    @Override
    public void onHeartRateReceived(int heartRate) {
    }

    @Override
    public void onBloodPressureReceived(int systolicPressure, int diastolicPressure) {
    }

    @Override
    public void onTemperatureReceived(ThermometerSensorEvent thermometerSensorEvent) {
    }

    @Override
    public void onECGReceived(ECGSensorEvent ecgSensorEvent) {
    }

    @Override
    public void onSpirometerReceived(SpirometerSensorEvent spirometerSensorEvent) {
    }

    @Override
    public void onBatteryStatusReceived(BatterySensorEvent batterySensorEvent) {
    }

    @Override
    public void onTestDeviceDataReceived(TestDeviceSensorEvent testDeviceSensorEvent) {
    }

    @Override
    public void onFitBitLoginStatus(boolean isSuccess) {
    }

    /**
     * One listitem_device row per found device: its name and address.
     */
    private class DeviceAdapter extends BaseAdapter {
        private final LayoutInflater inflater;

        DeviceAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        @Override
        public int getCount() {
            return devices.size();
        }

        @Override
        public Object getItem(int position) {
            return devices.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is just the position, matching how onItemClick indexes the devices list.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused and rebound on every call, so each row's text always comes
            // from the current list.
            View row = convertView != null ? convertView : inflater.inflate(R.layout.listitem_device, parent, false);
            Device device = devices.get(position);
            ((TextView) row.findViewById(R.id.device_name)).setText(device.getName());
            ((TextView) row.findViewById(R.id.device_address)).setText(device.getAddress());
            return row;
        }
    }
}
