package com.evtarix.sense;

import com.evtarix.sense.constants.PacketIdentifier;
import com.evtarix.sense.constants.Sensor;

/**
 * Base class for device events, carrying a timestamp, the sensor, the raw payload and the packet
 * identifier.
 */
public class SensorEvent {

	protected SensorEvent() {

	}
	
	private PacketIdentifier packetIdentifier;
	
	private long timestamp;
	private Sensor sensor;
	/**
	 * Holds the array it was given, not a copy, so later changes to that array show through
	 * getValues().
	 */
	private byte[] values;

	/**
	 * Starts false and only changes through setProcessed().
	 */
	private boolean isProcessed = false;

	protected SensorEvent(final long timestamp, final Sensor sensor, final byte[] values) {
		this.timestamp = timestamp;
		this.sensor = sensor;
		this.values = values;
	}
	
	public boolean isProcessed() {
        return isProcessed;
    }

    public void setProcessed(boolean processed) {
        isProcessed = processed;
    }
	/**
	 * Timestamp of when this event happened.
	 * 
	 * @return Timestamp of when this event happened.
	 */
	public long getTimestamp() {
		return timestamp;
	}

	protected void setTimestamp(final long timestamp) {
		this.timestamp = timestamp;
	}

	/**
	 * Returns the sensor that generated this event.
	 * 
	 * @return the sensor that generated this event.
	 */
	public Sensor getSensor() {
		return sensor;
	}

	/**
	 * The raw values of the sensor.
	 *
	 * @return the values of the sensor.
	 */
	public byte[] getValues() {
		return values;
	}

	protected void setSensor(final Sensor sensor) {
		this.sensor = sensor;
	}

	protected void setValues(final byte[] values) {
		this.values = values;
	}

	public PacketIdentifier getPacketIdentifier() {
		return packetIdentifier;
	}

	public void setPacketIdentifier(PacketIdentifier packetIdentifier) {
		this.packetIdentifier = packetIdentifier;
	}

}
