/*
 * Holds one snapshot of battery readings as plain mutable fields with getters, setters and a
 * toString that joins them into one line. Nothing is validated or derived: each setter stores its
 * argument as given. Until they are set, the fields keep their defaults: health, level and
 * charging status 1, plug type 0, both flags false, technology empty, and temperature and voltage
 * 0. The BATTERY_PLUGGED_* constants name the values the plug type is expected to hold.
 */
package com.evtarix.kito.battery;

public class BatteryData {
    private int batteryHealth = 1;
    private int batteryLevel = 1;
    /**
     * Plug type code, read and written through getBatteryPluggedType and setBatteryPluggedType.
     * The default 0 matches none of the BATTERY_PLUGGED_* constants.
     */
    private int batteryPluggedStatus = 0;
    private int chargingStatus = 1;
    /**
     * Kept apart from batteryPluggedStatus: setBatteryPluggedStatus writes this boolean, not the
     * int code, so the two can disagree.
     */
    private boolean isBatteryPlugged = false;
    private boolean isBatteryCharging = false;

    public boolean isBatteryPlugged() {
        return isBatteryPlugged;
    }

    public void setBatteryPluggedStatus(boolean isBatteryPlugged) {
        this.isBatteryPlugged = isBatteryPlugged;
    }

    public boolean isBatteryCharging() {
        return isBatteryCharging;
    }

    public void setBatteryCharging(boolean isBatteryCharging) {
        this.isBatteryCharging = isBatteryCharging;
    }


    public int getBatteryHealth() {
        return batteryHealth;
    }

    public void setBatteryHealth(int batteryHealth) {
        this.batteryHealth = batteryHealth;
    }

    public int getBatteryLevel() {
        return batteryLevel;
    }

    public void setBatteryLevel(int batteryLevel) {
        this.batteryLevel = batteryLevel;
    }

    /**
     * The possible plugged types are:
     * <p>
     * BATTERY_PLUGGED_AC = 1
     * BATTERY_PLUGGED_USB = 2
     * BATTERY_PLUGGED_WIRELESS = 4
     */
    public int getBatteryPluggedType() {
        return batteryPluggedStatus;
    }


    public void setBatteryPluggedType(int batteryPluggedType) {
        this.batteryPluggedStatus = batteryPluggedType;
    }


    public int getChargingStatus() {
        return chargingStatus;
    }

    public void setChargingStatus(int chargingStatus) {
        this.chargingStatus = chargingStatus;
    }

    @Override
    public String toString() {
        // Reads every value through the getters, so the defaults give "Health: 1, Level: 1,
        // Plugged: 0, Status: 1, Technology: , Temperature: 0, Voltage: 0". ifBatteryAvailable and
        // the two boolean flags are not included.
        String batteryInfo = "Health: " + getBatteryHealth()
                + ", Level: " + getBatteryLevel()
                + ", Plugged: " + getBatteryPluggedType()
                + ", Status: " + getChargingStatus()
                + ", Technology: " + getBatteryTech()
                + ", Temperature: " + getBatteryTemperature()
                + ", Voltage: " + getBatteryCurrentVoltage();
        return batteryInfo;
    }

    private boolean ifBatteryAvailable = false;
    private String batteryTech = "";
    private int batteryTemprature = 0;
    private int batteryCurrentVoltage = 0;

    public boolean isIfBatteryAvailable() {
        return ifBatteryAvailable;
    }

    public void setIfBatteryAvailable(boolean ifBatteryAvailable) {
        this.ifBatteryAvailable = ifBatteryAvailable;
    }

    public String getBatteryTech() {
        return batteryTech;
    }

    public void setBatteryTech(String batteryTech) {
        this.batteryTech = batteryTech;
    }

    public int getBatteryTemperature() {
        return batteryTemprature;
    }

    public void setBatteryTemperature(int batteryTemperature) {
        this.batteryTemprature = batteryTemperature;
    }

    public int getBatteryCurrentVoltage() {
        return batteryCurrentVoltage;
    }

    public void setBatteryCurrentVoltage(int batteryCurrentVoltage) {
        this.batteryCurrentVoltage = batteryCurrentVoltage;
    }


    /**
     * The three codes are distinct powers of two (1, 2, 4), but nothing in this class combines
     * them or checks stored values against them.
     */
    public static final int BATTERY_PLUGGED_AC = 1;
    public static final int BATTERY_PLUGGED_USB = 2;
    public static final int BATTERY_PLUGGED_WIRELESS = 4;
}
