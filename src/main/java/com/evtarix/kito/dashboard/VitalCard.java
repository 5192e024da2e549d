/*
 * Mutable holder for one vital reading row: name, display text, raw value, date, unit, a sync
 * database id and an offline flag, exposed through plain getters and setters with no validation.
 * VitalCardAdapter reads the name, display value and unit to draw a row, and treats a display
 * value of "-1" as no reading.
 */
package com.evtarix.kito.dashboard;

public class VitalCard {
	private String vitalName = "";
	private String displayValue = "";
	private String vitalValue = "";
	private String date = "";
	private String unitValue = "";
	/**
	 * Stays -1 until a setter assigns a stored id.
	 */
	private int syncDBId = -1;
	private boolean offline = true;

	public String getUnitValue() {
		return unitValue;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String m_date) {
		this.date = m_date;
	}

	public void setUnitValue(String m_unitValue) {
		this.unitValue = m_unitValue;
	}

	public boolean isOffline() {
		return offline;
	}

	public void setOffline(boolean offline) {
		this.offline = offline;
	}

	public String getVitalName() {
		return vitalName;
	}

	public void setVitalName(String m_vitalName) {
		this.vitalName = m_vitalName;
	}

	public String getVitalValue() {
		return vitalValue;
	}

	public void setVitalValue(String m_vitalValue) {
		this.vitalValue = m_vitalValue;
	}

	public String getDisplayValue() {
		return displayValue;
	}

	public void setDisplayValue(String m_displayValue) {
		this.displayValue = m_displayValue;
	}

	public int getSyncDBId() {
		return syncDBId;
	}

	public void setSyncDBId(int syncDBId) {
		this.syncDBId = syncDBId;
	}
	
}
