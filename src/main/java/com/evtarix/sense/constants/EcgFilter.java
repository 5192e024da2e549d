/*
 * Pairs each ECG filter choice with an int code: ENHANCE_FILTER is 0, ORIGINAL_FILTER is 1.
 */
package com.evtarix.sense.constants;

public enum EcgFilter {

    ENHANCE_FILTER(0),
    ORIGINAL_FILTER(1);
    private int value;

    EcgFilter(int value) {
        this.value = value;
    }

    public int getEcgFilterValue() {
        return value;
    }
}
