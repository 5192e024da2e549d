// Stand-in for Google Play Services' ConnectionResult (not served by Maven Central); only the
// member the app reads.
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;
}
