// Stand-in for Google Play Services' availability check (not served by Maven Central). The GCM
// stand-in beside it is always there, so it answers SUCCESS unless a test sets another code.
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil {
    public static int availability = ConnectionResult.SUCCESS;

    public static int isGooglePlayServicesAvailable(Context context) {
        return availability;
    }

    public static boolean isUserRecoverableError(int errorCode) {
        return errorCode == ConnectionResult.SERVICE_MISSING;
    }
}
