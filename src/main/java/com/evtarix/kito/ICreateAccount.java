/*
 * Callbacks a host exposes to account-creation screens: switching fragments, opening device
 * connection or the dashboard, returning home, and logging.
 */
package com.evtarix.kito;

import android.os.Bundle;

import com.evtarix.kito.utils.Constant;

public interface ICreateAccount {
    public void launchDeviceConnection();

    public void beginTransaction(Constant.ID id, Bundle bundle);

    public void launchDashBoard();

    public void backToHomeScreen();

    public void log(String className, String justification, String msg);
}
