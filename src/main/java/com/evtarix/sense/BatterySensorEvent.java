package com.evtarix.sense;

/**
 * The Class BatterySensorEvent.
 */
public class BatterySensorEvent extends SensorEvent {

	/**
	 * The battery level.
	 */
	short batteryLevel;

	/**
	 * The is charging.
	 */
	boolean isCharging;

	/**
	 * Sets the battery level.
	 *
	 * @param batteryLevel
	 *            the batteryLevel to set
	 */
	protected void setBatteryLevel(short batteryLevel) {
		// The setters are protected, so only code in com.evtarix.sense or subclasses fills the event.
		// AzoiDevice casts events to this type for TYPE_BATTERY listeners.
		this.batteryLevel = batteryLevel;
	}

	/**
	 * Sets the checks if is charging.
	 *
	 * @param isCharging
	 *            the isCharging to set
	 */
	protected void setIsCharging(boolean isCharging) {
		this.isCharging = isCharging;
	}
	

	/**
	 * Gets the battery level.
	 *
	 * @return the batteryLevel
	 */
	public short getBatteryLevel() {
		return this.batteryLevel;
	}

	/**
	 * Gets the checks if is charging.
	 *
	 * @return the isCharging
	 */
	public boolean getIsCharging() {
		// Listeners read the charging flag through this public getter.
		return this.isCharging;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.evtarix.sense.SensorEvent#toString()
	 */
	@Override
	public String toString() {
		return "BatterySensorEvent [batteryLevel=" + batteryLevel + " IsCharging = " + isCharging + "] ";

	}

}
