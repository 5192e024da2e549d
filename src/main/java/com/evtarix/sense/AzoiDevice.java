/*
 * Keeps the per-device state for one Bluetooth LE sensor device and relays device commands through
 * the shared ConnectionManager. The wrapped BluetoothDevice supplies the address and name, and
 * equals and hashCode use that address. Other fields cache battery, charging, identity and
 * health-check values along with flags that switch vitals on or off. initVitalCalculations must
 * run before sendSensorEventListener, which passes each incoming sensor event to the
 * VitalCalculations instance it creates. Sensor switch, notification and state calls go through
 * the BluetoothLeService and throw AzException when no link is up. The over-the-air upgrade
 * handler is created on first request and reused until resetUpgradeHandler clears it.
 */
package com.evtarix.sense;

import android.bluetooth.BluetoothDevice;
import android.util.Log;

import com.evtarix.sense.constants.AzoiUUID;
import com.evtarix.sense.constants.DeviceType;
import com.evtarix.sense.constants.EcgFilter;
import com.evtarix.sense.constants.SDKLogMode;
import com.evtarix.sense.constants.Sensor;
import com.evtarix.sense.exceptions.AzErrorCode;
import com.evtarix.sense.exceptions.AzException;

import java.util.List;
import java.util.UUID;

/**
 * The Class AzoiDevice.
 */
public final class AzoiDevice extends Device {

    /**
     * The Constant tag.
     */
    private final static String tag = "AZOI_SenseSDK";

    /**
     * The Constant HANDLER_RAISE_CHARACTERISTICS_CHANGED.
     */
    protected final static int HANDLER_RAISE_CHARACTERISTICS_CHANGED = 200;

    /**
     * The device type.
     */
    private DeviceType deviceType;

    /**
     * The battery level.
     */
    private int batteryLevel;

    /**
     * The charging status.
     */
    private boolean chargingStatus;

    /**
     * The image type.
     */
    private Character imageType;

    /**
     * The vital calculation.
     */
    private VitalCalculations vitalCalculation;

    /**
     * Starts false and is set to true only by sendECGSSampleRateEnable500Notification; nothing in
     * this class sets it back, so once set it stays set for this object.
     */
    private boolean enable500SpsSettings = false;

    /**
     * All five flags start true; this class only stores them behind getters and setters and does
     * not read them itself.
     */
    private boolean processHeartRate = true, processSpo2 = true, processBloodPressure = true, processEcg = true,
            processTemperature = true;

    /**
     * IDLE means no battery check result has been recorded yet; TRUE and FALSE mirror the boolean
     * last passed to setBatteryCheckState.
     */
    public enum BATTERY_CHECK_STATE {IDLE, TRUE, FALSE}

    /**
     * Leaves IDLE only through setBatteryCheckState, and nothing here returns it to IDLE.
     */
    private BATTERY_CHECK_STATE batteryCheckState = BATTERY_CHECK_STATE.IDLE;

    /**
     * setEcgFilter refuses null, so this field is never null. That lets initVitalCalculations call
     * getEcgFilterValue on it without a check.
     */
    private EcgFilter ecgFilter = EcgFilter.ENHANCE_FILTER;

    /**
     * Both start true and change only through their protected setters.
     */
    private boolean pulseOxiHealthCheck = true, thermometherHealthCheck = true;
    /**
     * Plain counters that start at zero; this class only stores and returns them.
     */
    private int tmpBlockCount = 0, tmpWriteCount = 0;

    /**
     * The bluetooth devices.
     */
    private BluetoothDevice mDevice;

    // Used in over the air upgrade
    private OverTheAirUpgradeHandler overTheAirUpgradeHandler = null;

    /**
     * Instantiates a new azoi device.
     */
    protected AzoiDevice() {

    }

    /**
     * Instantiates a new azoi device.
     *
     * @param aDevice     the a device
     * @param aRssi       the a rssi
     * @param aScanrecord the scan record
     * @param deviceType  the device type
     */
    protected AzoiDevice(BluetoothDevice aDevice, int aRssi, byte[] aScanrecord, DeviceType deviceType) {
        // getAddress, getName, toString, equals and hashCode all read this device, so their
        // results come from the BluetoothDevice passed here.
        this.mDevice = aDevice;
        this.deviceType = deviceType;
        // Stores the signal strength in the inherited rssi field through setRssi, which getRssi
        // later reads through the superclass.
        this.setRssi(aRssi);
    }

