package com.evtarix.sense.constants;

/**
 * The enum class defines the Sensor Mode Values
 */
public enum SensorDelay {
    /**
     * The value rises with speed: FASTEST is 60 and SLOW is 10. getDelay boxes the int into an
     * Integer.
     */
    FASTEST(60),
    FAST(40),
    NORMAL(20),
    SLOW(10);

    private int delay;


    SensorDelay(int delay) {
        this.delay = delay;
    }

    public Integer getDelay() {
        return this.delay;
    }
}
