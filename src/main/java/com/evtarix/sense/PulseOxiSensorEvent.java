package com.evtarix.sense;

/**
 * Pulse oximetry sample. Raw red, IR and spo2 have protected setters, while the filtered values
 * and rRatio can be set publicly.
 */
public class PulseOxiSensorEvent extends SensorEvent{
    private int redLed;
    private int ir;
    private int spo2;
    private double filterIR;
    private double filterRed;
    private double rRatio;

    
    protected PulseOxiSensorEvent(){}

	public int getRedLed() {
		return redLed;
	}

	public int getIr() {
		return ir;
	}

	protected void setRedLed(int redLed) {
		this.redLed = redLed;
	}

	protected void setIr(int ir) {
		this.ir = ir;
	}

	public int getSpo2() {
		return spo2;
	}

	protected void setSpo2(int spo2) {
		this.spo2 = spo2;
	}

	/**
	 * @return the filterIR
	 */
	public double getFilterIR() {
		return filterIR;
	}

	/**
	 * @param filterIR the filterIR to set
	 */
	public void setFilterIR(double filterIR) {
		this.filterIR = filterIR;
	}

	/**
	 * @return the filterRed
	 */
	public double getFilterRed() {
		return filterRed;
	}

	/**
	 * @param filterRed the filterRed to set
	 */
	public void setFilterRed(double filterRed) {
		this.filterRed = filterRed;
	}

	/**
	 * @return the rRatio
	 */
	public double getrRatio() {
		return rRatio;
	}

	/**
	 * @param rRatio the rRatio to set
	 */
	public void setrRatio(double rRatio) {
		this.rRatio = rRatio;
	}

	@Override
	public String toString() {
		// Lists only the raw readings and spo2, not the filtered values or rRatio.
		return "PulseOxiSensorEvent [redLed=" + redLed + ", ir=" + ir + ", spo2="
				+ spo2 + "]";
	}
    
    

}
