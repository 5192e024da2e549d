package com.evtarix.sense;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.util.Log;

import com.evtarix.sense.constants.Bluetooth_State;
import com.evtarix.sense.constants.DeviceType;
import com.evtarix.sense.constants.SDKLogMode;
import com.evtarix.sense.constants.SDKMode;
import com.evtarix.sense.exceptions.AzErrorCode;
import com.evtarix.sense.exceptions.AzException;
import com.evtarix.sense.interfaces.ISenseConnection;
import com.evtarix.sense.utils.AzUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * ConnectionManager handles BLE connectivity and send 
 * broadcast on connection state change.
 */
public class ConnectionManager {//NOSONAR

	// LOG
	private static final String tag = "AZOI_SenseSDK";

	// Constants
	protected static final int HANDLER_RAISE_SENSE_CONNECTION = 100;
	/**
	 * Message codes routed by CallbackHandler, which also handles 200 and 501. New codes must not
	 * reuse any of these.
	 */
	protected static final int HANDLER_RAISE_DEVICE_DISCOVERED = 101;
	
	/**
	 * Scan duration in milliseconds. It is static, so it is shared by every caller and can only be
	 * lowered through setScanPeriod.
	 */
	protected static long SCAN_PERIOD = 20000;
	protected static final long CONNECTION_TIME_OUT_PERIOD = 10000;

	/**
	 * Advertisement bytes identifying a WELLO device
	 */
	private static final String [] deviceIdentifier = {"01","42"};

	private static final String [] serviceModeIdentifier = {"0A","42"};
	/**
	 * Constants to identify the connected device as a WELLO Kito Plus Device
	 */
	private static final String [] kitoPlusIdentifier = {"70","31"};
	// Variables
	private static Context mContext;
	private BluetoothAdapter mBluetoothAdapter;
	private BluetoothLeService mBluetoothLeService;
	private boolean isPendingConnectionRequest = false;
	private boolean mScanState = false;

	private Device mDevice = null;
	private Device lastConnectedDevice = null;
	/**
	 * Scan timeout runnables are posted here, on the Looper of the thread that built the manager.
	 */
	private Handler mHandler = new Handler();
	private ArrayList<ISenseConnection> mCallbackList = null;
	private static ConnectionManager mConnectionManager = null;
	// Define a Handler and a Message ID for the
	// app to know when to update the list of BLE devices found.
	private final CallbackHandler mCallbackHandler = new CallbackHandler(this);
	/**
	 * Addresses reported during the current scan, so each device is reported once per scan. It is
	 * null until the first matching advertisement and cleared by resetConnection.
	 */
	private Set<String> deviceDiscoveredList =
					null;
	private boolean CONNECT_STATUS = false;
	protected boolean isDiscoveringService = false;
	private boolean lastScanStatus = false;

	public boolean isDiscoveringService() {
		return isDiscoveringService;
	}

	protected void setDiscoveringService(boolean isDiscoveringService) {
		this.isDiscoveringService = isDiscoveringService;
	}


	/**
	 * Sets the current connection status of the device.
	 * @param connectionStatus
     */
	protected void setConnectionStatus( boolean connectionStatus ) {
		CONNECT_STATUS = connectionStatus;
	}

	/**
	 * Returns the current status of the connection for the device.
	 * @return true if connected false otherwise
     */
	public boolean getConnectionStatus() {
		return CONNECT_STATUS;
	}

	/**
	 * Get the instance of the BluetoothLeService instance
	 * maintained within the SDK.
	 * @return BluetoothLeService
     */
	protected BluetoothLeService getBluetoothLeService(){
		return mBluetoothLeService;
	}

	/**
	 * Get the binded device in the case the SDK has been binded.
	 * @return the Device binded to the SDK.
     */
	public Device  getBindedDevice()
	{
		return mDevice;
	}


	public static Context getContext() {
		return mContext;
	}

	private ConnectionManager( Context aContext )
					throws AzException//NOSONAR
			 {
		// Initializing variables
		mContext = aContext;
		mCallbackList = new ArrayList<ISenseConnection>();

		// In TEST mode construction goes on even without BLE support.
		if ( !isBLESupported() && SDKManager.sdkMode != SDKMode.TEST) //NOSONAR
		{   // Exit the SDK
			throw new AzException(AzErrorCode.BLE_NOT_SUPPORTED);
		}else
		{ // Init BLE
			init();
		}

		if ( SDKManager.sdkLogMode == SDKLogMode.DEBUG)  //NOSONAR
			Log.v(tag, "ConnectionManager: Constructor End"); //NOSONAR
	}


