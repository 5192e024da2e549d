/*
 * Lazily created singleton that holds at most one IDeviceConnection listener. Setting a listener
 * replaces the previous one and unregistering clears it to null, so callers of
 * getDeviceConnectionListener must handle null.
 */
package com.evtarix.kito.connection;

public class DeviceConnectionListenerData {
    private static DeviceConnectionListenerData mSelf = null;
    private IDeviceConnection deviceConnection = null;

    private DeviceConnectionListenerData() {
        // getInstance depends on this assignment, because it discards the result of its new
        // expression.
        mSelf = this;
    }

    public static DeviceConnectionListenerData getInstance() {
        if (mSelf == null) {
            new DeviceConnectionListenerData();
        }
        return mSelf;
    }

    public void setDeviceConnectionListener(IDeviceConnection deviceConnection) {
        this.deviceConnection = deviceConnection;
    }

    public IDeviceConnection getDeviceConnectionListener() {
        return deviceConnection;
    }

    /**
     * Un-register listener.
     */
    public void unRegisterDeviceConnectionListener() {
        deviceConnection = null;
    }
}
