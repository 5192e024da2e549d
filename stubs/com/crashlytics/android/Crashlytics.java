// Stand-in for Crashlytics (com.crashlytics.android.Crashlytics), the crash-report kit handed to
// Fabric.with. It reports nothing; crashes go to the default handler as without it.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