	/**
	 * This method is used to get the instance of a singleton
	 * ConnectionManager. Must be maintained through the lifecycle of the application
	 * using this SDK.
	 * @param aContext
	 * @return
	 * @throws AzException
     */
	public static ConnectionManager getInstance( Context aContext )
					throws AzException {
		
		// Lazy, unsynchronized singleton. aContext is used only on the first call and is kept in a
		// static field.
		if ( mConnectionManager == null) {
			mConnectionManager = new ConnectionManager(aContext);
		}

		return mConnectionManager;
	}

	/**
	 * Method used to update the list of interested listeners for
	 * connections status callbacks. 
	 * [Example]
	 * Listening centre can be either MainActivity class or any
	 * other User defined Service class
	 * @param isc
	 */
	public void registerCallback( ISenseConnection isc )
	{
		// Add this to the callback list
		if ( isc != null && ! mCallbackList.contains(isc) )
		{
			// Null and duplicate listeners are ignored, so each listener is notified once per
			// event.
			mCallbackList.add(isc);
		}
		if ( SDKManager.sdkLogMode == SDKLogMode.DEBUG) //NOSONAR
			Log.v(tag, "ConnectionManager: " + //NOSONAR
					"registerCallback: End : " +//NOSONAR
							mCallbackList.size() + ", " +
							isc + ", " + (isc != null ? isc.getClass().getSimpleName() : null));
	}

	/**
	 * Method to cancel receiving the connection callbacks 
	 * from ConnectionManager
	 * @param isc
	 */
	public void unregisterCallback( ISenseConnection isc )
	{
		// Remove this from the callback list
		if ( isc != null )
		{
			mCallbackList.remove(isc);
		}
		/*
		 * Removing the runnable from the queue
		 * and stopping a scan that is still running,
		 * which nothing else would stop then
		 */
		mHandler.removeCallbacks(runnable);
		if ( lastScanStatus ) {
			scanForAzoiDevice(false);
		}
		if ( SDKManager.sdkLogMode == SDKLogMode.DEBUG) //NOSONAR
			Log.v(tag, "ConnectionManager: " + //NOSONAR
					"unregisterCallback: End " +//NOSONAR
							mCallbackList.size() + ", " +
							isc + ", " + (isc != null ? isc.getClass().getSimpleName() : null));
	}

	/**
	 * Init for BLE.
	 */
	public void init()
	{
		// get a connection to BluetoothAdapter

		final BluetoothManager blManager = (BluetoothManager) mContext.getApplicationContext()
				.getSystemService(Context.BLUETOOTH_SERVICE);

		// getAdapter() can return null, and the BLE entry points here check the adapter for null
		// before using it.
		mBluetoothAdapter = blManager.getAdapter();

		// BluetoothAdapter can be null if
		// device did not support BluetoothAdapter

		if ( SDKManager.sdkLogMode == SDKLogMode.DEBUG) //NOSONAR
			Log.v(tag, "ConnectionManager: " + //NOSONAR
					"init() end");//NOSONAR
	}

	/**
	 * Returns if BLE feature is supported on this device
	 * 
	 * @return
	 */
	public boolean isBLESupported()
	{
		// Check if BLE is supported on the device
		boolean ret;
		if (mContext.getApplicationContext().getPackageManager()
				.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE) ) 
		{
			if ( SDKManager.sdkLogMode == SDKLogMode.DEBUG) //NOSONAR
				Log.d(tag, "isBLESupported: true");
			ret = true;
		}
		else {
			if ( SDKManager.sdkLogMode == SDKLogMode.DEBUG) //NOSONAR
				Log.v(tag, "ConnectionManager: isBLESupported: false");//NOSONAR
			ret = false;
		}

