package com.evtarix.sense.interfaces;

import com.evtarix.sense.UpgradeEvent;

/**
 * Callbacks for upgrade progress and for disconnection from upgrade mode.
 */
public interface ISenseUpgradeEvent {
	
	/**
	 * Triggered after device is disconnected from upgrade mode
	 */
	void onServiceModeDisconnection();
	
	/**
	 * Trigged when upgrade progress changes
	 */
	void onUpgradeProgress(UpgradeEvent event);

}
