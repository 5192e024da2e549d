/*
 * Dialog button handler that calls enableBLE on the activity's mCM field, whichever button was
 * pressed.
 */
package com.evtarix.sense.test;

import android.content.DialogInterface;

class TestActivityClickListener implements DialogInterface.OnClickListener {
	
	final TestActivity activity;
	
	TestActivityClickListener(TestActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.mCM.enableBLE();
		return;
	}
	
}
