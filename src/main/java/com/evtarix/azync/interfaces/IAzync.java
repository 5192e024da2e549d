/*
 * Implementers take every response event through one method on the AzResponseEvent base type.
 */
package com.evtarix.azync.interfaces;

import com.evtarix.azync.events.AzResponseEvent;

public interface IAzync {

	/** Event Callback Methods **/
	
	public void onEventMainThread(AzResponseEvent azResponseEvent);
	
}
