/*
 * Serializable record of one calibration reading. It pairs externally measured systolic and
 * diastolic values with PTT minimum, maximum and maximum slope, heart rate, a creation time and
 * two sync identifiers. The fields are read and written through plain getters and setters, and
 * validate only checks whether dbSyncId is present.
 */
package com.evtarix.sense;

import java.io.Serializable;

public class BloodPressureCalibrationModel implements Serializable {

    // "externalSystolic": 120,
    private double externalSystolic;

    // "externalDiastolic": 80,
    private double externalDiastolic;
    
    private long createdAt;
    
    private String dbSyncId;
    
    private String azyncSyncId;
    
    private double pttMin;
    
    private double pttMax;
    
    private double heartRate;
    
    private double pttMaxSlope;

	public long getCreatedAt() {
		return createdAt;
	}

	public void setCreatedAt(long createdAt) {
		this.createdAt = createdAt;
	}

	public double getExternalSystolic() {
        return this.externalSystolic;
    }

    public void setExternalSystolic(double externalSystolic) {
        this.externalSystolic = externalSystolic;
    }

    public double getExternalDiastolic() {
        return this.externalDiastolic;
    }

    public String getDbSyncId() {
		return dbSyncId;
	}

	public void setDbSyncId(String dbSyncId) {
		this.dbSyncId = dbSyncId;
	}

	public String getAzyncSyncId() {
		return azyncSyncId;
	}

	public void setAzyncSyncId(String azyncSyncId) {
		this.azyncSyncId = azyncSyncId;
	}

	public void setExternalDiastolic(double externalDiastolic) {
        this.externalDiastolic = externalDiastolic;
    }
	
	public double getPttMin() {
		return pttMin;
	}

	public double getPttMax() {
		return pttMax;
	}
	
	public double getHeartRate() {
		return heartRate;
	}

	public void setHeartRate(double heartRate) {
		this.heartRate = heartRate;
	}

	public void setPttMin(double pttMin) {
		this.pttMin = pttMin;
	}

	public void setPttMax(double pttMax) {
		this.pttMax = pttMax;
	}
	
	public double getPttMaxSlope() {
		return pttMaxSlope;
	}

	public void setPttMaxSlope(double pttMaxSlope) {
		this.pttMaxSlope = pttMaxSlope;
	}


	/**
	 * Returns true as soon as dbSyncId is non-null. No other field, including azyncSyncId and the
	 * measurements, affects the result.
	 */
	public boolean validate() {
    	return this.getDbSyncId() != null ;
    }
    @Override
    public String toString() {
    	// Prints the measurement fields only; createdAt and both sync identifiers are left out.
    	return "BloodPressureCalibrationModel [externalSystolic=" +  this.externalSystolic + ", externalDiastolic=" + this.externalDiastolic + ", pttMin=" + this.pttMin + ", pttMax=" + this.pttMax + ", heartRate=" + this.heartRate + ", pttMaxSlope=" + this.pttMaxSlope + "]";
    }
}
