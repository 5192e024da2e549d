/*
 * Process-wide singleton that holds the blood-pressure calibration count and the time of the
 * user's last reading. The reading time is kept in Utils screen preferences keyed by the current
 * user's id, so each account has its own stamp. reset zeroes both.
 */
package com.evtarix.kito.data;

import com.evtarix.kito.middleware.db.DBObjectHolder;
import com.evtarix.kito.utils.Utils;

public class BpData {

    private static BpData mSelf = null;

    public long definedWaitTime = 30000;

    public final int MAX_INSTANCE_REQUIRE = 4;

    private int calibrationStateCount = 0;

    /**
     * The constructor stores itself in mSelf; getInstance depends on this because it throws away
     * the result of new.
     */
    private BpData(){
        mSelf = this;
    }


    public static BpData getInstance(){
        if(mSelf == null){
            new BpData();
        }
        return mSelf;
    }

    public int getCalibrationStateCount() {
        return calibrationStateCount;
    }

    public void setCalibrationStateCount(int calibrationStateCount) {
        this.calibrationStateCount = calibrationStateCount;
    }

    /**
     * Reads need user credentials already loaded in DBObjectHolder, since the key is taken from
     * getUserCredentials().getUserId().
     */
    public long getLastTakeReadingStamp() {
        return Utils.readLongScreenPrefernce(DBObjectHolder.getInstance().getUserCredentials().getUserId());
    }

    public void setLastTakeReadingStamp(long lastTakeReadingStamp) {
        Utils.loadScreenPrefernce(DBObjectHolder.getInstance().getUserCredentials().getUserId(), lastTakeReadingStamp);
    }

    public void reset(){
        calibrationStateCount = 0;
        Utils.loadScreenPrefernce(DBObjectHolder.getInstance().getUserCredentials().getUserId(), 0L);
    }
}
