/*
 * Drives one Bluetooth LE GATT connection for the bound device: it opens the link, discovers
 * services, reads device information, runs optional sensor diagnostics and then reports connection
 * states to ConnectionManager through mConnectionMgrCallbackHandler. GATT reads, characteristic
 * writes and descriptor writes are queued through mBLEOperation, and each read, write and
 * descriptor callback in gattCallback removes one entry before acting on the result. Sensor
 * notifications become SensorEvent objects in parseReceivedSensor and are posted to the bound
 * device through mAzDeviceCallbackHandler, while firmware-upgrade block notifications go to the
 * device's upgrade handler. Per-connection counters and flags are shared between the callbacks and
 * the helpers, and onDisconnection resets them before close on both paths that tear the link down.
 * The helpers look up services on mBluetoothGatt, so they need a live GATT object with discovered
 * services.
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
import android.content.Intent;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.evtarix.sense.constants.AzoiUUID;
import com.evtarix.sense.constants.BLEEnum;
import com.evtarix.sense.constants.Bluetooth_State;
import com.evtarix.sense.constants.DeviceType;
import com.evtarix.sense.constants.PacketIdentifier;
import com.evtarix.sense.constants.SDKLogMode;
import com.evtarix.sense.constants.SDKMode;
import com.evtarix.sense.constants.Sensor;
import com.evtarix.sense.exceptions.AzErrorCode;
import com.evtarix.sense.exceptions.AzException;
import com.evtarix.sense.utils.AzUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * Service for managing connection and data communication with a GATT server hosted on a
 * Bluetooth LE device.
 */
public class BluetoothLeService {

	private final static String tag = "AZOI_BluetoothLeService";
	/**
	 * Single shared instance, created on the first getInstance call and kept for the life of the
	 * process.
	 */
	private static BluetoothLeService bluetoothService = null;
	/**
	 * RSSI threshold used only for WELLO_SERVICE_MODE devices: a reading below this value cancels
	 * a running firmware upgrade in onReadRemoteRssi.
	 */
	private static final int WELLO_SERVICE_MODE_RSSI_RANGE = -150;
	
	private BluetoothManager mBluetoothManager = null;
    private BluetoothAdapter mBluetoothAdapter = null;
    private BluetoothGatt mBluetoothGatt = null;
    private String mBluetoothDeviceAddress;
    /**
     * Passed as the autoConnect argument of connectGatt when connect creates a new GATT object;
     * the branch that reuses an existing GATT object does not use it.
     */
    private boolean autoConnected = false;
    /**
     * Set when a bad diagnosis read has already raised the sensor-health callback and requested a
     * disconnect; the following disconnection event then skips the generic disconnected report and
     * clears it.
     */
    private boolean sensorHealthCallbackSent = false;
    /**
     * Set by doConnectionTimeout and cleared by onDisconnection or by the timeout branch of the
     * disconnection handler.
     */
    private boolean connectionTimeout = false;
    
    /**
     * Handler for the bound device, rebuilt on every connect call; characteristic-change events
     * are posted through it.
     */
    private CallbackHandler mAzDeviceCallbackHandler = null;
    /**
     * Field initializers run in declaration order, so cMgr is obtained before the next field wraps
     * it in a CallbackHandler; it is null if ConnectionManager.getInstance throws.
     */
    private ConnectionManager cMgr = getConnectionManager();
	private CallbackHandler mConnectionMgrCallbackHandler = new CallbackHandler(cMgr);
	
    /**
     * Bound to the looper of the thread that constructs the service; the connection timeout
     * runnable is posted to and removed from it.
     */
    private Handler mHandler = new Handler();
    /**
     * Shared operation queue; this class adds work to it from its helpers and removes one entry in
     * each read, write and descriptor callback.
     */
    private BluetoothLeOperation mBLEOperation = BluetoothLeOperation.getInstance(this);
    
    /**
     * Mirrors the last state reported to onConnectionStateChange, or STATE_CONNECTING once connect
     * has started an attempt.
     */
    private int mConnectionState = BluetoothProfile.STATE_DISCONNECTED;
    
    private SessionLogs sessionLogs = null;
    private RawDataProcessor rawDataProcessor = null;
    
    /**
     * Step counters for the chained configuration writes driven by onCharacteristicWrite; both are
     * reset to 0 in onDisconnection.
     */
    protected int pulseOxiConfigSettings = 0;
    protected int ecgConfigSettings = 0;

    /**
     * Number of counted characteristic reads expected before the connected callback: the device
     * information characteristics, plus one for battery when that read is queued.
     */
    private int characteristicReadTotalCount = 0;
	/**
	 * Counts completed reads that take part in the total; diagnosis reads do not increment it,
	 * while PnP reads do, including those made during an upgrade.
	 */
	private volatile int characteristicsReadCount = 0;
	
	/**
	 * Upgrade handler captured from the device when a weak RSSI cancels an upgrade; the
	 * disconnection handler cancels it again.
	 */
	private OverTheAirUpgradeHandler oadHandler = null;
    
	/**
	 * Upper bound on simultaneously enabled notifications, enforced in
	 * enableClientCharacteristicConfig.
	 */
	protected static final short MAX_NOTIFICATION	= 7;
	
	/**
	 * Posted with ConnectionManager.CONNECTION_TIME_OUT_PERIOD by connect, and removed once
	 * services are discovered, discovery fails, or the link drops.
	 */
	private Runnable connectionTimeOutRunnable = new Runnable() {
		@Override
		public void run() {
			doConnectionTimeout();
		}
	};
	
	/**
	 * Notifications enabled on this connection; it changes only when a CCC descriptor write is
	 * actually queued and is reset to 0 on disconnection.
	 */
	private int notificationEnableCount = 0;
	/**
	 * Periodic RSSI polling for service-mode devices; recreated on each successful service
	 * discovery and stopped by resetRssiTimer.
	 */
	private Timer rssiTimer = null;
	private TimerTask rssiTimerTask = null;

	/**
	 * Notification timing diagnostics: while startDiffCount is true, gaps between consecutive
	 * onCharacteristicChanged calls larger than 7.5 ms are collected in diff.
	 */
	ArrayList<Long> diff = new ArrayList<Long>();
	long currentMS = 0;
	long lastMS = 0;
	long diffMS = 0;
	boolean startDiffCount = false;

	/**
	 * Marks the timeout. When the link is neither connected nor still discovering services, it
	 * resets state, closes the GATT object and reports DEVICE_CONNECTION_TIMEOUT directly here;
	 * otherwise it asks cMgr to disconnect and leaves any report to the disconnection callback.
	 */
	protected void doConnectionTimeout() {
		connectionTimeout  = true;
		if(!cMgr.getConnectionStatus() && !cMgr.isDiscoveringService()){
			onDisconnection();
			close();
    		mConnectionMgrCallbackHandler.obtainMessage(
    				ConnectionManager.HANDLER_RAISE_SENSE_CONNECTION, Bluetooth_State.DEVICE_CONNECTION_TIMEOUT).sendToTarget();
		}else {
			cMgr.disconnect();
		}		
		
	}
	
	/** Returns the bluetooth connection state. **/
	 protected int getConnectionState(){
		 return mConnectionState;
	 }
	
	/**
	 * get the connection manager instance
	 */
	private static ConnectionManager getConnectionManager() {
		// Any AzException from getInstance is printed and swallowed, so the method returns null in
		// that case.
		ConnectionManager cMgr = null;
		try {
			cMgr = ConnectionManager.getInstance(ConnectionManager.getContext());
		} catch (AzException e) {
			e.printStackTrace();
		}
		return cMgr;
	}
	
	/** Get the bluetooth gatt object and return it **/
	protected BluetoothGatt getGatt() {
		return mBluetoothGatt;
	}
	
	/**
	 * Returns the same gattCallback instance that connect passes to connectGatt.
	 */
	protected BluetoothGattCallback getGattCallback()
	{
		return gattCallback;
	}
    
    /**
     * Context used for connectGatt, the system Bluetooth service lookup and local broadcasts;
     * every getInstance call overwrites it and onDisconnection sets it to null.
     */
    private Context mContext;

    /** Creates the service and initializes a reference to the local Bluetooth adapter.
     * 
     * @throws AzException if Bluetooth LE is not supported.
     */
    private BluetoothLeService(Context context) throws AzException {
    	// initialize needs mContext, so it is assigned first; a missing BluetoothManager or
    	// adapter turns into BLE_NOT_SUPPORTED.
    	mContext = context;
    	sessionLogs = SessionLogs.getInstance();
    	rawDataProcessor = RawDataProcessor.getInstance();
    	if(!initialize()) {
    		throw new AzException(AzErrorCode.BLE_NOT_SUPPORTED);
    	}
    }
    
    /** Create and return the bluetoothlesevice instance **/
    public static BluetoothLeService getInstance(Context context) throws AzException{
    	// Creates the instance lazily; later calls keep the existing object and only replace its
    	// context with the one given.
    	if(bluetoothService == null) {
    		bluetoothService = new BluetoothLeService(context);
    	}
    	bluetoothService.mContext = context;
    	return bluetoothService;
    }
	
