/*
 * Receives calls from JavaScript in a WebView: both setters that take a vital type forward the
 * index to the activity's setIndex, while setFitbitIndex ignores its argument.
 */
package com.evtarix.kito.graph;

import android.webkit.JavascriptInterface;

public final class JavaScriptHandler {
    VitalGraphActivity parentActivity;
    public JavaScriptHandler(VitalGraphActivity main) {
        parentActivity = main;
    }

    @JavascriptInterface
    public void setKitoIndex(int index, String vitalType) {
        parentActivity.setIndex(index, vitalType);
    }

    @JavascriptInterface
    public void setFitbitIndex(int index) {
    }

    @JavascriptInterface
    public void setBpIndex(int index,String vitalType) {
        parentActivity.setIndex(index, vitalType);
    }
}
