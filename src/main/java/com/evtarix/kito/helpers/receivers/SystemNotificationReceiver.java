/*
 * A single shared receiver for Bluetooth and battery broadcasts that passes results on to
 * registered listeners. onReceive logs Bluetooth connection events. For adapter state changes and
 * battery updates it posts a message to CallbackHandler, whose handleMessage calls
 * sendBTAdapterStateChangeCallbacks or setBatteryStatusChange, and these walk the listener list.
 * setListener and deRegister maintain that list without duplicates. The handler is built with
 * Handler's no-argument constructor, which binds it to the Looper of the thread that first calls
 * getInstance, so that thread must have a Looper.
 */
package com.evtarix.kito.helpers.receivers;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.Message;

import com.evtarix.kito.battery.BatteryData;
import com.evtarix.kito.utils.Utils;

import java.util.ArrayList;

public class SystemNotificationReceiver extends BroadcastReceiver {

    private static final String TAG = SystemNotificationReceiver.class.getName();

    /**
     * Message what codes: one for Bluetooth adapter state, which carries the state in arg1; one
     * for battery data, which carries it in obj.
     */
    private static final int HANDLER_RAISE_SYSTEM_BT_ACTION_STATUS_CHANGE = 100;
    private static final int HANDLER_RAISE_SYSTEM_BATTERY_ACTION_STATUS_CHANGE = 101;

    /**
     * Created lazily by getInstance; the private constructor allows no other way in.
     */
    private static SystemNotificationReceiver mSelf = null;
    private final CallbackHandler mCallbackHandler = new CallbackHandler(this);
    /**
     * Listeners in registration order; callbacks visit them from last to first.
     */
    private ArrayList<ISystemNotificationReceiver> mCallbackList = null;


    public interface ISystemNotificationReceiver {
        void onBTActionStateChange(int statusCode);

        void onBatteryStatusChange(BatteryData batteryInfo);
    }

    private SystemNotificationReceiver() {
        mCallbackList = new ArrayList<ISystemNotificationReceiver>();
    }

    public static SystemNotificationReceiver getInstance() {
        if (mSelf == null) {
            mSelf = new SystemNotificationReceiver();
        }

        return mSelf;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        logi("onReceive");

        String action = intent.getAction();

        // Bluetooth connect, disconnect and disconnect-request events are only logged and never
        // reach listeners.
        if (action.equals(BluetoothDevice.ACTION_ACL_CONNECTED)) {
            logi("Received: Bluetooth Connected");
        }

        if (action.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)) {
            logi("Received: Bluetooth Disconnected");
        }

        if (action.equals(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED)) {
            logi("Received: Bluetooth Disconnect Requested");
        }

        // BT
        if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {

            logi("BluetoothAdapter.ACTION_STATE_CHANGED");

            // A missing state extra gives BluetoothAdapter.ERROR, which falls to the default case
            // and is still forwarded.
            final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
            switch (state) {

                case BluetoothAdapter.STATE_OFF:
                    logi("BluetoothAdapter.STATE_OFF");
                    break;

                case BluetoothAdapter.STATE_TURNING_OFF:
                    logi("BluetoothAdapter.STATE_TURNING_OFF");
                    break;

                case BluetoothAdapter.STATE_ON:
                    logi("BluetoothAdapter.STATE_ON");
                    break;

                case BluetoothAdapter.STATE_TURNING_ON:
                    logi("BluetoothAdapter.STATE_TURNING_ON");
                    break;
                default:
                    break;
            }

            // The state goes in arg1; arg2 is unused and set to -1.
            mCallbackHandler.obtainMessage(HANDLER_RAISE_SYSTEM_BT_ACTION_STATUS_CHANGE, state, -1).sendToTarget();

        }

