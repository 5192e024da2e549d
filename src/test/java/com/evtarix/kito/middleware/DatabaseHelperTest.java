package com.evtarix.kito.middleware;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evtarix.kito.middleware.db.AzyncDAO;
import com.evtarix.kito.middleware.exceptions.DBError;
import com.evtarix.kito.middleware.exceptions.DBOperationException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DatabaseHelperTest {

	@Test
	public void firstOpenCreatesEveryTableAndFindsNoDevice() throws Exception {
		AzyncDAO dao = DataLayerTestSupport.freshDatabase();
		// What KitoApplication does at start: the first query opens the database.
		try {
			dao.getDeviceInfo();
			fail();
		} catch (DBOperationException e) {
			assertEquals(DBError.DEVICE_INFO_NOT_FOUND, e.getDbError());
		}
		Set<String> tables = names(DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getReadableDatabase()
				.rawQuery("select name from sqlite_master where type='table'", null), 0);
		for (String table : new String[] { "users", "user_profile", "sync", "user_preferences", "usercaretaker", "fitbit",
				"device", "bpcalibration", "userSyncWebSearchCache" }) {
			assertTrue(table, tables.contains(table));
		}
	}

	@Test
	public void upgradeAddsTheCalibrationReadingColumn() throws Exception {
		DataLayerTestSupport.freshDatabase();
		Application app = RuntimeEnvironment.getApplication();
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("wello.sqlite"), null);
		old.execSQL("CREATE TABLE sync (id INTEGER PRIMARY KEY AUTOINCREMENT, dateTime BIGINT)");
		old.setVersion(10);
		old.close();

		SQLiteDatabase db = DatabaseHelper.getInstance(app).getWritableDatabase();
		assertEquals(11, db.getVersion());
		assertTrue(names(db.rawQuery("PRAGMA table_info('sync')", null), 1).contains("isBPCalibrationReading"));
	}

	private static Set<String> names(Cursor cursor, int column) {
		Set<String> names = new HashSet<String>();
		while (cursor.moveToNext()) {
			names.add(cursor.getString(column));
		}
		cursor.close();
		return names;
	}
}
