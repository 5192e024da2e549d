/*
 * Checks that BpData.reset sets the last reading stamp back to 0 after it was set, with a
 * signed-in user present.
 */
package com.evtarix.kito.data;


import com.evtarix.kito.middleware.db.DBObjectHolder;
import com.evtarix.kito.middleware.db.UserCredentials;
import com.evtarix.kito.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class BpDataTest {

	@Test
	public void resetClearsTheLastReadingStamp() {
		Utils.init(RuntimeEnvironment.getApplication());
		UserCredentials user = new UserCredentials();
		user.setUserId("ua");
		// Only a user id is set on the holder's credentials.
		DBObjectHolder.getInstance().setUserCredentials(user);
		BpData.getInstance().setLastTakeReadingStamp(1700000000000L);
		BpData.getInstance().reset();
		assertEquals(0L, BpData.getInstance().getLastTakeReadingStamp());
	}
}