    /** Gatt Callback implementation. **/
	private BluetoothGattCallback gattCallback = new BluetoothGattCallback() {

		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			if(SDKManager.sdkLogMode ==  SDKLogMode.DEBUG){
			     Log.i(tag, "onConnectionStateChange: status="+status + "newState="+ newState);
			}
			// The new state is stored first, so getConnectionState also reflects states not
			// handled below, such as disconnecting.
			mConnectionState = newState;
			// Connecting only forwards DEVICE_CONNECTING; no other state changes.
			if(newState == BluetoothProfile.STATE_CONNECTING) {
				mConnectionMgrCallbackHandler.obtainMessage(ConnectionManager.HANDLER_RAISE_SENSE_CONNECTION, 
						Bluetooth_State.DEVICE_CONNECTING).sendToTarget();
			}
			else if (newState == BluetoothProfile.STATE_CONNECTED) {
            	// On connect the device is recorded as last connected, which connect later
            	// compares with the bound device to decide on a cache refresh, and service
            	// discovery starts; DEVICE_CONNECTED is raised only after discovery and any reads
            	// complete.
            	cMgr.setLastConnectedDevice(cMgr.getBindedDevice());
                cMgr.setDiscoveringService(true);
				//Current Connection in Progress 
             	if(SDKManager.sdkLogMode ==  SDKLogMode.DEBUG){ Log.i(tag, "Connection in progress.. Discovering Services"); }
            	gatt.discoverServices();
        		
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {

            	// Disconnection first stops the pending timeout and any upgrade handler captured
            	// by the RSSI check, then resets per-connection state and releases the GATT object
            	// before choosing which state to report.
            	mHandler.removeCallbacks(connectionTimeOutRunnable);

				if(oadHandler != null)
				{
					oadHandler.cancelUpgradeFirmware();
				}

				onDisconnection();
            	close();
            	
            	// A disconnect requested by a failed diagnosis has already sent its own health
            	// callback, so the generic report is skipped and the flag is cleared for the next
            	// connection.
            	if( sensorHealthCallbackSent == false ) {
                	
                	if( connectionTimeout == false ) {
                		// Status 133 is reported as BLUETOOTH_GATT_ERROR; any other status as
                		// DEVICE_DISCONNECTED.
                		if(status == 133) {
                			Log.i(tag, "********************** BLUETOOTH_GATT_ERROR ****************************");
                			mConnectionMgrCallbackHandler.obtainMessage(ConnectionManager.HANDLER_RAISE_SENSE_CONNECTION, 
                					Bluetooth_State.BLUETOOTH_GATT_ERROR).sendToTarget();
                		} else {
                			Log.i(tag, "********************** DEVICE_DISCONNECTED ****************************");
                			mConnectionMgrCallbackHandler.obtainMessage(ConnectionManager.HANDLER_RAISE_SENSE_CONNECTION, 
                        	Bluetooth_State.DEVICE_DISCONNECTED).sendToTarget();
                		}
                	}
                	else {
                		Log.i(tag, "********************** DEVICE_CONNECTION_TIMEOUT ****************************");
                		mConnectionMgrCallbackHandler.obtainMessage(ConnectionManager.HANDLER_RAISE_SENSE_CONNECTION, 
                				Bluetooth_State.DEVICE_CONNECTION_TIMEOUT).sendToTarget();
                		connectionTimeout  = false;
                	}
                	
                } else {
                	sensorHealthCallbackSent = false;
                	Log.w(tag, "Disconnection due to bad sensor state");
                } 
            	Log.i(tag, "********************** DISCONNECTED ****************************");

            }
        }
		
		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			// Only GATT_SUCCESS and GATT_FAILURE are handled; any other status leaves the timeout
			// runnable pending.
			if (status == BluetoothGatt.GATT_SUCCESS) { 
				cMgr.setDiscoveringService(false);
				mHandler.removeCallbacks(connectionTimeOutRunnable);
				// For the service-mode device type RSSI polling is restarted; resetting first
				// keeps only one timer running.
				if(((AzoiDevice)cMgr.getBindedDevice()).getDeviceType() == DeviceType.WELLO_SERVICE_MODE)
				{
					resetRssiTimer();
					startToReadRSSI();
				}
				//For Real Mode 
				Log.i(tag, SDKManager.sdkMode+"");
				 // In REAL mode the connected callback waits until the queued information and
				 // battery reads finish in onCharacteristicRead; any other mode reports connected
				 // at once without reading.
				 if(SDKManager.sdkMode ==  SDKMode.REAL){
					 loadBindedDeviceInformation(); 
					 loadDeviceBatteryInformation();
				 }else{
					 sendCallbackForConnect();
				 }

	        }else if(status == BluetoothGatt.GATT_FAILURE){
	        	mConnectionMgrCallbackHandler.obtainMessage(ConnectionManager.HANDLER_RAISE_SENSE_CONNECTION, 
    					Bluetooth_State.DEVICE_SERVICE_NOT_DISCOVERED).sendToTarget();
	        	mHandler.removeCallbacks(connectionTimeOutRunnable);
	        }
			
		}
	    
        @Override
        public void onCharacteristicRead(BluetoothGatt gatt,
                BluetoothGattCharacteristic characteristic,
                int status) {
        	
        	// Every read completion removes one queued entry before the value is examined,
        	// whichever characteristic it belongs to.
        	mBLEOperation.remove();

        	// Characteristics are matched by comparing UUID strings; each matched device
        	// information read increments characteristicsReadCount.
        	if(characteristic.getUuid().toString().equals(AzoiUUID.CHARACTERISTIC_DEVICE_INFORMATION_FIRMWARE_REVISION.getUuid().toString())) {

        		String firmwareRevision = new String(characteristic.getValue());
        		// The parsed firmware version is stored on the bound device; the completion check
        		// below compares it against diagnosisCheckFirmwareVersion, and since that check
        		// waits for all counted reads, it is set by then whenever the firmware
        		// characteristic is among them.
        		FirmwareVersion currentFirmwareVersion = new FirmwareVersion(firmwareRevision);
        		((AzoiDevice)cMgr.getBindedDevice()).setFirmwareRevision(currentFirmwareVersion);
        		
        		sessionLogs.setFirmwareVersion(firmwareRevision);
        		
        		characteristicsReadCount++;
        		if(SDKManager.sdkLogMode ==  SDKLogMode.DEBUG){
        			Log.i(tag, "onCharacteristicRead: CHARACTERISTIC_DEVICE_INFORMATION_FIRMWARE_REVISION");
        		}

        	}else if(characteristic.getUuid().toString().equals(AzoiUUID.CHARACTERISTIC_DEVICE_INFORMATION_MODEL_NUMBER.getUuid().toString())) {
        		((AzoiDevice)cMgr.getBindedDevice()).setModelNumber(new String(characteristic.getValue()));
        		characteristicsReadCount++;
        		if(SDKManager.sdkLogMode ==  SDKLogMode.DEBUG){			        
        			Log.i(tag, "onCharacteristicRead: CHARACTERISTIC_DEVICE_INFORMATION_MODEL_NUMBER");
        		}
        	
        	}else if(characteristic.getUuid().toString().equals(AzoiUUID.CHARACTERISTIC_DEVICE_INFORMATION_SERIAL_NUMBER.getUuid().toString())) {

        		String deviceSerialNumber = new String(characteristic.getValue());
        		((AzoiDevice)cMgr.getBindedDevice()).setSerialNumber(deviceSerialNumber);
        		
        		sessionLogs.setDeviceSerialNumber(deviceSerialNumber);
        		sessionLogs.setDeviceName(((AzoiDevice)cMgr.getBindedDevice()).getName());
        		
        		characteristicsReadCount++;
        		if(SDKManager.sdkLogMode ==  SDKLogMode.DEBUG){
        			Log.i(tag, "onCharacteristicRead: CHARACTERISTIC_DEVICE_INFORMATION_SERIAL_NUMBER");
        		}
        	
        	}else if(characteristic.getUuid().toString().equals(AzoiUUID.CHARACTERISTIC_BATTERY_LEVEL.getUuid().toString())){
        		
        		// The battery read goes through parseReceivedSensor only to obtain a
        		// BatterySensorEvent, which is not posted; bit 7 of the first byte is taken as the
        		// charging flag and the byte with bit 7 cleared as the level, both copied to the
        		// bound device.
        		Sensor sensor = AzoiUUID.sensorLookupFromUUID.get(characteristic.getService().getUuid());
				BatterySensorEvent sensorEvent = ((BatterySensorEvent)parseReceivedSensor(sensor, characteristic));
        		
        		byte[] batteryByteArray = characteristic.getValue();
        		sensorEvent.setIsCharging(AzUtils.getBit(batteryByteArray[0], 7) > 0);
        		((AzoiDevice)cMgr.getBindedDevice()).setBatteryLevel(Byte.valueOf(AzUtils.unSetBit(batteryByteArray[0], 7)).intValue());
        		((AzoiDevice)cMgr.getBindedDevice()).setChargingStatus(sensorEvent.getIsCharging());
        		((AzoiDevice)cMgr.getBindedDevice()).setBatteryCheckState(AzUtils.isBatteryLevelCheckRequired(batteryByteArray));
			 	
        		characteristicsReadCount++;
        		if(SDKManager.sdkLogMode ==  SDKLogMode.DEBUG){
        			Log.i(tag, "onCharacteristicRead: CHARACTERISTIC_BATTERY_LEVEL");
        		}
        	}else if(characteristic.getUuid().toString().equals(AzoiUUID.CHARACTERISTIC_DIAGNOSIS_PULSEOXI.getUuid().toString())) {
        		
        		// A first byte of 0x00 marks the pulse oxi sensor bad; any other value leaves the
        		// device's health state unchanged. Diagnosis reads never increment
        		// characteristicsReadCount.
        		if(characteristic.getValue()[0] == 0x00) {
        			((AzoiDevice)cMgr.getBindedDevice()).setPulseOxiHealthCheck(false);
        			Log.e(tag, "Pulse Oxi Sensor is in BAD STATE");
        			
        			// Only the first bad sensor on a connection raises the health callback and the
        			// disconnect; the flag also suppresses the generic disconnected report that
        			// follows.
        			if( sensorHealthCallbackSent == false ) { 
        				sensorHealthCallbackSent = true;
        				((AzoiDevice)cMgr.getBindedDevice()).sendSensorHealthCheckCallback(Sensor.TYPE_PULSE_OXI);
        				Log.e(tag, "Disconnecting due to pulse oxi sensor is in BAD STATE");
        				cMgr.disconnect();
        			}
        			
        		}
        		
        	}else if(characteristic.getUuid().toString().equals(AzoiUUID.CHARACTERISTIC_DIAGNOSIS_THERMOMETER.getUuid().toString())) {
        		
        		// Same rule as the pulse oxi diagnosis: a first byte of 0x00 means bad, and the
        		// health callback and disconnect happen at most once per connection.
        		if(characteristic.getValue()[0] == 0x00) {
        			((AzoiDevice)cMgr.getBindedDevice()).setThermometherHealthCheck(false);
        			Log.e(tag, "Thermometer sensor is in BAD STATE");
        			
        			if( sensorHealthCallbackSent == false ) { 
        				sensorHealthCallbackSent = true;
        				((AzoiDevice)cMgr.getBindedDevice()).sendSensorHealthCheckCallback(Sensor.TYPE_THERMOMETER);
        				Log.e(tag, "Disconnecting due to thermometer sensor is in BAD STATE");
        				cMgr.disconnect();
        			}
        			
        		}
        		
        	}else if(characteristic.getUuid().toString().equals(AzoiUUID.CHARACTERISTIC_DEVICE_INFORMATION_PNP_ID.getUuid().toString())) {

			   	// PnP reads count during the initial information load and also occur during a
			   	// firmware upgrade, when onCharacteristicChanged reads this characteristic on
			   	// every 1984th block notification.
			   	characteristicsReadCount++;
				// oadReadIndex holds the block index deferred by that periodic read, and the
				// upgrade handler is resumed with it here; it goes back to -1 only in
				// onDisconnection.
				if(oadReadIndex != -1) {

					try {
						
						((AzoiDevice)cMgr.getBindedDevice()).getOverTheAirUpgradeHandler().onBlockTimer(oadReadIndex);						
					} catch (AzException e) {

						e.printStackTrace();
					}
				}
				
				// The first two bytes are decoded as the block count and the next two as the write
				// count, so the value must be at least four bytes long.
				byte[] tmpArray = characteristic.getValue();
			
				((AzoiDevice)cMgr.getBindedDevice()).setTmpBlockCount(AzUtils.getIntFrom2Bytes(tmpArray[0], tmpArray[1]));
				((AzoiDevice)cMgr.getBindedDevice()).setTmpWriteCount(AzUtils.getIntFrom2Bytes(tmpArray[2], tmpArray[3]));
				
				if(SDKManager.sdkLogMode ==  SDKLogMode.DEBUG){
					Log.i(tag, "onCharacteristicRead: CHARACTERISTIC_DEVICE_INFORMATION_PNP_ID: " + "Block Count: " + AzUtils.getIntFrom2Bytes(tmpArray[0], tmpArray[1]) + ", Write Count: " + AzUtils.getIntFrom2Bytes(tmpArray[2], tmpArray[3]));
				}
				
			}
        	
        	if(SDKManager.sdkLogMode ==  SDKLogMode.DEBUG){
				Log.i(tag, "onCharacteristicRead: " + characteristicsReadCount + ", " + characteristicReadTotalCount + ", " + ((AzoiDevice)cMgr.getBindedDevice()).getDeviceType() + ", model: " + ((AzoiDevice)cMgr.getBindedDevice()).getModelNumber());
			}
        	// This branch runs once per connection: when the counted reads reach the expected
        	// total, the flag blocks any later match and the counter restarts from 0. Example:
        	// four information characteristics plus battery give a total of 5, so the fifth
        	// counted read triggers it.
        	if(characteristicsReadCount == characteristicReadTotalCount && connectionCallbackHasSent == false) { 
        		connectionCallbackHasSent = true;
        		if(SDKManager.sdkLogMode ==  SDKLogMode.DEBUG){
        			Log.i(tag, "onCharacteristicRead_read_total_count_match: " + characteristicsReadCount + ", " + characteristicReadTotalCount + ", " + ((AzoiDevice)cMgr.getBindedDevice()).getDeviceType() + ", model: " + ((AzoiDevice)cMgr.getBindedDevice()).getModelNumber());
        		}
        		characteristicsReadCount = 0;//reset the value
				
        		
        		// The model number string selects the image type; a model containing neither ImgB
        		// nor ImgA gets no connected callback from this branch.
        		if(((AzoiDevice)cMgr.getBindedDevice()).getModelNumber().contains("ImgB")){
					//check for the diagnosis check requirement
					FirmwareVersion currentFirmwareVersion = ((AzoiDevice)cMgr.getBindedDevice()).getFirmwareRevision();
					// Diagnosis reads are queued for KITO_PLUS at any firmware and for WELLO only
					// at diagnosisCheckFirmwareVersion or later; their results arrive later in
					// this same callback and may disconnect the device after it has been reported
					// connected.
					if(((AzoiDevice)cMgr.getBindedDevice()).getDeviceType() == DeviceType.KITO_PLUS ||(((AzoiDevice)cMgr.getBindedDevice()).getDeviceType() == DeviceType.WELLO && currentFirmwareVersion.compareTo(diagnosisCheckFirmwareVersion) >= 0)) {
						//perform the sensor diagnosis check
						checkPulseOxiHealth();
						checkThermometerHealth();
					}else {
						Log.i(tag,"Sensor Diagnosis check is not required for this device and version");
					}
					
					if(SDKManager.sdkLogMode ==  SDKLogMode.DEBUG){ Log.i(tag,"Sensor Diagnosis check is performed.."); }
					
					try {
        			
            				((AzoiDevice)cMgr.getBindedDevice()).setImageType('B');
            			
            				BluetoothGattService aService = null;
        					// Battery notifications are enabled only when the battery service
        					// exists. If enabling throws, for example at the notification cap, the
        					// error is logged and sendCallbackForConnect is skipped.
        					aService = mBluetoothGatt.getService(AzoiUUID.getSensorServiceUUID(Sensor.TYPE_BATTERY));
        					if (aService != null) {
        						if(SDKManager.sdkLogMode ==  SDKLogMode.DEBUG){ Log.i(tag, "enableSensorNotificationState"); }
        					  	enableSensorNotificationState(Sensor.TYPE_BATTERY, true);
        				  	}
            				
    					
            			sendCallbackForConnect();	
        			
        			} catch (AzException e) {
        				Log.i(tag, e.getMessage());
        				e.printStackTrace();
        			}	
					
        			
        		}else if(((AzoiDevice)cMgr.getBindedDevice()).getModelNumber().contains("ImgA")){
        			((AzoiDevice)cMgr.getBindedDevice()).setImageType('A');
					sendCallbackForConnect();
        		}
        		
        	}
			
        }
        
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        	
        	
