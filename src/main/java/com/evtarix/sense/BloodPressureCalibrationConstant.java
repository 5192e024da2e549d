/*
 * Serializable holder for one blood pressure calibration set: a list of calibration readings,
 * creation and update timestamps, and an array of calibration constants, all reached through plain
 * getters and setters.
 */
package com.evtarix.sense;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BloodPressureCalibrationConstant implements Serializable {
	
    /**
     * Starts as an empty list, and the setter stores the caller's list itself, so changes made to
     * that list later show up here.
     */
    List<BloodPressureCalibrationModel> calibrationList = new ArrayList<BloodPressureCalibrationModel>();
    
    private long createdAt;
    
   
    private long updatedAt;
    /**
     * Null until setCalibrationConstants is called; the getter returns the stored array itself.
     */
    double calibrationConstants[];
    
   

	public long getCreatedAt() {
		return createdAt;
	}

	public void setCreatedAt(long createdAt) {
		this.createdAt = createdAt;
	}

	public long getUpdatedAt() {
		return updatedAt;
	}

	public void setUpdatedAt(long updatedAt) {
		this.updatedAt = updatedAt;
	}

	public List<BloodPressureCalibrationModel> getCalibrationList() {
        return this.calibrationList;
    }


    public void setCalibrationList(List<BloodPressureCalibrationModel> calibrationList) {
        this.calibrationList = calibrationList;
    }

    public double[] getCalibrationConstants() {
		return calibrationConstants;
	}

	public void setCalibrationConstants(double[] calibrationConstants) {
		this.calibrationConstants = calibrationConstants;
	}

	@Override
    public String toString() {
        // Arrays.toString prints the constants' contents, or "null" when none have been set.
        return "BloodPressureCalibrationConstant [calibrationList=" + this.calibrationList + ", createdAt=" + this.createdAt
                + ", updatedAt=" + this.updatedAt + ", calibrationConstants=" + Arrays.toString(this.calibrationConstants) + "]";
    }

}