    /**
     * Get the battery check state
     *
     * @return the batteryCheckState
     */
    public BATTERY_CHECK_STATE getBatteryCheckState() {
        // Returns IDLE until setBatteryCheckState has been called at least once.
        return this.batteryCheckState;
    }

    /**
     * Set the battery check state
     *
     * @param batteryLevelCheck - boolean
     */
    protected void setBatteryCheckState(boolean batteryLevelCheck) {
        // Maps true to TRUE and false to FALSE, so a stored state can never return to IDLE.
        if (batteryLevelCheck) this.batteryCheckState = BATTERY_CHECK_STATE.TRUE;
        else this.batteryCheckState = BATTERY_CHECK_STATE.FALSE;
    }

    public int getTmpBlockCount() {
        return tmpBlockCount;
    }

    public void setTmpBlockCount(int tmpBlockCount) {
        this.tmpBlockCount = tmpBlockCount;
    }

    public int getTmpWriteCount() {
        return tmpWriteCount;
    }

    public void setTmpWriteCount(int tmpWriteCount) {
        this.tmpWriteCount = tmpWriteCount;
    }

    /**
     * Check whether pulse oxi health check
     *
     * @return boolean
     */
    public boolean isPulseOxiHealthCheck() {
        return pulseOxiHealthCheck;
    }

    /**
     * Set the pulse oxi health check
     *
     * @param pulseOxiHealthCheck boolean
     */
    protected void setPulseOxiHealthCheck(boolean pulseOxiHealthCheck) {
        this.pulseOxiHealthCheck = pulseOxiHealthCheck;
    }

    /**
     * Check whether thermometer health check
     *
     * @return boolean
     */
    public boolean isThermometherHealthCheck() {
        return thermometherHealthCheck;
    }

    /**
     * Set the thermometer health check
     *
     * @param thermometherHealthCheck boolean
     */
    protected void setThermometherHealthCheck(boolean thermometherHealthCheck) {
        this.thermometherHealthCheck = thermometherHealthCheck;
    }

    public boolean isProcessHeartRate() {
        return processHeartRate;
    }

    public void setProcessHeartRate(boolean processHeartRate) {
        this.processHeartRate = processHeartRate;
    }

    public boolean isProcessSpo2() {
        return processSpo2;
    }

    public void setProcessSpo2(boolean processSpo2) {
        this.processSpo2 = processSpo2;
    }

    public boolean isProcessBloodPressure() {
        return processBloodPressure;
    }

    public void setProcessBloodPressure(boolean processBloodPressure) {
        this.processBloodPressure = processBloodPressure;
    }

    public boolean isProcessEcg() {
        return processEcg;
    }

    public void setProcessEcg(boolean processEcg) {
        this.processEcg = processEcg;
    }

    public boolean isProcessTemperature() {
        return processTemperature;
    }

    public void setProcessTemperature(boolean processTemperature) {
        this.processTemperature = processTemperature;
    }

    public EcgFilter getEcgFilter() {
        return this.ecgFilter;
    }

    public void setEcgFilter(EcgFilter ecgFilter) {
        // A null filter is only logged, and the method returns while the previous filter stays in
        // place.
        if (ecgFilter == null) {
            Log.e(AzoiDevice.tag, "ecgFilter cant be set to null.");
            return;
        }
        // The extra info log appears only when the SDK log mode is DEBUG.
        if (SDKManager.sdkLogMode == SDKLogMode.DEBUG) {
            Log.i(AzoiDevice.tag, "setting ecg Filter to " + ecgFilter);
        }
        // This only stores the choice. initVitalCalculations passes it to the calculations, so a
        // change made after that call takes effect at the next initVitalCalculations.
        this.ecgFilter = ecgFilter;
    }

    public int getEcgSampleFrequencyRate() {
        // Both rates are static fields of VitalCalculations, so every device instance reads the
        // same value.
        return VitalCalculations.ECG_FREQUENCY_RATE;
    }

    public int getPpgSampleFrequencyRate() {
        return VitalCalculations.PPG_FREQUENCY_RATE;
    }

    public void setEcgSampleFrequencyRate(int ecgSampleFrequencyRate) {
        // Writes a static field, so the new rate applies to all devices. initVitalCalculations
        // passes the current value to setECGSampleFrequency, so a change made later reaches that
        // call only at the next initialization.
        VitalCalculations.ECG_FREQUENCY_RATE = ecgSampleFrequencyRate;
    }

