/*
 * Serializable singleton that holds the latest sensor values along with buffers of raw ECG,
 * oximetry and temperature samples. getInstance creates it lazily. setSensorData can swap in
 * another instance, such as one read back from serialization, and later getInstance calls return
 * that one. reset zeroes the live readings and empties the buffers in place. It leaves the
 * firmware version, the serial number and both blood pressure values as they were.
 */
package com.evtarix.kito.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SensorData implements Serializable {

    /**
     * Static, so it is not part of the serialized object; after deserializing, the copy only
     * becomes current through setSensorData.
     */
    private static SensorData mSelf = null;

    /**
     * Starts as "--" until set; reset does not restore these strings.
     */
    private String firmwareVersion = "--";
    private String serialNumber = "--";
    /**
     * Both pressures start at -1, unlike the other readings, and reset does not touch them.
     */
    private int systolicBloodPressure = -1;
    private int diastolicBloodPressure = -1;
    private int mHR_pulseRate = 0;
    private int mPO_IrValue = 0;
    private double mPO_IrFilterValue = 0;
    private int mPO_RedValue = 0;
    private int mPO_spo2 = 0;
    private double mEcgReading = 0;
    private int mEcgDataValidity = 0;
    private float mAmbientTemperature = 0;
    private float mTemperature = 0;
    private double mBatteryLevel = 0;
    private int mRespiration = 0;
    /**
     * Held by reference, not copied; reset sets it back to null.
     */
    private byte[] mValues = null;
    private ArrayList<Double> ecgData = new ArrayList<Double>();


    private List<byte[]> ecgRaw = new ArrayList<>();
    private List<byte[]> oxiRaw = new ArrayList<>();
    private List<String> tempRaw = new ArrayList<>();
    private List<String> objTempRaw = new ArrayList<>();
    private List<String> ambTempRaw = new ArrayList<>();

    public static SensorData getInstance() {
        if (mSelf == null) {
            mSelf = new SensorData();
        }
        return mSelf;
    }


    public int getSystolicBloodPressure() {
        return systolicBloodPressure;
    }

    public void setSystolicBloodPressure(int systolicBloodPressure) {
        this.systolicBloodPressure = systolicBloodPressure;
    }

    public int getDiastolicBloodPressure() {
        return diastolicBloodPressure;
    }

    public void setDiastolicBloodPressure(int diastolicBloodPressure) {
        this.diastolicBloodPressure = diastolicBloodPressure;
    }


    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public int getmHR_pulseRate() {
        return mHR_pulseRate;
    }

    public void setmHR_pulseRate(int mHR_pulseRate) {
        this.mHR_pulseRate = mHR_pulseRate;
    }

    public int getmPO_IrValue() {
        return mPO_IrValue;
    }

    public void setmPO_IrValue(int mPO_IrValue) {
        this.mPO_IrValue = mPO_IrValue;
    }

    public double getmPO_IrFilterValue() {
        return mPO_IrFilterValue;
    }

    public void setmPO_IrFilterValue(double mPO_IrFilterValue) {
        this.mPO_IrFilterValue = mPO_IrFilterValue;
    }

    public int getmPO_RedValue() {
        return mPO_RedValue;
    }

    public void setmPO_RedValue(int mPO_RedValue) {
        this.mPO_RedValue = mPO_RedValue;
    }

    public int getmPO_spo2() {
        return mPO_spo2;
    }

    public void setmPO_spo2(int mPO_spo2) {
        this.mPO_spo2 = mPO_spo2;
    }

    public double getmEcgReading() {
        return mEcgReading;
    }

    public void setmEcgReading(double mEcgReading) {
        this.mEcgReading = mEcgReading;
    }

    public int getmEcgDataValidity() {
        return mEcgDataValidity;
    }

    public void setmEcgDataValidity(int mEcgDataValidity) {
        this.mEcgDataValidity = mEcgDataValidity;
    }

    public float getmAmbientTemperature() {
        return mAmbientTemperature;
    }

    public void setmAmbientTemperature(float mAmbientTemperature) {
        this.mAmbientTemperature = mAmbientTemperature;
    }

    public float getmTemperature() {
        return mTemperature;
    }

    public void setmTemperature(float mTemperature) {
        this.mTemperature = mTemperature;
    }

    public double getmBatteryLevel() {
        return mBatteryLevel;
    }

    public void setmBatteryLevel(double mBatteryLevel) {
        this.mBatteryLevel = mBatteryLevel;
    }

    public int getmRespiration() {
        return mRespiration;
    }

    public void setmRespiration(int mRespiration) {
        this.mRespiration = mRespiration;
    }

    public byte[] getmValues() {
        return mValues;
    }

    public void setmValues(byte[] mValues) {
        this.mValues = mValues;
    }

    /**
     * Returns the live list, so samples added after this call are visible to the caller.
     */
    public ArrayList<Double> getEcgData() {
        return ecgData;
    }

    /**
     * This overload appends one sample rather than replacing the list: three calls leave three
     * more entries.
     */
    public void setEcgData(Double ecgData) {
        this.ecgData.add(ecgData);
    }

    /**
     * This overload swaps in the caller's list; later single-sample appends and reset's clear then
     * act on that same list.
     */
    public void setEcgData(ArrayList<Double> ecgData) {
        this.ecgData = ecgData;
    }

    public List<byte[]> getEcgRaw() {
        return ecgRaw;
    }

    /**
     * Stores the caller's list itself, so reset's clear also empties it for the caller; the raw
     * setters below behave the same way.
     */
    public void setEcgRaw(List<byte[]> ecgRaw) {
        this.ecgRaw = ecgRaw;
    }

    public List<byte[]> getOxiRaw() {
        return oxiRaw;
    }

    public void setOxiRaw(List<byte[]> oxiRaw) {
        this.oxiRaw = oxiRaw;
    }

    public List<String> getTempRaw() {
        return tempRaw;
    }

    public void setTempRaw(List<String> tempRaw) {
        this.tempRaw = tempRaw;
    }

    public List<String> getObjTempRaw() {
        return objTempRaw;
    }

    public void setObjTempRaw(List<String> objTempRaw) {
        this.objTempRaw = objTempRaw;
    }

    public List<String> getAmbTempRaw() {
        return ambTempRaw;
    }

    public void setAmbTempRaw(List<String> ambTempRaw) {
        this.ambTempRaw = ambTempRaw;
    }

    /**
     * Replaces the shared instance for every later getInstance call; passing null makes the next
     * getInstance create a fresh one.
     */
    public static void setSensorData(SensorData sensorData) {
        SensorData.mSelf = sensorData;
    }

    /**
     * Zeroes the per-sample readings so the next session starts from defaults; version, serial and
     * pressures are kept.
     */
    public void reset() {
        mHR_pulseRate = 0;
        mPO_IrValue = 0;
        mPO_IrFilterValue = 0;
        mPO_RedValue = 0;
        mPO_spo2 = 0;
        mEcgReading = 0;
        mEcgDataValidity = 0;
        mAmbientTemperature = 0;
        mTemperature = 0;
        mBatteryLevel = 0;
        mRespiration = 0;
        mValues = null;
        // Lists are cleared in place rather than reallocated, so lists already handed out by the
        // getters are emptied too and stay in use.
        ecgData.clear();
        ecgRaw.clear();
        oxiRaw.clear();
        tempRaw.clear();
        objTempRaw.clear();
        ambTempRaw.clear();


    }


}
