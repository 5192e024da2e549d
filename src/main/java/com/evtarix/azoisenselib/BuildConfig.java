package com.evtarix.azoisenselib;

/**
 * Build settings of the device SDK library (the app's own are in com.evtarix.kito.BuildConfig).
 */
public final class BuildConfig {
	public static final boolean LOG_ENABLE = false;
}
