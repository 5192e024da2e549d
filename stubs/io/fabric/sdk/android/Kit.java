// Stand-in for Fabric's Kit (io.fabric.sdk.android), the base of the kits Fabric.with starts.
// The Fabric SDK is not served by Maven Central; this keeps the app's start-up call working.
package io.fabric.sdk.android;

import android.content.Context;

public abstract class Kit {

    private Context context;

    /** Called by Fabric.with once for each kit. */
    void start(Context context) {
        this.context = context;
        onStart();
    }

    public Context getContext() {
        return context;
    }

    protected void onStart() {
    }
}
