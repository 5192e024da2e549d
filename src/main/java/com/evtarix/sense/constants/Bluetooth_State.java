package com.evtarix.sense.constants;

/**
 * The enum class provides the different Bluetooth Connection State when trying to connect the
 * product.
 */
public enum Bluetooth_State {
    /**
     * The states are declared in the order of connect, then discovery, then error, disconnect and
     * timeout.
     */
    DEVICE_CONNECTING,
    DEVICE_CONNECTED,
    DEVICE_SERVICE_DISCOVERY_IN_PROGRESS,
    DEVICE_SERVICE_DISCOVERED,
    DEVICE_SERVICE_NOT_DISCOVERED,
    BLUETOOTH_GATT_ERROR,
    DEVICE_DISCONNECTED,
    DEVICE_CONNECTION_TIMEOUT,
}