        // BATTERY
        else if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {

            BatteryData batteryData = new BatteryData();
            batteryData.setBatteryHealth(intent.getIntExtra(BatteryManager.EXTRA_HEALTH, 0));
            batteryData.setBatteryLevel(intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0));
            // The present flag and the technology string are read straight from getExtras().
            batteryData.setIfBatteryAvailable(intent.getExtras().getBoolean(BatteryManager.EXTRA_PRESENT));
            batteryData.setBatteryTech(intent.getExtras().getString(BatteryManager.EXTRA_TECHNOLOGY));
            batteryData.setBatteryTemperature(intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0));
            batteryData.setBatteryCurrentVoltage(intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0));
            batteryData.setChargingStatus(intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0));

            final int mobDeviceBatteryPluggedStatus = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
            batteryData.setBatteryPluggedType(mobDeviceBatteryPluggedStatus);
            // AC, USB and wireless count as plugged; 0 (on battery) or any other value counts as
            // unplugged. The initial true is always overwritten by the switch.
            boolean isPlugged = true;
            switch (mobDeviceBatteryPluggedStatus) {

                case BatteryManager.BATTERY_PLUGGED_AC:
                case BatteryManager.BATTERY_PLUGGED_USB:
                case BatteryManager.BATTERY_PLUGGED_WIRELESS:
                    isPlugged = true;
                    break;

                default:
                    isPlugged = false;
                    break;
            }
            batteryData.setBatteryPluggedStatus(isPlugged);
            mCallbackHandler.obtainMessage(HANDLER_RAISE_SYSTEM_BATTERY_ACTION_STATUS_CHANGE, batteryData).sendToTarget();


        } else if (intent.getAction().equals(Intent.ACTION_BATTERY_LOW)) {
        } else if (intent.getAction().equals(Intent.ACTION_BATTERY_OKAY)) {
        }

    }

    private void sendBTAdapterStateChangeCallbacks(int BTAdapterStateChanged) {

        logi("sendBTAdapterStateChangeCallbacks : BTAdapterStateChanged " + BTAdapterStateChanged);

        // Iterating from the end means a listener that deregisters itself during its callback
        // causes no other listener to be skipped, since only entries already visited shift.
        for (int i = mCallbackList.size() - 1; i > -1; i--) {
            mCallbackList.get(i).onBTActionStateChange(BTAdapterStateChanged);
        }
    }

    private void setBatteryStatusChange(BatteryData batteryData) {

        logi("setBatteryStatusChange : Battery Health: " + batteryData.getBatteryHealth());
        for (int i = mCallbackList.size() - 1; i > -1; i--) {
            mCallbackList.get(i).onBatteryStatusChange(batteryData);
        }

    }

    public void setListener(ISystemNotificationReceiver isnr) {
        logi("setListener");
        // Null listeners and ones already present by equals are ignored, so each listener is
        // notified at most once per event.
        if (isnr != null && !mCallbackList.contains(isnr)) {
            mCallbackList.add(isnr);
        }
    }

    public void deRegister(ISystemNotificationReceiver isnr) {
        logi("deRegister");
        // remove(Object) drops the first entry equal to isnr; listeners not in the list are
        // ignored.
        if (isnr != null && mCallbackList.contains(isnr)) {
            mCallbackList.remove(isnr);
        }
    }

    private void logi(String msg) {
        Utils.logi(TAG, msg);
    }


    /**
     * A static nested class holding an explicit reference to the receiver; since the receiver is a
     * process-wide singleton, the handler lives as long as it does.
     */
    private static class CallbackHandler extends Handler {

        private SystemNotificationReceiver mSNR = null;

        public CallbackHandler(SystemNotificationReceiver aSNR) {
            mSNR = aSNR;
        }

        @Override
        public void handleMessage(Message msg) {

            // Unknown message codes are ignored.
            switch (msg.what) {
                case HANDLER_RAISE_SYSTEM_BT_ACTION_STATUS_CHANGE:
                    mSNR.sendBTAdapterStateChangeCallbacks(msg.arg1);
                    break;
                case HANDLER_RAISE_SYSTEM_BATTERY_ACTION_STATUS_CHANGE:
                    mSNR.setBatteryStatusChange((BatteryData) msg.obj);
                    break;
            }

        }
    }

}
