package com.evtarix.kito.connection;

import com.evtarix.sense.Device;

import java.util.HashSet;
import java.util.Set;

/**
 * The Class DeviceData returns the handle of device.
 */
public class DeviceData {
    /**
     * The m self storing data.
     */
    private static DeviceData mSelf = null;

    /**
     * The device list for storing data.
     */
    private Set<Device> deviceList;

    /**
     * The device instance.
     */
    private Device device = null;

    /**
     * Instantiates a new device data.
     */
    private DeviceData() {
        // A HashSet keeps one entry per Device under Device's own equals and hashCode. Adding the
        // same device again does not grow the set.
        deviceList = new HashSet<Device>();
        mSelf = this;
    }

    /**
     * Gets the single instance of DeviceData.
     *
     * @return single instance of DeviceData
     */
    public static DeviceData getInstance() {
        // The constructor assigns mSelf itself. This lazy creation uses no locking.
        if (mSelf == null) {
            new DeviceData();
        }
        return mSelf;
    }

    /**
     * Gets the device.
     *
     * @return the device
     */
    public Device getDevice() {
        return device;
    }

    /**
     * Sets the device.
     *
     * @param device the new device
     */
    public void setDevice(Device device) {
        this.device = device;
    }

    /**
     * Gets the device list.
     *
     * @return the device list
     */
    public Set<Device> getDeviceList() {
        // Returns the live set, not a copy. Caller changes and resetDeviceList affect every holder
        // of this reference.
        return deviceList;
    }

    /**
     * Update device list.
     *
     * @param device the device
     */
    public void updateDeviceList(Device device) {
        deviceList.add(device);
    }

    /**
     * Reset device list.
     */
    public void resetDeviceList() {
        deviceList.clear();
    }

    /**
     * Reset device object.
     */
    public void resetDeviceObject() {
        // Clears only the selected device. The device list is left as it is.
        device = null;
    }

}
