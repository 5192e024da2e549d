package com.evtarix.kito.interfaces;

import com.evtarix.azync.events.AzResponseEvent;

/** Answer of a waiting dialog once the server response it waited for has been shown. */
public interface IWaitingDialogResponseEvent {
    void onResponseReceived(AzResponseEvent event, int actionCode);
}
