package com.evtarix.kito;

import android.os.SystemClock;
import android.support.v4.app.Fragment;

/**
 * Base of every screen fragment: a click debounce and the soft-keyboard callbacks
 * ScreenResizeOnSoftInputMode calls (empty by default).
 */
public class BaseFragment extends Fragment {

    private long lastClickTime = -BaseActivity.SAFE_CLICK_INTERVAL;

    /**
     * True for the first click and for any click at least BaseActivity.SAFE_CLICK_INTERVAL ms after the last
     * accepted one.
     */
    public boolean isItSafeClick() {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime < BaseActivity.SAFE_CLICK_INTERVAL) {
            return false;
        }
        lastClickTime = now;
        return true;
    }

    public void onKeyBoardOpen() {
    }

    public void onKeyBoardClose() {
    }
}