		return ret;

	}
	
	/**
	 * Method to start the connection to a new Azoi Device
	 * @param aDevice
	 * @param autoConnect
     */
	public void connect( Device aDevice, boolean autoConnect )
		throws AzException {
		// A connect made while another is pending is only logged, with no exception. The flag is
		// cleared through setPendingRequestConnection.
		if(!isPendingConnectionRequest){
			if( aDevice instanceof AzoiDevice ){
				if ( !getConnectionStatus() ) {
					AzoiDevice azoiDevice = ((AzoiDevice)aDevice);
					azoiDevice.initVitalCalculations();
					mDevice = azoiDevice;
					// Scanning is stopped before connecting, and the connect is then made on a
					// service fetched again, since resetConnection nulls it.
					scanForAzoiSense(false,"ConnectionManager:connect");
					mBluetoothLeService = BluetoothLeService.getInstance(mContext);
					mBluetoothLeService.setAutoConnected(autoConnect);
					mBluetoothLeService.connect( mDevice.getAddress() );
					isPendingConnectionRequest = true;
				}
				else {
					throw new AzException(AzErrorCode.ALREADY_CONNECTED_DEVICE);
				}
			}
			else {
				throw new AzException(AzErrorCode.UNSUPPORTED_DEVICE);
			}
			
		}else{
			Log.i(tag,AzErrorCode.ALREADY_CONNECTION_PENDING_REQUEST.toString());
		}
	}


	protected void setPendingRequestConnection(boolean isPendingConnectionRequest){
		this.isPendingConnectionRequest = isPendingConnectionRequest;
	}

	/**
	 * Method to disconnect the connected sensor device
	 */
	public void disconnect() {
		// Acts only while a connection request is pending; otherwise nothing is sent.
		if(isPendingConnectionRequest){
			if( mDevice != null )
			{
				if (mDevice instanceof AzoiDevice && mBluetoothLeService != null ){
					mBluetoothLeService.disconnect();
				}


			} else
			{
				Log.i(tag,"Device Reset : Device seems to be already disconnected");
			}
		}
	}


	protected void setLastConnectedDevice(Device lastConnectedDevice) {
		this.lastConnectedDevice = lastConnectedDevice;
	}

	protected void clearDeviceOnDisconnection(){
		if(mDevice != null){
			mDevice.getSensorEventListeners().clear();
		}
		// Cancelling the scan timeout means no onScanningFinished arrives after a disconnection.
		if ( mHandler != null && runnable != null){
			mHandler.removeCallbacks(runnable);
		}
		mDevice = null;
	}

	/**
	 * Resets the service reference and the list of discovered devices
	 */
	protected void resetConnection(){
		if ( SDKManager.sdkLogMode == SDKLogMode.DEBUG) //NOSONAR
			Log.v(tag, "ConnectionManager: "
					+ "Reseting the connection Manager");//NOSONAR
		mBluetoothLeService = null;
		deviceDiscoveredList = null;
	}


	/*
	 * Ble Adapter library
	 */


	/**
	 *@return the status of the BLE
	 * i.e. enabled or disabled
	 */
	public boolean isBLEEnabled(){
		// A missing adapter is reported as disabled.
		return mBluetoothAdapter != null ? mBluetoothAdapter.isEnabled() : false;
	}

	/**
	 * 
	 * @return the scan status on the discovery of devices
	 */
	public boolean isScanning()	{
		return mScanState;
	}

	/**
	 * @return if the BLE were enabled or not
	 */
	public boolean enableBLE()
	{
		// Returns true if Bluetooth is already on, the result of enable() if there is an adapter,
		// and false if there is none. enable() only requests the change.
		boolean ret = false;
		// Enables Bluetooth on the device if it is available
		// and not enabled yet.
		if( isBLEEnabled()  )
		{
			// Do nothing
				ret = true;
		}
		else if(mBluetoothAdapter != null 
				&& !isBLEEnabled())
		{
			// assuming that All permissions are available
			ret = this.mBluetoothAdapter.enable();
			if ( SDKManager.sdkLogMode == SDKLogMode.DEBUG) //NOSONAR
				Log.v(tag, "ConnectionManager: " + //NOSONAR
					"enableBLE: " + ret); //NOSONAR
		}

		return ret;
	}

	/**
	 * @return if the BLE were disabled or not
	 */
	public boolean disableBLE()
	{
		boolean ret = false;
		// Disables the Bluetooth on the device if it is enabled

		if( !isBLEEnabled()  )
		{
			// Do nothing
				ret = true;
		}
		else if(mBluetoothAdapter != null 
				&& isBLEEnabled())
		{
			ret = this.mBluetoothAdapter.disable();
			if ( SDKManager.sdkLogMode == SDKLogMode.DEBUG) //NOSONAR
				Log.v(tag, "ConnectionManager: " + //NOSONAR
					"disableBLE: " + ret); //NOSONAR
		}

		return ret;
	}


	/**
	 * Starts or stops scanning for Azoi devices
	 * @param enable
     */
	public void scanForAzoiSense( boolean enable, String callingClass ) {
		Log.i(tag,"scanForAzoiSense called for "+callingClass+" , enable = "+enable+" , lastScanStatus = "+lastScanStatus);
		if (mBluetoothAdapter != null) {
			// lastScanStatus filters out repeated start or stop requests, so only a change reaches
			// the adapter. When starting, the old timeout is removed so it cannot end the new scan
			// early.
			if(lastScanStatus != enable ){
				if (enable) {
					//To stop any pending runnables
					if ( mHandler != null && runnable != null){
						mHandler.removeCallbacks(runnable);
					}
				}
				scanForAzoiDevice(enable);
			}
			else{

				if ( SDKManager.sdkLogMode == SDKLogMode.DEBUG) //NOSONAR
					Log.w(tag, "ConnectionManager: scan status is already "+lastScanStatus); //NOSONAR
			}

		}
		else {
			if ( SDKManager.sdkLogMode == SDKLogMode.DEBUG) //NOSONAR
			Log.d(tag, "ConnectionManager:" +
					" mBluetoothAdapter is null"); //NOSONAR
		}
	}

	
	/**
	 *
	 * @param scanperiod
	 * @return
	 */
	public byte setScanPeriod(long scanperiod){
		byte ret = -1;
		// Accepts only values strictly between 0 and the current period, returning 1 if accepted
		// and -1 if not. With 20000, a value of 5000 is accepted and 25000 is rejected, after
		// which the limit is 5000.
		if ( scanperiod < SCAN_PERIOD && scanperiod > 0 ){
			SCAN_PERIOD = scanperiod;
			ret = 1;
		}
		return ret;
	}

	private void scanForAzoiDevice(final boolean enable) {
		if ( SDKManager.sdkLogMode == SDKLogMode.DEBUG) //NOSONAR
			Log.d(tag, "scanForAzoiDevice : " + enable);
		if (enable) {
			// Forget the devices found in the previous scan
			if(deviceDiscoveredList != null){
				deviceDiscoveredList.clear();
			}

			// The timeout is posted before the scan starts. After SCAN_PERIOD ms the runnable
			// stops the scan and notifies listeners.
			mHandler.postDelayed(runnable, SCAN_PERIOD );
			mScanState = true;
			mBluetoothAdapter.startLeScan(mLeScanCallback);
		} else {

			mScanState = false;
			mHandler.removeCallbacks(runnable);

			mBluetoothAdapter.stopLeScan(mLeScanCallback);
		}
		lastScanStatus = enable;
	}


	/**
	 * Scan timeout: ends a scan that was not stopped explicitly.
	 */
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			Log.d(tag, "scanForAzoiDevice : runnable"  );
			mScanState = false;
			mBluetoothAdapter.stopLeScan(mLeScanCallback);

			sendScanOverCallback();


		}
	};

	protected void sendScanOverCallback(){
		// Reset so that the next scanForAzoiSense(true) is not taken as a repeat of an active
		// scan.
		lastScanStatus = false;
		if ( SDKManager.sdkLogMode == SDKLogMode.DEBUG){
			Log.d(tag,
					"ConnectionManager: sendScanOverCallback: false");
		}
		// Iterating from the end lets a listener unregister itself during the callback without
		// skipping the ones left.
		for ( int i = mCallbackList.size() - 1; i > -1; i-- ) {
			mCallbackList.get(i).onScanningFinished();
		}
	}


	// Device scan callback.
	private final BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback()
	{


		@Override
		public void onLeScan(
				final BluetoothDevice device,
				final int rssi,
				final byte[] scanrecord)
		{
			int rssi_val = rssi;
			// The copy keeps the parsed bytes and the array handed to AzoiDevice independent of
			// the buffer passed in.
			byte[] scanRecordArray = scanrecord.clone();
			AzoiDevice azdevice = null;
			DeviceType deviceType = null;
			int batteryLevel = -1;
			Log.d(tag, "device================================== - "+device.toString());
			// Checks run in order and the first match wins. A record that matches at bytes 5-6 is
			// classed WELLO even if bytes 9-10 also match KITO_PLUS.
			if (AzUtils.byteToHex(scanRecordArray[5]).equals(deviceIdentifier[0]) && AzUtils.byteToHex(scanRecordArray[6]).equals(deviceIdentifier[1]) )
			{
				Log.d(tag, "Wello Found - "+device.toString());
				deviceType = DeviceType.WELLO;
			}
			else if( (AzUtils.byteToHex(scanRecordArray[9]).equals(kitoPlusIdentifier[0]) && AzUtils.byteToHex(scanRecordArray[10]).equals(kitoPlusIdentifier[1]) )
					|| ( AzUtils.byteToHex(scanRecordArray[5]).equals(kitoPlusIdentifier[0]) && AzUtils.byteToHex(scanRecordArray[6]).equals(kitoPlusIdentifier[1]) )   ){
				Log.d(tag, "Wello KITO_PLUS Device Found - "+device.toString());
				deviceType = DeviceType.KITO_PLUS;
				// Only KITO_PLUS advertisements carry a battery level, read from byte 12. -1 marks
				// it absent, and then it is not set.
				batteryLevel = AzUtils.getIntFromByte(scanRecordArray[12]);
			}
			else if(AzUtils.byteToHex(scanRecordArray[5]).equals(serviceModeIdentifier[0]) && AzUtils.byteToHex(scanRecordArray[6]).equals(serviceModeIdentifier[1])){
				Log.d(tag, "Wello Service Mode Device Found - "+device.toString());
				deviceType = DeviceType.WELLO_SERVICE_MODE;
			}

			if (deviceType != null) {
				if(deviceDiscoveredList == null){
					deviceDiscoveredList=new HashSet<String>();
				}
				// Set.add returns false for an address already seen in this scan, so no duplicate
				// device object or callback is made.
				if(deviceDiscoveredList.add(device.getAddress())){
					azdevice = new AzoiDevice(device, rssi_val, scanRecordArray, deviceType );

					if(batteryLevel != -1 ){
						azdevice.setBatteryLevel(batteryLevel);
					}

					// Posted through CallbackHandler so listeners run on its Looper thread, not on
					// the scan callback thread.
					mCallbackHandler.obtainMessage(HANDLER_RAISE_DEVICE_DISCOVERED, azdevice).sendToTarget();
				}
			}
		}

	};



	/**
	 * Method to notify callback listeners about
	 * connection state of Sense device.
	 * @param connectionState Sense connection status
	 */
	protected void sendSenseConnectionCallback( Bluetooth_State connectionState ) {
		if ( SDKManager.sdkLogMode == SDKLogMode.DEBUG) //NOSONAR
			Log.d(tag, "ConnectionManager: " +
				"sendSenseConnectionCallback: " + connectionState  +//NOSONAR
				" and size= " + mCallbackList.size());//NOSONAR
		// Reverse order, so a listener may unregister itself from inside the callback.
		for(int i = mCallbackList.size()-1; i > -1; i--)
		{
			mCallbackList.get(i).onConnectionStatusChange(connectionState);
		}
	}

	/**
	 * Method to notify callback listeners about the Device
	 * which has been discovered in the current scan
	 * @param aDevice Device discovered in the current scan
	 */
	protected void sendDeviceDiscoveredCallback( Device aDevice ) {
		for(int i = mCallbackList.size()-1; i > -1; i--)
		{
			mCallbackList.get(i).onDeviceDiscovered(aDevice);
		}
	}

	
	/**
	 * Return the last connected device
	 * @return
	 */
	public Device lastConnectedDevice(){
		return lastConnectedDevice;
	}
	
	/**
	 * Method to close the connection with the
	 * already connected AzoiDevice
	 */
	public void close() {
		if (mDevice != null) {
			// Nothing to close unless connected or still discovering services.
			if ( !CONNECT_STATUS && !isDiscoveringService ) {
				if ( SDKManager.sdkLogMode == SDKLogMode.DEBUG) //NOSONAR
					Log.w(tag, "ConnectionManager: Device is already disconnected"); //NOSONAR
				return;
			}

			if (mDevice instanceof AzoiDevice && mBluetoothLeService != null) {
				mBluetoothLeService.disconnect();
			}
		}
		else {
			if ( SDKManager.sdkLogMode == SDKLogMode.DEBUG) //NOSONAR
				Log.w(tag, "ConnectionManager: Device Reset: Device seems to be already disconnected"); //NOSONAR
		}

	}


	/**
	 * Needs a service set by connect(). resetConnection clears it.
	 */
	public ArrayList<Long> getDiffList()	{
		return mBluetoothLeService.getDiffList();
	}

	public void startDiffCount(boolean startDiffCount){
		mBluetoothLeService.startDiffCount(startDiffCount);
	}

}
