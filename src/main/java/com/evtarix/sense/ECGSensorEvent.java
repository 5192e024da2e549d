/*
 * Holds the values of one ECG reading: a status code, a text reading, an integer pre-processed
 * value and a double value.
 */
package com.evtarix.sense;

public class ECGSensorEvent extends SensorEvent {
    private int status;
    private String ecgReading;
    private int preProcessEcgValue;
    private double ecgValue;

    public int getStatus() {
        return status;
    }

    protected void setStatus(int status) {
        this.status = status;

    }

    /**
     * The constructor and setters are protected, so only package classes and subclasses create and
     * fill events; other code reads them through the getters.
     */
    protected ECGSensorEvent() {
    }

    public String getEcgReading() {
        return ecgReading;
    }

    protected void setEcgReading(String ecgReading) {
        this.ecgReading = ecgReading;
    }

    public int getPreProcessEcgValue() {
        return preProcessEcgValue;
    }

    protected void setPreProcessEcgValue(int preProcessEcgValue) {
        this.preProcessEcgValue = preProcessEcgValue;
    }

    public double getEcgValue() {
        return ecgValue;
    }

    protected void setEcgValue(double ecgValue) {
        this.ecgValue = ecgValue;
    }
}
