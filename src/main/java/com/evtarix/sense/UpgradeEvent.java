/*
 * Progress report for a device upgrade, delivered as a SensorEvent: it carries a progress bar
 * value, a programming status, seconds, an estimated duration, a byte rate and a count of
 * programmed bytes. Its setters are protected, so only package code or subclasses fill it, while
 * callers read the getters; toString prints all six fields.
 */
package com.evtarix.sense;

import com.evtarix.sense.constants.AzUpgradeProgrammingStatus;

public class UpgradeEvent extends SensorEvent {

   private int progressBarVal;

   /**
    * Null until setProgrammingStatus is called; toString then prints null.
    */
   private  AzUpgradeProgrammingStatus programmingStatus;

   private int seconds;

    private int estimationDuration;

    private int byteRate;

    private int programmedByte;

    public int getProgressBarVal() {
        return progressBarVal;
    }

    protected void setProgressBarVal(int progressBarVal) {
        this.progressBarVal = progressBarVal;
    }

    public AzUpgradeProgrammingStatus getProgrammingStatus() {
        return programmingStatus;
    }

    protected void setProgrammingStatus(AzUpgradeProgrammingStatus programmingStatus) {
        this.programmingStatus = programmingStatus;
    }

    public int getSeconds() {
        return seconds;
    }

    protected void setSeconds(int seconds) {
        this.seconds = seconds;
    }

    public int getEstimationDuration() {
        return estimationDuration;
    }

    protected void setEstimationDuration(int estimationDuration) {
        this.estimationDuration = estimationDuration;
    }

    public int getByteRate() {
        return byteRate;
    }

    protected void setByteRate(int byteRate) {
        this.byteRate = byteRate;
    }

    public int getProgrammedByte() {
        return programmedByte;
    }

    protected void setProgrammedByte(int programmedByte) {
        this.programmedByte = programmedByte;
    }

    @Override
    public String toString() {
        return "UpgradeEvent [seconds=" + seconds + ", estimationDuration=" + estimationDuration + ", byteRate=" + byteRate + ", programmedByte=" + programmedByte + ", progressBarVal=" + progressBarVal + ", programmingStatus=" + programmingStatus + "]";
    }

}