    public void setPpgSampleFrequencyRate(int ppgSampleFrequencyRate) {
        // This is also a static write and is shared by every device instance.
        VitalCalculations.PPG_FREQUENCY_RATE = ppgSampleFrequencyRate;
    }

    /**
     * Get the battery level
     *
     * @return the batteryLevel
     */
    public int getBatteryLevel() {
        return batteryLevel;
    }

    /**
     * Set the battery level
     *
     * @param batteryLevel the batteryLevel to set
     */
    protected void setBatteryLevel(int batteryLevel) {
        this.batteryLevel = batteryLevel;
    }

    /**
     * Check whether charging status
     *
     * @return the chargingStatus
     */
    public boolean isChargingStatus() {
        return chargingStatus;
    }

    /**
     * Set the charging status
     *
     * @param chargingStatus the chargingStatus to set
     */
    protected void setChargingStatus(boolean chargingStatus) {
        this.chargingStatus = chargingStatus;
    }

    /**
     * Get the image type
     *
     * @return the imageType
     */
    public Character getImageType() {
        return imageType;
    }

    /**
     * Set the image type
     *
     * @param imageType the imageType to set
     */
    protected void setImageType(Character imageType) {
        this.imageType = imageType;
    }

    /**
     * Gets the vital calculations.
     *
     * @return the vitalCalculation
     */
    public VitalCalculations getVitalCalculations() {
        // Returns null until initVitalCalculations has run for this device.
        return vitalCalculation;
    }

    /**
     * Sets the system id.
     *
     * @param systemID the system ID to set
     */
    protected void setSystemID(String systemID) {
        // systemID and the identity fields set below belong to the Device superclass, and these
        // protected setters assign them directly.
        this.systemID = systemID;
    }

    /**
     * Sets the model number.
     *
     * @param modelNumber the modelNumber to set
     */
    protected void setModelNumber(String modelNumber) {
        this.modelNumber = modelNumber;
    }

    /**
     * Sets the serial number.
     *
     * @param serialNumber the serialNumber to set
     */
    protected void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    /**
     * Sets the firmware revision.
     *
     * @param firmwareRevision the firmwareRevision to set
     */
    protected void setFirmwareRevision(FirmwareVersion firmwareRevision) {
        this.firmwareRevision = firmwareRevision;
    }

    /**
     * Sets the hardware revision.
     *
     * @param hardwareRevision the hardwareRevision to set
     */
    protected void setHardwareRevision(String hardwareRevision) {
        this.hardwareRevision = hardwareRevision;
    }

    /**
     * Sets the software revision.
     *
     * @param softwareRevision the softwareRevision to set
     */
    protected void setSoftwareRevision(String softwareRevision) {
        this.softwareRevision = softwareRevision;
    }

    /**
     * Sets the manufacturer name.
     *
     * @param manufacturerName the manufacturerName to set
     */
    protected void setManufacturerName(String manufacturerName) {
        this.manufacturerName = manufacturerName;
    }

    /**
     * Sets the rssi.
     *
     * @param aRssi the aRssi to set
     */
    protected void setRssi(int aRssi) {
        this.rssi = aRssi;
    }