        	// The first notification after startDiffCount only sets currentMS, because currentMS
        	// is still 0. Example: notifications at 1000, 1010 and 1012 ms record 10 and skip 2,
        	// but currentMS still moves to 1012.
        	if( startDiffCount == true ) {
        		lastMS = System.currentTimeMillis();
        		diffMS = lastMS-currentMS;
        		if( currentMS != 0 && diffMS > 7.5) {
        			Log.i("time_interval","" + diffMS);
            		diff.add(diffMS);
        		}
        		currentMS = lastMS;
        		
        	}
        	if(SDKManager.sdkLogMode ==  SDKLogMode.DEBUG){ Log.i(tag, "onCharacteristicChanged for " + characteristic.getService().getUuid()); }
			// The sensor is found from the owning service's UUID; notifications from an unmapped
			// service are dropped here.
			Sensor sensor = AzoiUUID.sensorLookupFromUUID.get(characteristic.getService().getUuid());
			if(sensor == null) {
				if(SDKManager.sdkLogMode ==  SDKLogMode.DEBUG){ Log.e(tag, "sensor is null - " + sensor); }
				return;
			}
			
			// ECG DATA2 notifications only get an extra debug log here; parseReceivedSensor tags
			// them ECG2.
			if(sensor == Sensor.TYPE_ECG) {
				if(characteristic.getUuid().toString().equals(AzoiUUID.CHARACTERISTIC_DATA2_ECG.getUuid().toString())) {
					if(SDKManager.sdkLogMode ==  SDKLogMode.DEBUG){ Log.i(tag, characteristic.getService().getUuid() + ""); }
				} 
			} 
			
			// Events are built from a copy of the value; sensor types that parseReceivedSensor
			// does not handle give null and are dropped.
			SensorEvent sensorEvent = parseReceivedSensor(sensor, characteristic);
			if(sensorEvent == null) {
				if(SDKManager.sdkLogMode ==  SDKLogMode.DEBUG){ Log.e(tag, "onCharacteristicChanged: sensorEvent is null for " + characteristic.getUuid()); }
				return;
			}

