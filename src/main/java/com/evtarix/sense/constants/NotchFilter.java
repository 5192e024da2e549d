/*
 * Maps ON to 1 and OFF to 0, read through getNotchFilterValue.
 */
package com.evtarix.sense.constants;

public enum NotchFilter {

    ON(1),
    OFF(0);
    private int value;

    NotchFilter(int value) {
        this.value = value;
    }

    public int getNotchFilterValue() {
        return value;
    }
}
