/*
 * Lists the BLE services and characteristics the SDK uses, tagging each UUID with the Sensor it
 * belongs to and a role string. "SERVICE" marks a service, and values such as "DATA" or "CONFIG"
 * mark characteristics. Loading the class fills sensorLookupFromUUID from the service entries, so
 * a discovered service UUID can be turned into a Sensor. The static lookups scan values() in
 * declaration order and match on sensor and role. Every (sensor, role) pair listed here is unique;
 * a duplicate added later could not be reached by the single-UUID lookups and would overwrite the
 * earlier entry in getAllUUIDRelatedToSensor.
 */
package com.evtarix.sense.constants;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * This enum class provides the UUID for every services and characteristic in a device.
 */
public enum AzoiUUID {

    SERVICE_BATTERY(UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb"), Sensor.TYPE_BATTERY,
            "SERVICE"),

    SERVICE_DEVICE_INFORMATION(
            UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb"),
            Sensor.TYPE_DEVICE_INFORMATION,
            "SERVICE"),

    SERVICE_THERMOMETER(UUID.fromString("00001809-0000-1000-8000-00805f9b34fb"),
            Sensor.TYPE_THERMOMETER, "SERVICE"),

    SERVICE_PULSE_OXI(UUID.fromString("0000ab10-0000-1000-8000-00805f9b34fb"),
            Sensor.TYPE_PULSE_OXI, "SERVICE"),

    SERVICE_ECG(UUID.fromString("0000ab40-0000-1000-8000-00805f9b34fb"),
            Sensor.TYPE_ECG, "SERVICE"),

    SERVICE_SPIROMETER(UUID.fromString("0000ac80-0000-1000-8000-00805f9b34fb"),
            Sensor.TYPE_SPIROMETER, "SERVICE"),

    /**
     * Unlike the other entries, this service and its two characteristics use the
     * f000ffcX-0451-4000-b000-000000000000 form rather than the Bluetooth base UUID.
     */
    SERVICE_OAD(UUID.fromString("f000ffc0-0451-4000-b000-000000000000"),
            Sensor.TYPE_OAD, "SERVICE"),

    SERVICE_CONTROL_DEVICE(UUID.fromString("0000ad10-0000-1000-8000-00805f9b34fb"),
            Sensor.TYPE_CONTROL_DEVICE, "SERVICE"),

    SERVICE_TEST_DEVICE(UUID.fromString("0000ac10-0000-1000-8000-00805f9b34fb"),
            Sensor.TYPE_TEST_DEVICE, "SERVICE"),

    /**
     * Control Device Services
     */
    CONTROL_SERVICE_CHARACTERISTIC(UUID.fromString("0000ad11-0000-1000-8000-00805f9b34fb"),
            Sensor.TYPE_CONTROL_DEVICE, "NAME"),

    CONTROL_SERVICE_MODE_CHARACTERISTIC(UUID.fromString("0000ad12-0000-1000-8000-00805f9b34fb"),
            Sensor.TYPE_CONTROL_DEVICE, "MODE"),

    /**
     * This is common for all the sensors
     */
    CLIENT_CHARACTERISTIC_CONFIG(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"),
            null, "CLIENT_CHARACTERISTIC_CONFIG"),

    /**
     * OAD CHARACTERISTIC
     */
    CHARACTERISTIC_IDENTITY_OAD(UUID.fromString("f000ffc1-0451-4000-b000-000000000000"),
            Sensor.TYPE_OAD, "DATA"),

    CHARACTERISTIC_BLOCK_OAD(UUID.fromString("f000ffc2-0451-4000-b000-000000000000"),
            Sensor.TYPE_OAD, "BLOCK"),

    /**
     * device information characteristic
     */
    CHARACTERISTIC_DEVICE_INFORMATION_MODEL_NUMBER(
            UUID.fromString("00002a24-0000-1000-8000-00805f9b34fb"),
            Sensor.TYPE_DEVICE_INFORMATION, "MODEL_NUMBER"),

