package com.evtarix.kito.middleware;


import com.evtarix.azync.utils.AzTimestampUtils;
import com.evtarix.kito.middleware.db.AzyncDAO;
import com.evtarix.kito.middleware.db.SyncModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class DataManagerTest {

	@Test
	public void cacheReturnsStoredReadingsInDateOrder() throws Exception {
		AzyncDAO dao = DataLayerTestSupport.freshDatabase();
		DataLayerTestSupport.createUser(dao, "a@example.com", "ua");
		long t0 = 1700000000000L;
		DataManager dataManager = DataManager.getInstance(RuntimeEnvironment.getApplication());
		int[] ids = new int[3];
		// Stored and cached out of order: the next day first, then the later reading of the first day.
		long[] times = { t0 + 24L * 3600 * 1000, t0 + 3600 * 1000, t0 };
		for (int i = 0; i < 3; i++) {
			SyncModel reading = AzyncDAOTest.reading(new Date(times[i]), 60 + i);
			ids[i] = dao.createSync("a@example.com", reading);
			dataManager.putRecordInCache(reading);
		}
		// The sync manager also keeps a synced reading under its server id.
		SyncModel synced = dao.ifSyncRecordExistsById(ids[2]);
		dataManager.getSyncCache().get(AzTimestampUtils.getStartDate(new Date(t0))).put("srv-1", synced);

		assertEquals(Arrays.asList(ids[2], ids[1], ids[0]), new ArrayList<Integer>(dataManager.getSyncDataInOrder().keySet()));
	}
}