    /**
     * get the deviceType of this device
     */
    public DeviceType getDeviceType() {
        return this.deviceType;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.evtarix.sense.Device#getAddress()
     */
    @Override
    public String getAddress() {
        // Delegates to the wrapped BluetoothDevice; equals and hashCode depend on this value.
        return this.mDevice.getAddress();
    }

    /**
     * @return the rssi
     */
    @Override
    public int getRssi() {
        // Returns the value that setRssi stored in the superclass field.
        return super.getRssi();
    }

    /*
     * (non-Javadoc)
     *
     * @see com.evtarix.sense.Device#getName()
     */
    @Override
    public String getName() {
        return this.mDevice.getName();
    }

    /**
     * Inits the vital calculations.
     */
    protected void initVitalCalculations() {
        // Clears the session logs and the raw data processor before the calculations are rebuilt,
        // so the new instance starts without entries from a previous run.
        SessionLogs.getInstance().clearLogs();
        RawDataProcessor.getInstance().clear();
        // Drops the shared VitalCalculations instance before createInstance, so the object stored
        // here is created after the previous one has been discarded.
        VitalCalculations.nullMe();
        this.vitalCalculation = VitalCalculations.createInstance(this);
        Log.i("algo", "sps = " + VitalCalculations.ECG_FREQUENCY_RATE);
        // The sample frequency and filter are pushed only at creation time, using the static rate
        // and the ecgFilter field as they are at this moment.
        this.vitalCalculation.setECGSampleFrequency(VitalCalculations.ECG_FREQUENCY_RATE);
        this.vitalCalculation.setEcgFilterOption(this.ecgFilter.getEcgFilterValue());
        // After the rebuild, resetCalculation resets the ECG, PPG, temperature and blood pressure
        // processing on the new instance.
        resetCalculation();
    }

    /**
     * Reset calculations.
     */
    public void resetCalculation() {
        // The null guard makes a call before initVitalCalculations do nothing instead of failing.
        if (this.vitalCalculation != null) {
            this.vitalCalculation.resetECG();
            this.vitalCalculation.resetPpgProcessing();
            this.vitalCalculation.resetTempProcessing();
            this.vitalCalculation.resetBloodPressureProcessing();
        }
    }

    /**
     * Get the ECG Finger Placed status
     */
    public boolean getECGFingerPlacedStatus() {
        // Reports false while no calculations exist; the other two placement getters follow the
        // same rule.
        return this.vitalCalculation == null ? false : this.vitalCalculation.isEcgFingerPlaced();
    }

    /**
     * Get the Spo2 Finger Placed status
     */
    public boolean getSpo2FingerPlacedStatus() {
        return this.vitalCalculation == null ? false : this.vitalCalculation.isSpo2FingerPlaced();
    }

    /**
     * Get the Both Finger Placed status
     */
    public boolean getBothFingerPlacedStatus() {
        return this.vitalCalculation == null ? false : this.vitalCalculation.isBothFingerPlaced();
    }

    /**
     * sends sensor event notification.
     *
     * @param sensorEvent the a sensor event
     */
    protected void sendSensorEventListener(SensorEvent sensorEvent) {

        // Listeners are kept in lists keyed by sensor, so only the services registered for the
        // event's own sensor are visited. When no list exists for that sensor, the event is
        // dropped.
        List<SensorService> aListOfRegisteredListeners = this.getSensorEventListeners().get(sensorEvent.getSensor());
        if (aListOfRegisteredListeners != null) {
            for (SensorService aSensorService : aListOfRegisteredListeners) {
                // The branch is chosen by each listener's sensor type, and the event is cast to
                // the matching subclass. The same event object goes to every listener in turn. A
                // listener whose sensor is not one of these six types gets nothing.
                // vitalCalculation must already exist, so initVitalCalculations has to run before
                // events arrive.
                if (aSensorService.getSensor() == Sensor.TYPE_BATTERY) {
                    BatterySensorEvent batterySensorEvent = (BatterySensorEvent) sensorEvent;
                    batterySensorEvent.setSensor(sensorEvent.getSensor());
                    batterySensorEvent.setValues(sensorEvent.getValues());
                    this.vitalCalculation.onBatteryStatusReceived(aSensorService, batterySensorEvent);
                } else if (aSensorService.getSensor() == Sensor.TYPE_PULSE_OXI) {
                    PulseOxiSensorEvent pulseOxiSensorEvent = (PulseOxiSensorEvent) sensorEvent;
                    pulseOxiSensorEvent.setSensor(sensorEvent.getSensor());
                    pulseOxiSensorEvent.setValues(sensorEvent.getValues());
                    this.vitalCalculation.onPulseOxiDataReceived(aSensorService, pulseOxiSensorEvent);
                } else if (aSensorService.getSensor() == Sensor.TYPE_SPIROMETER) {
                    SpirometerSensorEvent spiroSensorEvent = (SpirometerSensorEvent) sensorEvent;
                    spiroSensorEvent.setSensor(sensorEvent.getSensor());
                    spiroSensorEvent.setValues(sensorEvent.getValues());
                    this.vitalCalculation.onSpirometerReceived(aSensorService, spiroSensorEvent);
                } else if (aSensorService.getSensor() == Sensor.TYPE_ECG) {
                    ECGSensorEvent ecg = (ECGSensorEvent) sensorEvent;
                    ecg.setSensor(sensorEvent.getSensor());
                    ecg.setValues(sensorEvent.getValues());
                    this.vitalCalculation.onECGReceived(aSensorService, ecg);
                } else if (aSensorService.getSensor() == Sensor.TYPE_THERMOMETER) {
                    ThermometerSensorEvent thermo = (ThermometerSensorEvent) sensorEvent;
                    thermo.setSensor(sensorEvent.getSensor());
                    thermo.setValues(sensorEvent.getValues());
                    this.vitalCalculation.onTemperatureReceived(aSensorService, thermo);
                } else if (aSensorService.getSensor() == Sensor.TYPE_TEST_DEVICE) {
                    TestDeviceSensorEvent testDeviceSensorEvent = (TestDeviceSensorEvent) sensorEvent;
                    testDeviceSensorEvent.setValues(sensorEvent.getValues());
                    testDeviceSensorEvent.setSensor(sensorEvent.getSensor());
                    this.vitalCalculation.onTestDeviceSensorEvent(aSensorService, testDeviceSensorEvent);
                }
            }
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * com.evtarix.sense.Device#sendSensorSwitchNotification(com.evtarix.sense.constants
     * .Sensor, boolean)
     */
    @Override
    public void sendSensorSwitchNotification(Sensor aSensor, boolean aState) throws AzException {
        // Needs both an active connection and a BluetoothLeService. If either is missing, the call
        // fails with AFTER_DISCONNECTED_OPERATION before anything is sent.
        ConnectionManager cMgr = ConnectionManager.getInstance(ConnectionManager.getContext());
        BluetoothLeService bleService = cMgr.getBluetoothLeService();
        if (!cMgr.getConnectionStatus() || bleService == null) {
            throw new AzException(AzErrorCode.AFTER_DISCONNECTED_OPERATION);
        }
        // Switches the sensor itself on or off, while sendSensorCallbackNotification switches only
        // its data notifications.
        bleService.enableSensorState(aSensor, aState);
    }

    /**
     * Tells every listener registered for the sensor that its health check failed. Entries without
     * a listener are skipped, and a sensor with no registered list produces no calls.
     */
    public void sendSensorHealthCheckCallback(Sensor aSensor) {
        List<SensorService> aListOfRegisteredListeners = this.getSensorEventListeners().get(aSensor);
        if (aListOfRegisteredListeners != null) {
            for (SensorService aSensorService : aListOfRegisteredListeners) {
                if (aSensorService.getSensorEventListener() != null)
                    aSensorService.getSensorEventListener().onSensorHealthCheckFail(aSensor);
            }
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see com.evtarix.sense.Device#sendSensorCallbackNotification(com.evtarix.sense.
     * constants.Sensor, boolean)
     */

    @Override
    public void sendSensorCallbackNotification(Sensor aSensor, boolean aState) throws AzException {
        ConnectionManager cMgr = ConnectionManager.getInstance(ConnectionManager.getContext());
        BluetoothLeService bleService = cMgr.getBluetoothLeService();
        if (!cMgr.getConnectionStatus() || bleService == null) {
            throw new AzException(AzErrorCode.AFTER_DISCONNECTED_OPERATION);
        }
        // Sets the notification state for the sensor's data characteristics through the BLE
        // service, after the same connection guard.
        bleService.enableSensorNotificationState(aSensor, aState);
    }

    @Override
    public void sendECGSSampleRateEnable500Notification() throws AzException {
        // Only records the request in a flag; nothing is written to the device here, and
        // isEnable500SpsSettings is how the flag is read.
        enable500SpsSettings = true;
    }

    public boolean isEnable500SpsSettings() {
        return enable500SpsSettings;
    }

    @Override
    public boolean getSensorState(Sensor aSensor) throws AzException {
        // Uses the same connection guard as the sensor switch before asking the BLE service for
        // the sensor's on or off state.
        ConnectionManager cMgr = ConnectionManager.getInstance(ConnectionManager.getContext());
        BluetoothLeService bleService = cMgr.getBluetoothLeService();
        if (!cMgr.getConnectionStatus() || bleService == null) {
            throw new AzException(AzErrorCode.AFTER_DISCONNECTED_OPERATION);
        }
        return bleService.getSensorState(aSensor);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.evtarix.sense.Device#getSensorCallbackNotificationState(com.evtarix.sense
     * .constants.Sensor)
     */
    @Override
    public boolean getSensorCallbackNotificationState(Sensor aSensor) throws AzException {
        ConnectionManager cMgr = ConnectionManager.getInstance(ConnectionManager.getContext());
        BluetoothLeService bleService = cMgr.getBluetoothLeService();
        if (!cMgr.getConnectionStatus() || bleService == null) {
            throw new AzException(AzErrorCode.AFTER_DISCONNECTED_OPERATION);
        }

        // holds the status of the notification for the given sensor.
        boolean returnVal = false;

        // ECG is the only sensor checked on two characteristics; every other sensor is checked on
        // its DATA characteristic alone.
        if (aSensor == Sensor.TYPE_ECG) {

            // ECG data comes on two characteristics; both must be notifying
            final UUID dataCharUUID = AzoiUUID.getSensorServiceCharacteristicUUID(aSensor, "DATA");
            final UUID dataCharUUID2 = AzoiUUID.getSensorServiceCharacteristicUUID(aSensor, "DATA2");


            boolean theStatus1 = bleService.getSensorNotificationState(aSensor, dataCharUUID);
            boolean theStatus2 = bleService.getSensorNotificationState(aSensor, dataCharUUID2);

            // Both states are always read before they are combined, and the result is true only
            // when both are notifying. For example, DATA notifying and DATA2 not notifying gives
            // false.
            returnVal = theStatus1 & theStatus2;
        } else {

            final UUID dataCharUUID = AzoiUUID.getSensorServiceCharacteristicUUID(aSensor, "DATA");

            returnVal = bleService.getSensorNotificationState(aSensor, dataCharUUID);
        }

        return returnVal;
    }

    /**
     * switch to service mode.
     */

    public void switchToServiceMode() throws AzException {
        // Unlike the other commands, this one checks only the connection status before handing off
        // to the BLE service.
        ConnectionManager cMgr = ConnectionManager.getInstance(ConnectionManager.getContext());
        if (!cMgr.getConnectionStatus()) {
            throw new AzException(AzErrorCode.AFTER_DISCONNECTED_OPERATION);
        }
        BluetoothLeService bleService = cMgr.getBluetoothLeService();
        bleService.switchToServiceMode();
    }


    /**
     * Check whether ota upgrade service available.
     *
     * @return true, if successful
     * @throws AzException
     */
    public boolean hasOverTheAirUpgradeService() throws AzException {
        // Returns false instead of throwing when there is no connection.
        boolean returnVal = false;
        ConnectionManager cMgr = ConnectionManager.getInstance(ConnectionManager.getContext());
        if (cMgr.getConnectionStatus()) {
            BluetoothLeService bleService = cMgr.getBluetoothLeService();
            // True when the connected device exposes the service UUID registered for TYPE_OAD.
            returnVal = bleService.checkForService(AzoiUUID.getSensorServiceUUID(Sensor.TYPE_OAD));
        }
        return returnVal;
    }

    /**
     * resetUpgradeHandler.
     */
    protected void resetUpgradeHandler() {
        // Once this is cleared, the next getOverTheAirUpgradeHandler call builds a fresh handler.
        this.overTheAirUpgradeHandler = null;
    }

    /**
     * Gets the over the air upgrade handler.
     *
     * @return the over the air upgrade handler
     */
    public OverTheAirUpgradeHandler getOverTheAirUpgradeHandler() throws AzException {
        // The service check runs on every call, even when a handler is already cached. When
        // disconnected, hasOverTheAirUpgradeService returns false, so this throws
        // OAD_SERVICE_NOT_AVAILABLE instead of returning the cached handler.
        if (hasOverTheAirUpgradeService() == false) {
            throw new AzException(AzErrorCode.OAD_SERVICE_NOT_AVAILABLE, "OAD Service not available");
        }
        // The handler is created lazily and kept until resetUpgradeHandler clears it, so repeated
        // calls return the same object.
        if (overTheAirUpgradeHandler == null) {
            Log.i(tag, "Creating new over the air upgrade handler");
            overTheAirUpgradeHandler = new OverTheAirUpgradeHandler();
        } else {
            Log.i(tag, "reusing the existing over the air upgrade handler");
        }
        return overTheAirUpgradeHandler;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.evtarix.sense.Device#toString()
     */
    @Override
    public String toString() {
        return "AzoiDevice [mDevice= address" + this.mDevice.getAddress() + " name = " + this.mDevice.getName() + "]";
    }

    @Override
    public boolean equals(Object o) {

        // Two devices are equal when their Bluetooth addresses match; the name, RSSI and every
        // cached field are ignored.
        if (o instanceof AzoiDevice) {
            return this.getAddress().equals(((AzoiDevice) o).getAddress());
        }
        return false;

    }

    @Override
    public int hashCode() {
        // Hashing the same address used by equals keeps equal devices in the same hash bucket.
        return this.getAddress().hashCode();
    }

}