			// Ordinary sensor events are posted to the bound device's handler; upgrade
			// notifications are consumed here as block requests instead.
			if(sensor != Sensor.TYPE_OAD)
			{

				if(SDKManager.sdkLogMode ==  SDKLogMode.DEBUG){ Log.i(tag, "onCharacteristicChanged: sensorEvent " + sensorEvent.toString()); }
				mAzDeviceCallbackHandler.obtainMessage(AzoiDevice.HANDLER_RAISE_CHARACTERISTICS_CHANGED, sensorEvent).sendToTarget();
			}
			else
			{

				if(SDKManager.sdkLogMode ==  SDKLogMode.DEBUG){ Log.i(tag, "onCharacteristicChanged: TYPE_OAD: " + AzUtils.byteArrayToInt(characteristic.getValue())); }

				try {
					
					// The notification's first two bytes are the requested block index in
					// little-endian order. count is a static counter reset on disconnection; on
					// every 1984th notification the PnP characteristic is read and the index
					// stored, so the upgrade handler is resumed from onCharacteristicRead rather
					// than now.
					short blockIndex = BluetoothLeService.getShortFromLittleEndianRange(characteristic.getValue());
					count++;
					// periodically read the PnP characteristic before continuing with the block
					if(count % 1984 == 0) {
						readCharacteristic(pnpCharacteristic);
						oadReadIndex = blockIndex;
					}else {
						((AzoiDevice)cMgr.getBindedDevice()).getOverTheAirUpgradeHandler().onBlockTimer(blockIndex);
					}
						
					
				} catch (AzException e) {

					e.printStackTrace();
				}
				
				
			}
			//Send the callback for connect when the battery service is available
			if(sensor == Sensor.TYPE_BATTERY && cMgr.getConnectionStatus() == false) {
				sendCallbackForConnect();
			}
        }

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			// Write completions match UUIDs case-insensitively. The queue entry is removed for
			// every write, failed ones included, before any follow-up write is queued.
			if( characteristic.getUuid().toString().equalsIgnoreCase( AzoiUUID.CONTROL_SERVICE_MODE_CHARACTERISTIC.getUuid().toString() ) ) {
                Log.i("onCharacteristicWrite", "CONTROL_SERVICE_MODE_CHARACTERISTIC");
            }else if(SDKManager.sdkLogMode ==  SDKLogMode.DEBUG){ Log.i(tag, "onCharacteristicWrite=" + characteristic.getUuid() + "status=" + status); }
			mBLEOperation.remove();
			
			if(characteristic.getUuid().toString().equalsIgnoreCase(AzoiUUID.CHARACTERISTIC_BLOCK_OAD.getUuid().toString())) {
				// no further handling for OAD block writes
			}else if( characteristic.getUuid().toString().equalsIgnoreCase( AzoiUUID.CONTROL_SERVICE_MODE_CHARACTERISTIC.getUuid().toString() ) ) {
			    // After a successful write of the service-mode characteristic, queued by
			    // switchToServiceMode, the link is disconnected; a failed write is only logged.
			    if( status == BluetoothGatt.GATT_SUCCESS ) {
			    	if(SDKManager.sdkLogMode ==  SDKLogMode.DEBUG){ Log.i(tag, "CONTROL_SERVICE_CHAR: Success. status="+status); }
			        cMgr.disconnect();
			    }else{
			    	if(SDKManager.sdkLogMode ==  SDKLogMode.DEBUG){ Log.i(tag, "CONTROL_SERVICE_CHAR: Failure. status="+status); }
			    }
			}else if(characteristic.getUuid().toString().equalsIgnoreCase(AzoiUUID.CHARACTERISTIC_CONFIG_PULSEOXI.getUuid().toString())){
				
				// The sensors-off broadcast is sent only when the written value is non-empty and
				// every byte is 0x00; the loop stops at the first non-zero byte, and an empty
				// value leaves the flag false. It is sent whatever the write status.
				byte[] sensorValueByteArray = characteristic.getValue();
				boolean isPulseOxySensorOff = false;
				for(int i =0;i<sensorValueByteArray.length;++i){
					if( sensorValueByteArray[i] == 0x00){
						isPulseOxySensorOff = true;
					}else{
						isPulseOxySensorOff = false;
						break;
					}
				}
				if(isPulseOxySensorOff){
					Intent intent = new Intent("com.evtarix.kito.SENSORS_OFF");
					LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
				}
				
			    if( status == BluetoothGatt.GATT_SUCCESS ) {
			        
			            if(SDKManager.sdkLogMode ==  SDKLogMode.DEBUG){ Log.i("AZOI_BluetoothLeService_pulseOxiConfiSettings", "pulseOxiConfiSettings = " + pulseOxiConfigSettings); }
			            // Each successful config write queues the next step: 0 writes Reg33, 1
			            // Reg32, 2 Reg34, 3 handle 31, after which the counter is 4 and nothing
			            // more follows. The counter is reset only in onDisconnection, so the chain
			            // runs once per connection, started by the first successful pulse oxi
			            // config write, such as the one from enablePulseOxi.
			            if( pulseOxiConfigSettings == 0 ) {
			                pulseOxiConfigSettingsWriteForReg33();
			            } else if( pulseOxiConfigSettings == 1 ) {
			                pulseOxiConfigSettingsWriteForReg32();
			            } else if( pulseOxiConfigSettings == 2 ) {
			                pulseOxiConfigSettingsWriteForReg34();
			            } else if( pulseOxiConfigSettings == 3 ) {
			                pulseOxiConfigSettingsWriteForCharacteristicHandle31();
			            }
			            pulseOxiConfigSettings++;
			       
			    }
			    
			}else if(characteristic.getUuid().toString().equalsIgnoreCase(AzoiUUID.CHARACTERISTIC_CONFIG_ECG.getUuid().toString())) {
			    
				// Same all-zero check as for pulse oxi, applied to the written ECG config value.
				byte[] sensorValueByteArray = characteristic.getValue();
				boolean isECGSensorOff = false;
				for(int i =0;i<sensorValueByteArray.length;++i){
					if( sensorValueByteArray[i] == 0x00){
						isECGSensorOff = true;
					}else{
						isECGSensorOff = false;
						break;
					}
				}
				if(isECGSensorOff){
					Intent intent = new Intent("com.evtarix.kito.SENSORS_OFF");
					LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
				}
				
				if( status == BluetoothGatt.GATT_SUCCESS ) {
				    
				        // At step 0 the sampling-rate write is tried; if it does not apply, the
				        // gain write is queued at once and the counter jumps to 2. Otherwise the
				        // counter becomes 1, and the next successful config write queues the gain
				        // write and moves it to 2, after which nothing more is chained.
				        if( ecgConfigSettings == 0 ) {
				            boolean spsSettings = setSamplingRateForECG();
				            if( !spsSettings ) {
				                ecgGainSettings();
				                ecgConfigSettings++;
				            }
				        } else if( ecgConfigSettings == 1 ) {
				            ecgGainSettings();
				        }
				        ecgConfigSettings++;
				    
				}
				
			}
			
		}

		@Override
		public void onDescriptorRead(BluetoothGatt gatt,
				BluetoothGattDescriptor descriptor, int status) {
			if(SDKManager.sdkLogMode ==  SDKLogMode.DEBUG){ Log.i(tag, "onDescriptorRead=" + descriptor.getCharacteristic().getUuid() + "status=" + status); }
			mBLEOperation.remove();
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt gatt,
				BluetoothGattDescriptor descriptor, int status) {
			if(SDKManager.sdkLogMode ==  SDKLogMode.DEBUG){ Log.i(tag, "onDescriptorWrite=" + descriptor.getCharacteristic().getUuid() + "status=" + status); }
			// Completion of a CCC descriptor write queued by enableClientCharacteristicConfig;
			// only the queue entry is released and the status is not examined.
			mBLEOperation.remove();
		}

		@Override
		public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
			
		}
		
		// Only the service-mode device type reacts: with an upgrade handler present and RSSI below
		// -150, the handler is kept in oadHandler and its upgrade cancelled. The read status is
		// not checked and nothing disconnects here.
		@Override
		public void onReadRemoteRssi (BluetoothGatt gatt, int rssi, int status){

			AzoiDevice azoiDevice = ((AzoiDevice)cMgr.getBindedDevice());
			if(SDKManager.sdkLogMode ==  SDKLogMode.DEBUG){ Log.d(tag, "BluetoothLeService: onReadRemoteRssi, RSSI: " + rssi + " device type: " + azoiDevice.getDeviceType()); }

			if(azoiDevice.getDeviceType() == DeviceType.WELLO_SERVICE_MODE) {
				try {
					if(azoiDevice.getOverTheAirUpgradeHandler() != null && rssi < WELLO_SERVICE_MODE_RSSI_RANGE) {
						Log.i(tag, "Disconnecting the device due to the proximity range");
						oadHandler = azoiDevice.getOverTheAirUpgradeHandler();
						if(oadHandler != null){
							oadHandler.cancelUpgradeFirmware();
						}
					}
				} catch (AzException e) {
					e.printStackTrace();
				}
			}

		}

		// Polls RSSI every 1000 ms, starting immediately, on a java.util.Timer thread; results
		// arrive in onReadRemoteRssi. The task cancels itself once mBluetoothGatt is cleared, but
		// the Timer thread stops only through resetRssiTimer.
		private void startToReadRSSI() {
			rssiTimer = new Timer();
			rssiTimerTask = new TimerTask() {

				@Override
				public void run() {
					if(mBluetoothGatt == null)
					{
						cancel();
					}
					else
					{
						boolean rssiStatus = mBluetoothGatt.readRemoteRssi();
						if(SDKManager.sdkLogMode ==  SDKLogMode.DEBUG){ Log.d(tag, "RSSI" + rssiStatus); }
					}

				}

			};
			rssiTimer.schedule(rssiTimerTask, 0, 1000);

		}
    };


	/**
	 * Guards the read-completion branch so DEVICE_CONNECTED is raised from it at most once per
	 * connection.
	 */
	private boolean connectionCallbackHasSent = false;
	/**
	 * Block index deferred while the periodic PnP read is in flight; -1 means none is pending.
	 */
	private short oadReadIndex = -1;
	/**
	 * Device information PnP characteristic, captured in loadBindedDeviceInformation and read
	 * periodically during upgrades; null until then.
	 */
	BluetoothGattCharacteristic pnpCharacteristic = null;
	/**
	 * Static count of upgrade block notifications, driving the periodic PnP read and reset to 0 on
	 * disconnection.
	 */
	protected static int count = 0;
	
	/** Initializes a reference to the local Bluetooth adapter.
	 * 
	 * @return Return true if the initialization is successful.
	 */
	private boolean initialize() {
        // The manager is looked up once, while the adapter is fetched on every call; either being
        // null makes the constructor throw BLE_NOT_SUPPORTED.
        if (mBluetoothManager == null) {
           mBluetoothManager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
           if (mBluetoothManager == null) {
               return false;
           }

        }

        mBluetoothAdapter = mBluetoothManager.getAdapter();
        
        if (mBluetoothAdapter == null) {
            return false;
        }
       
        return true;
    }

	/**
     * Connects to the GATT server hosted on the Bluetooth LE device.
     *
     * @param address The device address of the destination device.
     *
     * @return Return true if the connection is initiated successfully. The connection result
     *         is reported asynchronously through the
     *         {@code BluetoothGattCallback#onConnectionStateChange(android.bluetooth.BluetoothGatt, int, int)}
     *         callback.
     */
   protected boolean connect(final String address) {

	// A null adapter or address fails with no side effects; past this check
	// mAzDeviceCallbackHandler is rebuilt for whatever device cMgr currently has bound.
	if (mBluetoothAdapter == null || address == null) {
		if(SDKManager.sdkLogMode ==  SDKLogMode.DEBUG){ Log.d(tag, "BluetoothAdapter not initialized or unspecified address."); }
		return false;
	}

	mAzDeviceCallbackHandler = new CallbackHandler(cMgr.getBindedDevice());
	   
	// Previously connected device. Try to reconnect.
	if (mBluetoothDeviceAddress != null && address.equals(mBluetoothDeviceAddress)
	      && mBluetoothGatt != null) {
		// Reconnecting to the same address reuses the existing GATT object and skips the cache
		// refresh; the timeout is posted before connect so it covers this attempt too.
		if(SDKManager.sdkLogMode ==  SDKLogMode.DEBUG){ Log.d(tag, "BluetoothLeService: Trying to use an existing mBluetoothGatt for connection."); }
       	//Start the timeout scheduler
       	mHandler.postDelayed(connectionTimeOutRunnable, ConnectionManager.CONNECTION_TIME_OUT_PERIOD);
	    if (mBluetoothGatt.connect()) {
	        mConnectionState = BluetoothProfile.STATE_CONNECTING;
	        return true;
	    } else {
	        return false;
	    }
	}
		
	// A new GATT object is created for a different address, or when close has already cleared the
	// previous one.
	final BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
	if (device == null) {
		if(SDKManager.sdkLogMode ==  SDKLogMode.DEBUG){ Log.d(tag, "BluetoothLeService: Device not found.  Unable to connect."); }
	    return false;
	}
	
	Log.i(tag, "Trying to create a new connection. : " + device.getBondState());
	mBluetoothGatt = device.connectGatt(mContext, autoConnected, gattCallback);
		
    // The GATT cache is refreshed when no device was connected before or its type differs from the
    // bound device's; a device of the same type keeps the cached services.
    if (cMgr.lastConnectedDevice() != null){   	
    	//compare between last connected device and current device
    	if(((AzoiDevice)cMgr.lastConnectedDevice()).getDeviceType() != ((AzoiDevice)cMgr.getBindedDevice()).getDeviceType()){
    		refreshDeviceCache(mBluetoothGatt);
    	}else { 
    		if(SDKManager.sdkLogMode ==  SDKLogMode.DEBUG){ Log.i(tag, "Not Refreshing device cache... same device found."); }
        }
    }else {
       refreshDeviceCache(mBluetoothGatt);
    }
    
	//Start the timeout scheduler
	mHandler.postDelayed(connectionTimeOutRunnable, ConnectionManager.CONNECTION_TIME_OUT_PERIOD);
	// The address is recorded only after the new attempt has started, which enables the reuse
	// branch on the next call.
	mBluetoothDeviceAddress = address;
	mConnectionState = BluetoothProfile.STATE_CONNECTING;
	return true;
}
   
	/** refresh the device cache using reflection and return the status
	 * 
	 * @param gatt the gatt whose cache is refreshed
	 * @return the refresh status
	 */
	@SuppressWarnings("unchecked")
	private boolean refreshDeviceCache(BluetoothGatt gatt){
		// Invokes BluetoothGatt's non-public refresh method by reflection: once, then in a loop of
		// up to nine more calls that stops at the first true result, so at most ten calls in all,
		// with the first result overwritten by the loop. Any exception, including a missing
		// method, gives false.
		if(SDKManager.sdkLogMode ==  SDKLogMode.DEBUG){ Log.i(tag, "Refreshing device cache... pls wait"); }
		boolean refreshStatus = false;
		BluetoothGatt localBluetoothGatt = gatt;
		try
		{
			Method localMethod = localBluetoothGatt.getClass().getMethod("refresh");	
			if (localMethod != null){
				if(SDKManager.sdkLogMode ==  SDKLogMode.DEBUG){ Log.i(tag, "Device refresh cache status localMethod != null"); }
				refreshStatus = ((Boolean) localMethod.invoke(localBluetoothGatt));
				int tmpFailCount = 10;
				do {
					refreshStatus = ((Boolean) localMethod.invoke(localBluetoothGatt));
					tmpFailCount--;
					
					if(refreshStatus == true)
					{
						break;
					}

					if(SDKManager.sdkLogMode ==  SDKLogMode.DEBUG){ Log.i(tag, "Device refresh cache, refreshStatus " + refreshStatus + ", failCount: " + tmpFailCount); }
					
				}while(tmpFailCount > 1);
				
			}else {
				if(SDKManager.sdkLogMode ==  SDKLogMode.DEBUG){ Log.i(tag, "Device refresh cache status localMethod == null"); }
			}		
		}catch (Exception localException){
			if(SDKManager.sdkLogMode ==  SDKLogMode.DEBUG){ Log.e(tag, "An exception occured while refreshing device");	}
		}
		if(SDKManager.sdkLogMode ==  SDKLogMode.DEBUG){ Log.i(tag, "Device refresh cache status = " + refreshStatus); }
		return refreshStatus;
	}

	/**
	 * Takes effect on the next connect that creates a new GATT object.
	 */
	protected void setAutoConnected(boolean autoConnected){
		if(SDKManager.sdkLogMode ==  SDKLogMode.DEBUG){ Log.i(tag, "TMP: setAutoConnected : " + autoConnected); }
		this.autoConnected = autoConnected;
	}
	protected boolean isAutoConnected(){
		return autoConnected;
	}
	/** Returns the device address of last connected device. */
	protected String getLastConnectedDeviceAddress(){
		return this.mBluetoothDeviceAddress;  
	}
	
	
	/** Parse and create the SensorEvent object **/
	private SensorEvent parseReceivedSensor(Sensor sensor, BluetoothGattCharacteristic gattCharacteristic) {
		
		// The value is cloned so later updates to the characteristic cannot change the event's
		// bytes. Every branch fills the same fields and differs only in event class and packet
		// identifier; the processed flag records whether RawDataProcessor has processing started
		// at this moment, and unhandled sensor types return null.
		SensorEvent sensorEvent = null;
		byte[] byteArray = gattCharacteristic.getValue().clone();
		
		//check whether raw data rec to be started
		boolean startDataProcessing = RawDataProcessor.getInstance().isStartDataProcessing();
		
		if(sensor == Sensor.TYPE_BATTERY) {
			sensorEvent = new BatterySensorEvent();
			sensorEvent.setValues(byteArray);
			sensorEvent.setTimestamp(System.currentTimeMillis());
			sensorEvent.setSensor(sensor);
			sensorEvent.setProcessed(startDataProcessing);
			sensorEvent.setPacketIdentifier(PacketIdentifier.BATTERY);
		} 
		else if(sensor == Sensor.TYPE_PULSE_OXI) {
			sensorEvent = new PulseOxiSensorEvent();
			sensorEvent.setValues(byteArray);
			sensorEvent.setTimestamp(System.currentTimeMillis());
			sensorEvent.setSensor(sensor);
			sensorEvent.setProcessed(startDataProcessing);
			sensorEvent.setPacketIdentifier(PacketIdentifier.OXI);
		} 
		else if(sensor == Sensor.TYPE_ECG) {
			sensorEvent = new ECGSensorEvent();
			sensorEvent.setValues(byteArray);
			sensorEvent.setTimestamp(System.currentTimeMillis());
			sensorEvent.setSensor(sensor);
			sensorEvent.setProcessed(startDataProcessing);
			// ECG has two data characteristics: DATA2 is tagged ECG2 and any other ECG
			// characteristic ECG.
			if(gattCharacteristic.getUuid().toString().equals(AzoiUUID.CHARACTERISTIC_DATA2_ECG.getUuid().toString())) {
				sensorEvent.setPacketIdentifier(PacketIdentifier.ECG2);
			}else{
				sensorEvent.setPacketIdentifier(PacketIdentifier.ECG);
			}
		} 
		else if(sensor == Sensor.TYPE_THERMOMETER) {
			sensorEvent = new ThermometerSensorEvent();
			sensorEvent.setValues(byteArray);
			sensorEvent.setTimestamp(System.currentTimeMillis());
			sensorEvent.setSensor(sensor);
			sensorEvent.setProcessed(startDataProcessing);
			sensorEvent.setPacketIdentifier(PacketIdentifier.TEMPERATURE);
		}else if(sensor == Sensor.TYPE_SPIROMETER) {
			sensorEvent = new SpirometerSensorEvent();
			sensorEvent.setValues(byteArray);
			sensorEvent.setTimestamp(System.currentTimeMillis());
			sensorEvent.setSensor(sensor);
			sensorEvent.setProcessed(startDataProcessing);
			sensorEvent.setPacketIdentifier(PacketIdentifier.SPIROMETER);
		}else if(sensor == Sensor.TYPE_OAD) {
			sensorEvent = new UpgradeEvent();
			sensorEvent.setValues(byteArray);
			sensorEvent.setTimestamp(System.currentTimeMillis());
			sensorEvent.setSensor(sensor);
			sensorEvent.setProcessed(startDataProcessing);
			sensorEvent.setPacketIdentifier(PacketIdentifier.OAD);
		} else if(sensor == Sensor.TYPE_TEST_DEVICE) {
			sensorEvent = new TestDeviceSensorEvent();
			sensorEvent.setValues(byteArray);
			sensorEvent.setTimestamp(System.currentTimeMillis());
			sensorEvent.setSensor(sensor);
			sensorEvent.setProcessed(startDataProcessing);
			sensorEvent.setPacketIdentifier(PacketIdentifier.TEST_TYPE_DEVICE);
		}
		
		return sensorEvent;
	}

	/**
	 * Returns the live list, not a copy; startDiffCount clears it.
	 */
	public ArrayList<Long> getDiffList(){
		return diff;
	}
	/**
	 * Any call, with true or false, clears the collected intervals and the reference time, so the
	 * next notification only starts a new interval; lastMS is overwritten before it is read.
	 */
	public void startDiffCount(boolean startDiffCount){
		this.startDiffCount = startDiffCount;
		Log.i("time_interval_avg: " , "-------------------------------");
		diff.clear();
		currentMS = 0;
		diffMS = 0;
	}
	
	/** Create a short from the first two bytes of the array in little-endian order **/
	public static short getShortFromLittleEndianRange(byte[] range) {
		// The low byte comes from range[0], masked to stay unsigned, and the high byte from
		// range[1], sign-extended. Example: {0x34, 0x12} gives 0x1234 = 4660, {0xFF, 0x00} gives
		// 255, {0x00, 0x80} gives -32768. The array needs at least two bytes.
		return (short) ((range[1] << 8) + (range[0] & 0xFF));
	}
	
	/** Inform the Bluetooth Connected callback **/
	private void sendCallbackForConnect() {
		// Connection status is set before DEVICE_CONNECTED is posted, which keeps the
		// battery-notification branch in onCharacteristicChanged from sending it a second time.
		cMgr.setConnectionStatus(true);
		mConnectionMgrCallbackHandler.obtainMessage(
				ConnectionManager.HANDLER_RAISE_SENSE_CONNECTION, 
				Bluetooth_State.DEVICE_CONNECTED).sendToTarget();
		Log.i(tag, "********************** CONNECTED ****************************");
	}
	
    /**
     * After using a given BLE device, the app must call this method to ensure resources are
     * released properly.
     */
    protected void close() {
    	
    	// The GATT object is released before cMgr resets its connection; both disconnection paths
    	// run onDisconnection before calling this.
    	closeGattConnection();
   		cMgr.resetConnection();
    }

	public BluetoothGattCharacteristic getPnpCharacteristic() {
		return pnpCharacteristic;
	}

	/**
	 * Replaces the PnP characteristic otherwise captured in loadBindedDeviceInformation, which the
	 * periodic upgrade read uses.
	 */
	public void setPnpCharacteristic(BluetoothGattCharacteristic pnpCharacteristic) {
		this.pnpCharacteristic = pnpCharacteristic;
	}

	/* Queue reads of the device information characteristics */
	private void loadBindedDeviceInformation() {
		Log.i(tag, "loadBindedDeviceInformation");
		// The map holds a SERVICE entry plus one entry per information characteristic, so the
		// expected total is its size minus one. If the service is missing, no reads are queued but
		// the total stays set.
		Map<String, UUID> sensorToServiceMap = AzoiUUID.getAllUUIDRelatedToSensor(Sensor.TYPE_DEVICE_INFORMATION);
		characteristicReadTotalCount = sensorToServiceMap.size() - 1;
		BluetoothGattService gattService = mBluetoothGatt.getService(sensorToServiceMap.get("SERVICE"));
		if(gattService == null) {
			Log.i(tag, "loadBindedDeviceInformation, gattService==null");
			if(SDKManager.sdkLogMode ==  SDKLogMode.DEBUG){ Log.e(tag, "BluetoothLeService: loadBindedDeviceInformation: Device Information service not found"); }
		}else {
			Log.i(tag, "loadBindedDeviceInformation, keySetSize : " + sensorToServiceMap.keySet().size());
			for(String key:sensorToServiceMap.keySet()) {
				if(key.equals("SERVICE")){
					continue;
				}
				BluetoothGattCharacteristic characteristic = gattService.getCharacteristic(sensorToServiceMap.get(key));
				// The PnP characteristic is kept for the periodic reads made during firmware
				// upgrades.
				if(key.equals("PNP_ID")){
					pnpCharacteristic = characteristic;
				}
				Log.i(tag, "loadBindedDeviceInformation, key : " + key);
				// Reads are queued rather than issued here; each finishes in onCharacteristicRead,
				// which counts it.
				IOOperation operation = new IOOperation(characteristic, BLEEnum.READ_CHARACTERISTIC);
				mBLEOperation.add(operation);
			}
		}
	}
	
	private void loadDeviceBatteryInformation() {
		Log.i(tag, "loadDeviceBatteryInformation");
		BluetoothGattService gattService = mBluetoothGatt.getService(AzoiUUID.SERVICE_BATTERY.getUuid());
		// Battery is read only when the service exists and the device is not the service-mode
		// type, and only then is the expected total raised by one.
		if(gattService != null && ((AzoiDevice)cMgr.getBindedDevice()).getDeviceType() != DeviceType.WELLO_SERVICE_MODE) {
			characteristicReadTotalCount++;	
			Log.i(tag, "loadDeviceBatteryInformation, readCount : " + characteristicReadTotalCount);
			IOOperation operation = new IOOperation(gattService.getCharacteristic(AzoiUUID.CHARACTERISTIC_BATTERY_LEVEL.getUuid()), BLEEnum.READ_CHARACTERISTIC);
			mBLEOperation.add(operation);
		}else {
			if(SDKManager.sdkLogMode ==  SDKLogMode.DEBUG){ Log.e(tag, "BluetoothLeService: loadBindedDeviceInformation: Battery Information service not found"); }
		}
	}
	
	private void enableClientCharacteristicConfig(UUID aServiceUUID, UUID aDataCharacteristicUUID, boolean aState) throws AzException {
		// With MAX_NOTIFICATION (7) notifications already enabled, a further enable disconnects
		// the link and throws; disabling is never capped.
		if(notificationEnableCount == MAX_NOTIFICATION && aState == true) {
			cMgr.disconnect();
			throw new AzException(AzErrorCode.MAX_REGISTRATION_NOTIFICATION_RECEIVED);
		}
		BluetoothGattService aService = mBluetoothGatt.getService(aServiceUUID);
		// A missing service throws, but a missing data characteristic or CCC descriptor is only
		// logged, and nothing is queued or counted.
		if (aService == null) {
			throw new AzException(AzErrorCode.SENSOR_SERVICE_NOT_AVAILABLE + " for " + aServiceUUID);
		}	      
		BluetoothGattCharacteristic dataCharacteristic = aService.getCharacteristic(aDataCharacteristicUUID);
		Sensor sensor = AzoiUUID.sensorLookupFromUUID.get(aServiceUUID);
		if(dataCharacteristic == null){
			if(SDKManager.sdkLogMode ==  SDKLogMode.DEBUG){ Log.i(tag + ", enableClientCharacteristicConfig: dataCharacteristic is null: ", aServiceUUID.toString()+", " + aDataCharacteristicUUID.toString() +  ", " + aState); }
		}else{	    	
	    	BluetoothGattDescriptor descriptor = dataCharacteristic.getDescriptor(AzoiUUID.getSensorServiceCharacteristicUUID(null, "CLIENT_CHARACTERISTIC_CONFIG"));
	    	if(descriptor == null){
		    	if(SDKManager.sdkLogMode ==  SDKLogMode.DEBUG){ Log.i(tag +", enableClientCharacteristicConfig: descriptor is null: ", aDataCharacteristicUUID.toString() + " ,CC Config =  "+ AzoiUUID.getSensorServiceCharacteristicUUID(null, "CLIENT_CHARACTERISTIC_CONFIG") + " is null "); }
	    	}else{
				// The descriptor value is set locally, local notification routing is switched, and
				// the descriptor write is queued; the counter changes when the write is queued,
				// before it completes.
				if(aState == true) { //Deal with enabling and disabling of the notification in different scenario
					if(SDKManager.sdkLogMode ==  SDKLogMode.DEBUG){ Log.i(tag, "enableClientCharacteristicConfig: ENABLE_NOTIFICATION_VALUE"); }
					descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
					notificationEnableCount++;
					
					mBluetoothGatt.setCharacteristicNotification(dataCharacteristic, aState);
					IOOperation ioOperation = new IOOperation(descriptor, BLEEnum.WRITE_DESCRIPTOR);
					mBLEOperation.add(ioOperation);
			    	if(SDKManager.sdkLogMode ==  SDKLogMode.DEBUG){ Log.d(tag, "BluetoothLeService: OnCharacteristicWrite | enableClientCharacteristicConfig: notification enabled for " + sensor + " and " + aDataCharacteristicUUID.toString()); }
				} else {
					descriptor.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
					notificationEnableCount--;
					
					mBluetoothGatt.setCharacteristicNotification(dataCharacteristic, aState);
					IOOperation ioOperation = new IOOperation(descriptor, BLEEnum.WRITE_DESCRIPTOR);
					mBLEOperation.add(ioOperation);
					if(SDKManager.sdkLogMode ==  SDKLogMode.DEBUG){ Log.d(tag, "BluetoothLeService: OnCharacteristicWrite | enableClientCharacteristicConfig: notification disabled for " + sensor); }
				}
	    	}
	    }
		  
		 
	}
	
	/**
	 * Queues a read of the pulse oxi diagnosis characteristic, judged in onCharacteristicRead
	 * without counting towards the read total; the pulse oxi service and that characteristic must
	 * exist.
	 */
	protected void checkPulseOxiHealth() {
		Log.i(tag, "checkPulseOxiHealth");
		BluetoothGattService pulseOxiService = mBluetoothGatt.getService(AzoiUUID.SERVICE_PULSE_OXI.getUuid());
		BluetoothGattCharacteristic pulseOxiDiagnosisCharacteristic = pulseOxiService.getCharacteristic(AzoiUUID.CHARACTERISTIC_DIAGNOSIS_PULSEOXI.getUuid());
		IOOperation operation = new IOOperation(pulseOxiDiagnosisCharacteristic, BLEEnum.READ_CHARACTERISTIC);
		mBLEOperation.add(operation);
	}
	
	/**
	 * Queues a read of the thermometer diagnosis characteristic, judged in onCharacteristicRead
	 * without counting towards the read total; the thermometer service and that characteristic
	 * must exist.
	 */
	protected void checkThermometerHealth() {
		Log.i(tag, "checkThermometerHealth");
		BluetoothGattService thermometerService = mBluetoothGatt.getService(AzoiUUID.SERVICE_THERMOMETER.getUuid());
		BluetoothGattCharacteristic thermometerDiagnosisCharacteristic = thermometerService.getCharacteristic(AzoiUUID.CHARACTERISTIC_DIAGNOSIS_THERMOMETER.getUuid());
		IOOperation operation = new IOOperation(thermometerDiagnosisCharacteristic, BLEEnum.READ_CHARACTERISTIC);
		mBLEOperation.add(operation);
	}
	
	/** Move the device to bluetooth service mode **/	    
    protected void switchToServiceMode() {
    	// Queues a write of the single byte 1 to the control service MODE characteristic; when
    	// that write succeeds, onCharacteristicWrite disconnects.
    	BluetoothGattService aService = mBluetoothGatt.getService(AzoiUUID.getSensorServiceUUID(Sensor.TYPE_CONTROL_DEVICE));
    	BluetoothGattCharacteristic bgCharacteristic=aService.getCharacteristic(AzoiUUID.getSensorServiceCharacteristicUUID(Sensor.TYPE_CONTROL_DEVICE, "MODE"));
		bgCharacteristic.setValue(new byte[]{1});
		IOOperation ioOperation = new IOOperation(bgCharacteristic, BLEEnum.WRITE_CHARACTERISTIC);
		mBLEOperation.add(ioOperation);
		
		if(SDKManager.sdkLogMode ==  SDKLogMode.DEBUG){ Log.d(tag, "BluetoothLeService: Service mode enabled"); }
	}
    
    private boolean setSamplingRateForECG() {

    	// Returns true only when a sampling-rate write was queued, which happens for KITO_PLUS at
    	// spsSettingsFirmwareVersion or later; onCharacteristicWrite treats false as the cue to
    	// queue the gain write straight away. isEnable500SpsSettings on the device picks the 500
    	// or 250 branch.
    	AzoiDevice azoiDevice = ((AzoiDevice)cMgr.getBindedDevice()); 
    	boolean applied =  false;
		if(SDKManager.sdkLogMode ==  SDKLogMode.DEBUG){ Log.i(tag + "sps settings", "SPS Settings"); }
		
		BluetoothGattService aService = mBluetoothGatt.getService(AzoiUUID.getSensorServiceUUID(Sensor.TYPE_ECG));
		BluetoothGattCharacteristic aCharacteristic = aService.getCharacteristic(AzoiUUID.getSensorServiceCharacteristicUUID(Sensor.TYPE_ECG, "CONFIG"));
		if (azoiDevice.getDeviceType() == DeviceType.KITO_PLUS && azoiDevice.getFirmwareRevision().compareTo(spsSettingsFirmwareVersion) >= 0) {
				
			if(azoiDevice.isEnable500SpsSettings()) {
				Log.i(tag, "enabling sps settings to 500");
				aCharacteristic.setValue(new byte[]{});
			}else {
				Log.i(tag, "enabling sps settings to 250");
				aCharacteristic.setValue(new byte[]{});
			}
			
			IOOperation operation = new IOOperation(aCharacteristic, BLEEnum.WRITE_CHARACTERISTIC);
	        mBLEOperation.add(operation);
	        
	        applied = true;
		}else {
			Log.i(tag, "No SPS Settings done. SPS Settings is available only after " + spsSettingsFirmwareVersion.toString()); 
		}
		
        return applied;
    }
    
    /** Turns the respective sensor on or off, specified by the parameters.
     * 
     * @param aSensor - Sensor sensor type.
     * @param aState - boolean representation of enable or disable..
     * @throws AzException
    */
	protected void enableSensorState(Sensor aSensor, boolean aState) throws AzException {
		// Only pulse oxi, ECG, thermometer and spirometer can be switched; any other sensor throws
		// before any GATT lookup, and a missing config characteristic is only logged.
		if (aSensor != Sensor.TYPE_PULSE_OXI && aSensor != Sensor.TYPE_ECG
				&& aSensor != Sensor.TYPE_THERMOMETER && aSensor != Sensor.TYPE_SPIROMETER) {
			throw new AzException(AzErrorCode.SENSOR_ON_OFF_NOT_SUPPORTED);
		}
		
		BluetoothGattService aService = mBluetoothGatt.getService(AzoiUUID.getSensorServiceUUID(aSensor));
		if (aService == null) {
			throw new AzException(AzErrorCode.SENSOR_SERVICE_NOT_AVAILABLE + " for " + aSensor);
		}
		BluetoothGattCharacteristic aCharacteristic = aService.getCharacteristic(AzoiUUID.getSensorServiceCharacteristicUUID(aSensor, "CONFIG"));
		if(aCharacteristic == null){
			Log.e(tag, AzoiUUID.getSensorServiceCharacteristicUUID(aSensor, "CONFIG").toString() + " is null ");
		}else{	    	    
	    	// ECG enabling queues a write through enableEcg and, since this branch does not
	    	// return, the shared write below is queued as well; disabling sets
	    	// DISABLE_NOTIFICATION_VALUE as the config value.
	    	if(aSensor == Sensor.TYPE_ECG) {//special handling for ECG sensor
	    			
    			if(aState == true) {
    				enableEcg(); 
    			} else {    				
    				aCharacteristic.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
    			}	    			
	    	} else if( aSensor == Sensor.TYPE_PULSE_OXI ) {
	            // Enabling pulse oxi returns right after enablePulseOxi; that write's success then
	            // starts the register chain in onCharacteristicWrite.
	            if( aState == true ) {
	                enablePulseOxi();
	                return;
	            } else {
	                aCharacteristic.setValue( new byte[] { });
	            }
	        } else {    	    			
    			if(aState == true) {
    				aCharacteristic.setValue( new byte[] { });
	    		}else {
	    			aCharacteristic.setValue( new byte[] {  });
	    		}  	    		    			
	    	}	    	
	    	IOOperation operation = new IOOperation(aCharacteristic, BLEEnum.WRITE_CHARACTERISTIC);
	        mBLEOperation.add(operation);
	        if(SDKManager.sdkLogMode ==  SDKLogMode.DEBUG){ Log.d(tag, "BluetoothLeService: enableSensorState: " + aSensor + " sensor is turned " + ((aState == true)?"":"off")); }
	    }
		
	}
	
	/**
	 * Queues a write to the ECG config characteristic; successful config writes drive the
	 * sampling-rate and gain steps in onCharacteristicWrite while ecgConfigSettings is below 2.
	 */
	private void enableEcg()
	{

	    	if(SDKManager.sdkLogMode ==  SDKLogMode.DEBUG){ Log.i(tag + "_ecgConfigSettings", "Enabling ECG sensor"); }
	            	    	
	    	BluetoothGattService aService = mBluetoothGatt.getService(AzoiUUID.getSensorServiceUUID(Sensor.TYPE_ECG));
	    	BluetoothGattCharacteristic aCharacteristic = aService.getCharacteristic(AzoiUUID.getSensorServiceCharacteristicUUID(Sensor.TYPE_ECG, "CONFIG"));
	    	aCharacteristic.setValue( new byte[] {  } );
	    	IOOperation operation = new IOOperation(aCharacteristic, BLEEnum.WRITE_CHARACTERISTIC);
	        mBLEOperation.add(operation);
	    	
	}
	/**
	 * Queues the first pulse oxi config write; the four follow-up writes are queued one at a time
	 * from onCharacteristicWrite.
	 */
	private void enablePulseOxi() {
	        if(SDKManager.sdkLogMode ==  SDKLogMode.DEBUG){ Log.i(tag + "_pulseOxiConfiSettings", "Enabling pulse oxi sensor"); }
	        
	        BluetoothGattService aService = mBluetoothGatt.getService(AzoiUUID.getSensorServiceUUID(Sensor.TYPE_PULSE_OXI));
	        BluetoothGattCharacteristic aCharacteristic = aService.getCharacteristic(AzoiUUID.getSensorServiceCharacteristicUUID(Sensor.TYPE_PULSE_OXI, "CONFIG"));
	        aCharacteristic.setValue( new byte[] {  } );
	        IOOperation operation = new IOOperation(aCharacteristic, BLEEnum.WRITE_CHARACTERISTIC);
	        mBLEOperation.add(operation);
	}
	/**
	 * Queues the ECG gain write, the last step of the ECG chain.
	 */
	private void ecgGainSettings() {
	        if(SDKManager.sdkLogMode ==  SDKLogMode.DEBUG){ Log.i(tag + "ecgGainSettings", "Enabling ECG Gain Settings"); }
	        
	        BluetoothGattService aService = mBluetoothGatt.getService(AzoiUUID.getSensorServiceUUID(Sensor.TYPE_ECG));
	        BluetoothGattCharacteristic aCharacteristic = aService.getCharacteristic(AzoiUUID.getSensorServiceCharacteristicUUID(Sensor.TYPE_ECG, "CONFIG"));
	        aCharacteristic.setValue( new byte[] {  } );
	        IOOperation operation = new IOOperation(aCharacteristic, BLEEnum.WRITE_CHARACTERISTIC);
	        mBLEOperation.add(operation);
	}
	/**
	 * Final step of the pulse oxi chain, queued when pulseOxiConfigSettings is 3.
	 */
	private void pulseOxiConfigSettingsWriteForCharacteristicHandle31() {
	        if(SDKManager.sdkLogMode ==  SDKLogMode.DEBUG){ Log.i(tag + "_pulseOxiConfiSettings", "Writing pulseoxiconfigsettings on handle#31"); }
	        BluetoothGattService aService = mBluetoothGatt.getService(AzoiUUID.getSensorServiceUUID(Sensor.TYPE_PULSE_OXI));
	        BluetoothGattCharacteristic aCharacteristic = aService.getCharacteristic(AzoiUUID.getSensorServiceCharacteristicUUID(Sensor.TYPE_PULSE_OXI, "CONFIG"));
	        aCharacteristic.setValue( new byte[] { } );
	        IOOperation operation = new IOOperation(aCharacteristic, BLEEnum.WRITE_CHARACTERISTIC);
	            mBLEOperation.add(operation);
	}
	
	
	/**
	 * First follow-up step of the pulse oxi chain, queued when pulseOxiConfigSettings is 0.
	 */
	private void pulseOxiConfigSettingsWriteForReg33() {
	            if(SDKManager.sdkLogMode ==  SDKLogMode.DEBUG){ Log.i(tag + "_pulseOxiConfiSettings", "Writing pulseoxiconfigsettings on Reg#33"); }
		        BluetoothGattService aService = mBluetoothGatt.getService(AzoiUUID.getSensorServiceUUID(Sensor.TYPE_PULSE_OXI));
		        BluetoothGattCharacteristic aCharacteristic = aService.getCharacteristic(AzoiUUID.getSensorServiceCharacteristicUUID(Sensor.TYPE_PULSE_OXI, "CONFIG"));
		        aCharacteristic.setValue( new byte[] { });
		        IOOperation operation = new IOOperation(aCharacteristic, BLEEnum.WRITE_CHARACTERISTIC);
		            mBLEOperation.add(operation);
		            
	}
	
	/**
	 * Second step of the pulse oxi chain, queued when pulseOxiConfigSettings is 1.
	 */
	private void pulseOxiConfigSettingsWriteForReg32() {
	                if(SDKManager.sdkLogMode ==  SDKLogMode.DEBUG){ Log.i(tag + "_pulseOxiConfiSettings", "Writing pulseoxiconfigsettings on Reg#32"); }
			        BluetoothGattService aService = mBluetoothGatt.getService(AzoiUUID.getSensorServiceUUID(Sensor.TYPE_PULSE_OXI));
			        BluetoothGattCharacteristic aCharacteristic = aService.getCharacteristic(AzoiUUID.getSensorServiceCharacteristicUUID(Sensor.TYPE_PULSE_OXI, "CONFIG"));
			        aCharacteristic.setValue( new byte[] {  });
			        IOOperation operation1 = new IOOperation(aCharacteristic, BLEEnum.WRITE_CHARACTERISTIC);
			            mBLEOperation.add(operation1);
	}
	
    /**
     * Third step of the pulse oxi chain, queued when pulseOxiConfigSettings is 2.
     */
    private void pulseOxiConfigSettingsWriteForReg34() {
	                if(SDKManager.sdkLogMode ==  SDKLogMode.DEBUG){ Log.i(tag + "_pulseOxiConfiSettings", "Writing pulseoxiconfigsettings on Reg#34"); }
	                BluetoothGattService aService = mBluetoothGatt.getService(AzoiUUID.getSensorServiceUUID(Sensor.TYPE_PULSE_OXI));
	                BluetoothGattCharacteristic aCharacteristic = aService.getCharacteristic(AzoiUUID.getSensorServiceCharacteristicUUID(Sensor.TYPE_PULSE_OXI, "CONFIG"));
	                aCharacteristic.setValue( new byte[] { });
	                IOOperation operation2 = new IOOperation(aCharacteristic, BLEEnum.WRITE_CHARACTERISTIC);
	                    mBLEOperation.add(operation2);
	}
	
	
	/**Enables or disables notifications of respective sensor.
	 * 
	 * @param aSensor - sensor for which notifications to be enabled
	 * @param aState - enable notifications 
	 * @throws AzException
	 */
	protected void enableSensorNotificationState(Sensor aSensor, boolean aState) throws AzException {
		// ECG always issues the CCC update for DATA without checking its current state, and for
		// DATA2 only when that characteristic exists; upgrade uses the BLOCK characteristic and
		// other sensors DATA, and both skip the update when the cached state already matches.
		UUID serviceUUID = AzoiUUID.getSensorServiceUUID(aSensor);
		if(aSensor == Sensor.TYPE_ECG){//check for ECG service data2 characteristic
			UUID serviceDataUUID = AzoiUUID.getSensorServiceCharacteristicUUID(aSensor, "DATA");
			enableClientCharacteristicConfig(serviceUUID, serviceDataUUID, aState);
			UUID serviceDataUUID2 = AzoiUUID.getSensorServiceCharacteristicUUID(aSensor, "DATA2");
			if(mBluetoothGatt.getService(serviceUUID).getCharacteristic(serviceDataUUID2) != null) {
				if(SDKManager.sdkLogMode ==  SDKLogMode.DEBUG){ Log.d(tag, "ECGSERV: ecg second service uuid found.. enabling"); }
				enableClientCharacteristicConfig(serviceUUID, serviceDataUUID2, aState);
			}
		}else if(aSensor == Sensor.TYPE_OAD){
			UUID serviceDataUUID = AzoiUUID.getSensorServiceCharacteristicUUID(aSensor, "BLOCK");
		    boolean currentBlockNotification = getSensorNotificationState(aSensor, serviceDataUUID);
		    if (currentBlockNotification != aState){
		    	enableClientCharacteristicConfig(serviceUUID, serviceDataUUID, aState);
		    }else{
		    	if(SDKManager.sdkLogMode ==  SDKLogMode.DEBUG){ Log.d(tag, "BluetoothLeService: BLOCK notification is already" + ((aState == true)?" enabled ":" disabled ") + " for " + aSensor); }
		    }
		}else{
			UUID serviceDataUUID = AzoiUUID.getSensorServiceCharacteristicUUID(aSensor, "DATA");
		    boolean currentNotification = getSensorNotificationState(aSensor, serviceDataUUID);
		    if (currentNotification != aState){
		    	enableClientCharacteristicConfig(serviceUUID, serviceDataUUID, aState);
		    }else{
		    	if(SDKManager.sdkLogMode ==  SDKLogMode.DEBUG){ Log.d(tag, "BluetoothLeService: notification is already" + ((aState == true)?" enabled ":" disabled ") + " for " + aSensor); }
		    }
		}	   		
	}

	

	/** Returns the current state of the respective sensor from the cached config characteristic value.
     * 
     * @param aSensor 
     *        A respective Sensor object. e.g. {@code Sensor.TYPE_ECG}.
     * @exception 
     *        AzException is thrown due to an error such as {@code aSensor} is not supported or service is not available.
     */
	protected boolean getSensorState(Sensor aSensor) throws AzException {
		// Reads the locally cached config value, not the device: a first byte of 1 means on, and a
		// null value or missing characteristic means off.
		boolean sensorOn = false;
		if (aSensor != Sensor.TYPE_PULSE_OXI && aSensor != Sensor.TYPE_ECG
				&& aSensor != Sensor.TYPE_THERMOMETER && aSensor != Sensor.TYPE_SPIROMETER) {
			throw new AzException(AzErrorCode.SENSOR_ON_OFF_NOT_SUPPORTED);
		}
		
		BluetoothGattService aService = mBluetoothGatt.getService(AzoiUUID.getSensorServiceUUID(aSensor));
		if (aService == null) {
			throw new AzException(AzErrorCode.SENSOR_SERVICE_NOT_AVAILABLE + " for " + aSensor);
		}
		BluetoothGattCharacteristic aCharacteristic = aService.getCharacteristic(AzoiUUID.getSensorServiceCharacteristicUUID(aSensor, "CONFIG"));
		if(aCharacteristic != null) {
			byte[] val = aCharacteristic.getValue();
			if(val != null && val[0]==1) {
				sensorOn = true;
			}
		}
		
		return sensorOn;
	}
	
	/** Returns the current state of the notification for respective sensor notification state. true represents enable and false represents disable.
     * 
     * @param aSensor 
     *        A respective Sensor object. e.g. {@code Sensor.TYPE_ECG}.
     * @exception 
     *        AzException is thrown if the service is not available.
     */
	protected boolean getSensorNotificationState(Sensor aSensor, UUID dataChar) throws AzException {
		// Compares the cached CCC descriptor value with ENABLE_NOTIFICATION_VALUE; a missing
		// characteristic or null value counts as disabled, while the descriptor itself must exist
		// on the characteristic.
		boolean notificationOn = false;
		BluetoothGattService aService = mBluetoothGatt.getService(AzoiUUID.getSensorServiceUUID(aSensor));
		if (aService == null) {
			throw new AzException(AzErrorCode.SENSOR_SERVICE_NOT_AVAILABLE + " for " + aSensor);
		}
		BluetoothGattCharacteristic notificationCharacteristic = aService.getCharacteristic(dataChar);
		if(notificationCharacteristic != null) {
			byte[] val = notificationCharacteristic.getDescriptor(AzoiUUID.getSensorServiceCharacteristicUUID(null, "CLIENT_CHARACTERISTIC_CONFIG")).getValue();
			if(val !=null && Arrays.equals(val, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
				notificationOn = true;
			}
		}
		return notificationOn;
	}
	
	protected boolean checkForService(UUID uuid){
		// True when discovery found the service on the current GATT object.
		boolean isAvailable = false;
		BluetoothGattService bleGattService = mBluetoothGatt.getService(uuid);
		isAvailable = (bleGattService == null) ? false : true;
		return isAvailable;
	}
	
	protected BluetoothGattService getUpgradeService(){
		// Returns null when the upgrade service is absent.
		BluetoothGattService bleGattService = mBluetoothGatt.getService(AzoiUUID.getSensorServiceUUID(Sensor.TYPE_OAD));
		return bleGattService;
	}
	 
    /**Write descriptor characteristic to the registered service.
     *
     * The value written is asynchronously reported to the {@code BluetoothGattCallback#onDescriptorWrite} callback.
     *
     * @return Returns true if the write operation was initiated successfully.
     */
    protected boolean writeDescriptor(BluetoothGattDescriptor descriptor) {
        // Returns false without touching the GATT when there is no adapter or GATT object;
        // otherwise returns the platform result, which only says the request was started.
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
        	if(SDKManager.sdkLogMode ==  SDKLogMode.DEBUG){ Log.e(tag, "BluetoothLeService: BluetoothAdapter not initialized"); }
            return false;
        }
        return mBluetoothGatt.writeDescriptor(descriptor);
    }

	 /**Write data characteristic to the registered service.
     *
     * The value written is asynchronously reported to the {@code BluetoothGattCallback#onCharacteristicWrite} callback.
     *
     * @return Returns true if the write operation was initiated successfully.
     */
    protected boolean writeCharacteristic(BluetoothGattCharacteristic characteristic) {
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
        	if(SDKManager.sdkLogMode ==  SDKLogMode.DEBUG){ Log.e(tag, "BluetoothLeService: BluetoothAdapter not initialized"); }
            return false;
        }
        return mBluetoothGatt.writeCharacteristic(characteristic);
    }
    
    /**Read data characteristic from the registered service.
     *
     * The value read is asynchronously reported to the {@code BluetoothGattCallback#onCharacteristicRead} callback.
     *
     * @return Returns true if the read operation was initiated successfully.
     */
    protected boolean readCharacteristic(BluetoothGattCharacteristic characteristic) {
    	// A null characteristic, such as pnpCharacteristic before device information is loaded, is
    	// logged and reported as not started.
    	boolean readStarted = false;
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
        	if(SDKManager.sdkLogMode ==  SDKLogMode.DEBUG){ Log.e(tag, "BluetoothLeService: BluetoothAdapter not initialized"); }
        } else if (characteristic == null) {
        	Log.e(tag, "BluetoothLeService: readCharacteristic: BluetoothGattCharacteristic iS NULL...");
        } else {
        	Log.v(tag, "BluetoothLeService: readCharacteristic:" + characteristic.getUuid().toString());	 
        	readStarted =  mBluetoothGatt.readCharacteristic(characteristic);
        }
        return readStarted;
    }

    /**Disconnects an existing connection or cancel a pending connection. The disconnection result
     * is reported asynchronously through the
     * {@code BluetoothGattCallback#onConnectionStateChange(android.bluetooth.BluetoothGatt, int, int)}
     * callback.
     */
    protected void disconnect() {
        // Only requests the disconnect; cleanup happens when onConnectionStateChange reports
        // STATE_DISCONNECTED.
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
        	if(SDKManager.sdkLogMode ==  SDKLogMode.DEBUG){ Log.e(tag, "BluetoothLeService: BluetoothAdapter or BluetoothGatt not initialized"); }
            return;
        }
        mBluetoothGatt.disconnect();
    }
    
	private void closeGattConnection() {
    	// Before closing, the cache refresh is retried, and if it fails the Bluetooth adapter is
    	// disabled and re-enabled. The GATT object is then closed and cleared, so the next connect
    	// creates a new one.
    	if (mBluetoothAdapter == null || mBluetoothGatt == null) {
    		if(SDKManager.sdkLogMode ==  SDKLogMode.DEBUG){ Log.e(tag, "BluetoothLeService: BluetoothAdapter or BluetoothGatt not initialized"); }
    		return;
    	}
    	Log.i(tag, "BluetoothLeService: Closing the Gatt Connection for disconnection operation");
    	// restart the adapter when the cache could not be refreshed
    	boolean refreshCache = refreshDeviceCache(mBluetoothGatt);			
    	if(!refreshCache){
    		mBluetoothAdapter.disable();
    		mBluetoothAdapter.enable();
    	}
    	mBluetoothGatt.close();
    	mBluetoothGatt = null;
    }

	private void resetRssiTimer() {
		// Cancels and clears both timer and task; with nothing scheduled it does nothing.
		if(rssiTimer != null){
			rssiTimer.cancel();
			rssiTimer.purge();
			rssiTimer = null;
		}
		if(rssiTimerTask != null){
			rssiTimerTask.cancel();
			rssiTimerTask = null;
		}
	}

	private void onDisconnection() {
		// Returns every per-connection counter and flag to its start value and clears the
		// operation queue and its callbacks, so a new connection starts with no pending work.
		// mContext is cleared too, so getInstance must supply a context again before the next
		// connect; the device's upgrade handler is reset before cMgr clears the device.
		oadReadIndex = -1;
		connectionCallbackHasSent = false;
		resetRssiTimer();
		mBLEOperation.clearAll();
		mBLEOperation.clearCallbacks();
		notificationEnableCount = 0;
		pulseOxiConfigSettings = 0;
		ecgConfigSettings = 0;
		cMgr.setConnectionStatus(false);
		cMgr.setPendingRequestConnection(false);
        cMgr.setDiscoveringService(false);
		mContext = null;
		count = 0;
		
		AzoiDevice bindedDevice = ((AzoiDevice)cMgr.getBindedDevice());
		if(bindedDevice!=null) {
			bindedDevice.resetUpgradeHandler();
		}
		
		connectionTimeout  = false;
		characteristicsReadCount = 0;
		characteristicReadTotalCount = 0;
		cMgr.clearDeviceOnDisconnection();
	}

	/**
	 * Minimum firmware for the sensor diagnosis reads on WELLO devices.
	 */
	private static FirmwareVersion diagnosisCheckFirmwareVersion = new FirmwareVersion("1.5.0");
	/**
	 * Minimum firmware for the KITO_PLUS sampling-rate write in setSamplingRateForECG.
	 */
	private static FirmwareVersion spsSettingsFirmwareVersion = new FirmwareVersion("1.1.6");


}
