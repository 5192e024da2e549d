/*
 * Lazily creates one instance that calls the native initRespiration with two ints; later
 * getInstance calls return that instance and ignore their arguments.
 */
package com.evtarix.sense;

public class WelloRespiration {

    private static WelloRespiration welloRespiration = null;

    private WelloRespiration(int fs1, int fs2) {
        initRespiration(fs1, fs2);
    }

    public static WelloRespiration getInstance(int fs1, int fs2) {
        if (welloRespiration == null) {
            welloRespiration = new WelloRespiration(fs1, fs2);
        }
        return welloRespiration;
    }

    protected native void initRespiration(int fs1, int fs2);
}
