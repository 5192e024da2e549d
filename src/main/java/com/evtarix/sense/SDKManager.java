/*
 * Holds global static settings: the SDK mode, which starts at REAL, and a log mode set from the
 * build's LOG_ENABLE flag.
 */
package com.evtarix.sense;

import com.evtarix.azoisenselib.BuildConfig;
import com.evtarix.sense.constants.SDKLogMode;
import com.evtarix.sense.constants.SDKMode;

public class SDKManager {

    public static SDKMode sdkMode = SDKMode.REAL;
    public static SDKLogMode sdkLogMode = BuildConfig.LOG_ENABLE ? SDKLogMode.DEBUG : SDKLogMode.RELEASE;

}
