/*
 * Sensor event holding a single connection interval, with a public setter and an implicit public
 * constructor, so code outside the package can build and fill it.
 */
package com.evtarix.sense;

public class TestDeviceSensorEvent extends SensorEvent {

    private int connectionInterval;

    public int getConnectionInterval() {
        return connectionInterval;
    }

    public void setConnectionInterval(int connectionInterval) {
        this.connectionInterval = connectionInterval;
    }

    @Override
    public String toString() {
        return "TestDeviceSensorEvent{" +
                "connectionInterval=" + connectionInterval +
                '}';
    }
}
