/*
 * Sensor event carrying a pressure reading and a time difference; both are set only through
 * protected setters, so within the package or by subclasses, and are read through public getters.
 */
package com.evtarix.sense;

public class SpirometerSensorEvent extends SensorEvent {
	
	protected SpirometerSensorEvent() {
		
	}
	
	private int pressure;
	private int timeDiff;

	public int getPressure() {
		return pressure;
	}

	public int getTimeDiff() {
        return timeDiff;
    }

    protected void setTimeDiff(int timeDiff) {
        this.timeDiff = timeDiff;
    }
    
    protected void setPressure(final int pressure) {
		this.pressure = pressure;
	}

	@Override
	public String toString() {
		return "SpirometerSensorEvent [pressure=" + pressure + ", timeDiff=" + timeDiff + "]";
	}

	
}
