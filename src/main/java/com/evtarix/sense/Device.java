/*
 * Abstract base for a sensing device. Subclasses fill the protected identity fields that the
 * getters return, and implement the abstract commands that switch sensors and their callback
 * notifications on or off. Listener registrations are kept per sensor as SensorService entries
 * holding sensor, listener and rate. registerListener adds an entry unless that listener is
 * already present for that sensor, and unregisterListener strips the listener from every sensor.
 * Subclasses read the whole registry through getSensorEventListeners to deliver data.
 */
package com.evtarix.sense;

import com.evtarix.sense.constants.Sensor;
import com.evtarix.sense.constants.SensorDelay;
import com.evtarix.sense.exceptions.AzException;
import com.evtarix.sense.interfaces.ISenseDataListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class Device {

    protected String name;
    protected String address;
    protected String serialNumber;
    protected String modelNumber;
    protected FirmwareVersion firmwareRevision;
    protected String hardwareRevision;
    protected String softwareRevision;
    protected String systemID;
    protected String manufacturerName;

    protected int rssi;

    /**
     * Maps each sensor to its registrations. The map is concurrent but each value is a plain
     * ArrayList, and a sensor's key stays in the map after its last listener is removed.
     */
    private Map<Sensor, List<SensorService>> mSensorEventListeners = new ConcurrentHashMap<Sensor, List<SensorService>>();

    public String getAddress() {
        return address;
    }

    public String getName() {
        return name;
    }

    public int getRssi() {
        return rssi;
    }

    public String getSystemID() {
        return systemID;
    }

    public String getModelNumber() {
        return modelNumber;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public FirmwareVersion getFirmwareRevision() {
        return firmwareRevision;
    }

    public String getHardwareRevision() {
        return hardwareRevision;
    }

    public String getSoftwareRevision() {
        return softwareRevision;
    }

    public String getManufacturerName() {
        return manufacturerName;
    }

    /**
     * Matches on equals of the stored listener, so a listener counts as registered for a sensor
     * whatever rate it was registered with.
     */
    private boolean isAlreadyRegistered(List<SensorService> aSensorList, ISenseDataListener aSensorListener) {
        for (SensorService sensorService : aSensorList) {
            if (sensorService.getSensorEventListener().equals(aSensorListener) == true) {
                return true;
            }
        }

        return false;
    }

    /**
     * A listener may be registered once per sensor. A second call for the same sensor and listener
     * returns early and keeps the first rate, so registering at one SensorDelay and then another
     * leaves the first in force.
     */
    public void registerListener(Sensor aSensor, ISenseDataListener aSensorEventListener, SensorDelay aRate) {
        List<SensorService> aSensorServiceList = null;

        if (mSensorEventListeners.containsKey(aSensor)) {
            boolean isAlreadyRegistered = isAlreadyRegistered(mSensorEventListeners.get(aSensor), aSensorEventListener);
            if (isAlreadyRegistered) {
                return;
            } else {
                aSensorServiceList = mSensorEventListeners.get(aSensor);
            }
        } else {
            aSensorServiceList = new ArrayList<SensorService>();

        }
        SensorService aSensorService = new SensorService(aSensor, aSensorEventListener, aRate);
        aSensorServiceList.add(aSensorService);
        // Only needed for a new list; for an existing one it puts back the same list already in
        // the map.
        mSensorEventListeners.put(aSensor, aSensorServiceList);
    }

    /**
     * Removes at most one matching entry from each sensor's list. Keys are kept, so
     * getRegisteredSensor still returns sensors whose lists are now empty.
     */
    public void unregisterListener(ISenseDataListener aSensorEventListener) {
        for (Sensor aSensor : mSensorEventListeners.keySet()) {
            List<SensorService> aSensorServiceList = mSensorEventListeners.get(aSensor);
            aSensorServiceList = unregister(aSensorServiceList, aSensorEventListener);
            mSensorEventListeners.put(aSensor, aSensorServiceList);
        }
    }

    protected List<SensorService> unregister(List<SensorService> aSensorList,
                                             ISenseDataListener aSensorListener) {
        Iterator iterator = aSensorList.iterator();
        while (iterator.hasNext()) {

            SensorService sensorService = (SensorService) iterator.next();
            if (sensorService.getSensorEventListener().equals(aSensorListener) == true) {
                // Removes through the list rather than the iterator, so the loop must stop at
                // once; advancing the iterator after this change would throw
                // ConcurrentModificationException.
                aSensorList.remove(sensorService);
                break;
            }
        }
        return aSensorList;
    }

    /**
     * Returns a fresh list of the sensor keys, so callers can change it without touching the
     * registry.
     */
    public List<Sensor> getRegisteredSensor() {
        List<Sensor> aSensors = new ArrayList<Sensor>();
        for (Sensor aSensor : mSensorEventListeners.keySet()) {
            aSensors.add(aSensor);
        }
        return aSensors;
    }

    protected Map<Sensor, List<SensorService>> getSensorEventListeners() {
        return mSensorEventListeners;
    }


    /**
     * One registration: the sensor, the listener to notify and the requested rate.
     */
    protected class SensorService {
        private Sensor mSensor;
        private SensorDelay mRate;
        private ISenseDataListener mSensorEventListener;

        public SensorService(Sensor aSensor, ISenseDataListener aSensorEventListener, SensorDelay aRate) {
            this.mSensor = aSensor;
            this.mSensorEventListener = aSensorEventListener;
            this.mRate = aRate;
        }

        public Sensor getSensor() {
            return mSensor;
        }

        public ISenseDataListener getSensorEventListener() {
            return mSensorEventListener;
        }

        public SensorDelay getRefreshRate() {
            return mRate;
        }
    }

    public abstract void sendSensorSwitchNotification(Sensor aType, boolean mode) throws AzException;

    public abstract void sendSensorCallbackNotification(Sensor aType, boolean mode) throws AzException;

    public abstract void sendECGSSampleRateEnable500Notification() throws AzException;

    public abstract boolean getSensorState(Sensor aType) throws AzException;

    public abstract boolean getSensorCallbackNotificationState(Sensor aType) throws AzException;
}
