/*
 * Two log modes, DEBUG or RELEASE, with no data or behaviour attached.
 */
package com.evtarix.sense.constants;

public enum SDKLogMode {
    DEBUG,
    RELEASE
}
