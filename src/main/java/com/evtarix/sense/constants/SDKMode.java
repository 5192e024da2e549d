/*
 * Two SDK modes, TEST or REAL, with no data or behaviour attached.
 */
package com.evtarix.sense.constants;

public enum SDKMode {
    TEST,
    REAL
}
