/*
 * Contract for switching screens by an ID, with a Bundle of arguments.
 */
package com.evtarix.kito.connection;

import android.os.Bundle;

import com.evtarix.kito.utils.Constant;

public interface IConnection {
    void beginTransaction(Constant.ID screenID, Bundle bundle);
}