    CHARACTERISTIC_DEVICE_INFORMATION_SERIAL_NUMBER(
            UUID.fromString("00002a25-0000-1000-8000-00805f9b34fb"),
            Sensor.TYPE_DEVICE_INFORMATION, "SERIAL_NUMBER"),

    CHARACTERISTIC_DEVICE_INFORMATION_FIRMWARE_REVISION(
            UUID.fromString("00002a26-0000-1000-8000-00805f9b34fb"),
            Sensor.TYPE_DEVICE_INFORMATION, "FIRMWARE_REVISION"),

    CHARACTERISTIC_DEVICE_INFORMATION_PNP_ID(
            UUID.fromString("00002a50-0000-1000-8000-00805f9b34fb"),
            Sensor.TYPE_DEVICE_INFORMATION, "PNP_ID"),

    /**
     * test_device characteristic
     */
    CHARACTERISTIC_DATA_TEST_DEVICE(
            UUID.fromString("0000ac11-0000-1000-8000-00805f9b34fb"),
            Sensor.TYPE_TEST_DEVICE, "DATA"),

    /**
     * battery level information
     */
    CHARACTERISTIC_BATTERY_LEVEL(
            UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb"),
            Sensor.TYPE_BATTERY, "DATA"),

    /**
     * thermometer characteristic
     */
    CHARACTERISTIC_DATA_THERMOMETER(UUID.fromString("00002a1c-0000-1000-8000-00805f9b34fb"),
            Sensor.TYPE_THERMOMETER, "DATA"),

    CHARACTERISTIC_CONFIG_THERMOMETER(UUID.fromString("0000ab92-0000-1000-8000-00805f9b34fb"),
            Sensor.TYPE_THERMOMETER, "CONFIG"),

    CHARACTERISTIC_DIAGNOSIS_THERMOMETER(UUID.fromString("0000ab93-0000-1000-8000-00805f9b34fb"),
            Sensor.TYPE_THERMOMETER, "DIAGNOSIS"),

    /**
     * pulseoxi characteristic
     */
    CHARACTERISTIC_DATA_PULSEOXI(UUID.fromString("0000ab11-0000-1000-8000-00805f9b34fb"),
            Sensor.TYPE_PULSE_OXI, "DATA"),

    CHARACTERISTIC_CONFIG_PULSEOXI(UUID.fromString("0000ab13-0000-1000-8000-00805f9b34fb"),
            Sensor.TYPE_PULSE_OXI, "CONFIG"),

    CHARACTERISTIC_DIAGNOSIS_PULSEOXI(UUID.fromString("0000ab12-0000-1000-8000-00805f9b34fb"),
            Sensor.TYPE_PULSE_OXI, "DIAGNOSIS"),

    /**
     * ecg characteristic
     */
    CHARACTERISTIC_DATA_ECG(UUID.fromString("0000ab41-0000-1000-8000-00805f9b34fb"),
            Sensor.TYPE_ECG, "DATA"),

    /**
     * Matched by the role "DATA2"; looking up "DATA" for TYPE_ECG returns CHARACTERISTIC_DATA_ECG
     * (0000ab41) instead.
     */
    CHARACTERISTIC_DATA2_ECG(UUID.fromString("0000ab43-0000-1000-8000-00805f9b34fb"),
            Sensor.TYPE_ECG, "DATA2"),

    CHARACTERISTIC_CONFIG_ECG(UUID.fromString("0000ab42-0000-1000-8000-00805f9b34fb"),
            Sensor.TYPE_ECG, "CONFIG"),

    /**
     * spiro characteristic
     */
    CHARACTERISTIC_DATA_SPIRO(UUID.fromString("0000ac81-0000-1000-8000-00805f9b34fb"),
            Sensor.TYPE_SPIROMETER, "DATA"),

