/*
 * Sensor event holding an object temperature and an ambient temperature as floats; the constructor
 * and setters are protected, so only package code or subclasses create and fill it, while callers
 * read it through the getters.
 */
package com.evtarix.sense;

public class ThermometerSensorEvent extends SensorEvent {
	
	protected ThermometerSensorEvent() {
		
	}
	
	private float ambientTemperature;
	private float temperature;
	
	public float getTemperature() {
		return temperature;
	}
	
	public float getAmbientTemperature() {
		return ambientTemperature;
	}

	protected void setAmbientTemperature(final float ambientTemperature) {
		this.ambientTemperature = ambientTemperature;
	}

	protected void setTemperature(final float temperature) {
		this.temperature = temperature;
	}

	@Override
	public String toString() {
		return "ThermometerSensorEvent [temperature=" + temperature + ", ambientTemperature=" + ambientTemperature + "]";
	}
	
}
