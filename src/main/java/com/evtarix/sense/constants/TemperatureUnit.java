package com.evtarix.sense.constants;

/**
 * This enum define the Temperature Unit (Celcius or Fahrenheit) for temperature sensor.
 */
public enum TemperatureUnit {
    CELCIUS,
    FAHRENHEIT
}
