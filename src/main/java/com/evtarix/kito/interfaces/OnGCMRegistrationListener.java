package com.evtarix.kito.interfaces;

/** result 1: registered with gcmId; 2: failed (gcmId null). */
public interface OnGCMRegistrationListener {
    void onGCMRegistration(int result, String gcmId);
}