    CHARACTERISTIC_CONFIG_SPIRO(UUID.fromString("0000ac82-0000-1000-8000-00805f9b34fb"),
            Sensor.TYPE_SPIROMETER, "CONFIG");


    private UUID uuid;
    /**
     * Null only for CLIENT_CHARACTERISTIC_CONFIG, so a lookup with a real Sensor never returns
     * that descriptor, while a lookup with a null sensor finds only it.
     */
    private Sensor sensor;
    /**
     * Compared with equals(); every constant passes a literal here, so the lookups never call
     * equals on null.
     */
    private String type;

    /**
     * Maps each service UUID to its Sensor; characteristic and descriptor UUIDs are absent, so
     * get() on them returns null.
     */
    public static final Map<UUID, Sensor> sensorLookupFromUUID = new HashMap<>();

    static {

        // Runs after all enum constants are constructed, and the map is declared above, so both
        // the constants' fields and the map exist when this loop fills it.
        for (AzoiUUID azUUID : EnumSet.allOf(AzoiUUID.class)) {
            if (azUUID.getType().equals("SERVICE")) {
                sensorLookupFromUUID.put(azUUID.getUuid(), azUUID.getSensor());
            }
        }
    }

    AzoiUUID(UUID uuid, Sensor sensor, String type) {
        this.uuid = uuid;
        this.sensor = sensor;
        this.type = type;
    }

    public UUID getUuid() {
        return uuid;
    }

    public Sensor getSensor() {
        return sensor;
    }

    public String getType() {
        return type;
    }

    /**
     * This return the UUID for a given sensor.
     *
     * @param mSensor Parameter
     * @return UUID
     */
    public static UUID getSensorServiceUUID(Sensor mSensor) {
        // Returns the first SERVICE entry whose sensor matches, or null: TYPE_ECG gives
        // 0000ab40-..., while TYPE_PROXIMITY and null have no service entry and give null.
        UUID foundUUID = null;
        for (AzoiUUID azUUIDs : AzoiUUID.values()) {
            if (azUUIDs.type.equals("SERVICE") && azUUIDs.sensor == mSensor) {
                foundUUID = azUUIDs.uuid;
                break;
            }
        }
        return foundUUID;
    }

    /**
     * This returns the UUID of the characteristic of the given type for a given sensor.
     *
     * @param mSensor Parameter as Sensor Type
     * @param type    Characteristic type
     * @return UUID
     */
    public static UUID getSensorServiceCharacteristicUUID(Sensor mSensor, String type) {
        // Same scan, but matching the given role instead of SERVICE: (TYPE_THERMOMETER, "CONFIG")
        // gives 0000ab92-..., (null, "CLIENT_CHARACTERISTIC_CONFIG") gives 00002902-..., and a
        // null or unknown role gives null.
        UUID foundUUID = null;
        for (AzoiUUID azUUIDs : AzoiUUID.values()) {
            if (azUUIDs.type.equals(type) && azUUIDs.sensor == mSensor) {

                foundUUID = azUUIDs.uuid;
                break;
            }
        }
        return foundUUID;
    }

    /**
     * This returns the map of service name and its UUID with respect to the input sensor
     * @param mSensor Parameter as sensor
     * @return MAP
     */
    public static Map<String, UUID> getAllUUIDRelatedToSensor(Sensor mSensor) {
        // A new map is built on each call and keyed by role, so the service UUID sits under
        // "SERVICE": TYPE_BATTERY yields {SERVICE=0000180f-..., DATA=00002a19-...}, and
        // TYPE_PROXIMITY yields an empty map.
        Map<String, UUID> uuidMap = new HashMap<>();

        for (AzoiUUID azUUIDs : AzoiUUID.values()) {
            if (azUUIDs.sensor == mSensor) {

                // A repeated role for one sensor would overwrite the earlier UUID here.
                uuidMap.put(azUUIDs.type, azUUIDs.uuid);
            }
        }

        return uuidMap;
    }
}
