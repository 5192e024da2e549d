/*
 * Checks that app start creates every table and loads a stored device into DBObjectHolder, and
 * that opening an older database file through DatabaseHelper upgrades its schema. upgradeFrom
 * writes a file at a chosen version with raw SQLite, closes it, and then opens it through the
 * helper so the upgrade runs. names gathers one column from each cursor row into a set.
 */
package com.evtarix.kito.middleware;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evtarix.kito.KitoApplication;
import com.evtarix.kito.middleware.db.AzyncDAO;
import com.evtarix.kito.middleware.db.DBObjectHolder;
import com.evtarix.sense.constants.DeviceType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

	@Test
	public void appStartCreatesTheTablesAndLoadsTheStoredDevice() throws Exception {
		// The app start already ran; it runs again on an empty database.
		AzyncDAO dao = DataLayerTestSupport.freshDatabase();
		KitoApplication app = (KitoApplication) RuntimeEnvironment.getApplication();
		// Running app start again on the emptied database must create every table listed below,
		// read back from sqlite_master.
		app.onCreate();
		Set<String> tables = names(DatabaseHelper.getInstance(app).getReadableDatabase()
				.rawQuery("select name from sqlite_master where type='table'", null), 0);
		for (String table : new String[] { "users", "user_profile", "sync", "user_preferences", "usercaretaker", "fitbit",
				"device", "bpcalibration", "userSyncWebSearchCache" }) {
			assertTrue(table, tables.contains(table));
		}
		// No device has been stored yet, so app start leaves the holder empty.
		assertNull(DBObjectHolder.getInstance().getDeviceInfo());

		dao.createOrUpdateDeviceInfo("1.0.1", "KT0000CT01", "AA:BB:CC:DD:EE:FF", false);
		// Clearing the holder means the next app start can fill it only by reading the stored
		// device from the database.
		DBObjectHolder.getInstance().setDeviceInfo(null);
		app.onCreate();
		assertEquals(DeviceType.WELLO, DBObjectHolder.getInstance().getDeviceInfo().getDeviceType());
	}

	@Test
	public void upgradeAddsTheCalibrationReadingColumn() throws Exception {
		SQLiteDatabase db = upgradeFrom(10,
				"CREATE TABLE sync (id INTEGER PRIMARY KEY AUTOINCREMENT, dateTime BIGINT)");
		// Opening the version 10 file through the helper raises it to version 11.
		assertEquals(11, db.getVersion());
		assertTrue(names(db.rawQuery("PRAGMA table_info('sync')", null), 1).contains("isBPCalibrationReading"));
	}

	@Test
	public void upgradeFromVersionNineAddsTheCalibrationDefaultColumn() throws Exception {
		// Only the tables this upgrade path changes are created, each with a minimal schema.
		SQLiteDatabase db = upgradeFrom(9,
				"CREATE TABLE sync (id INTEGER PRIMARY KEY AUTOINCREMENT, dateTime BIGINT)",
				"CREATE TABLE usercaretaker (id INTEGER PRIMARY KEY AUTOINCREMENT, status VARCHAR)",
				"CREATE TABLE bpcalibration (id INTEGER PRIMARY KEY AUTOINCREMENT, offline BOOLEAN)");
		assertTrue(names(db.rawQuery("PRAGMA table_info('bpcalibration')", null), 1).contains("isDefault"));
	}

	/** A database file at the given version, holding the given tables, opened through the app's helper. */
	private static SQLiteDatabase upgradeFrom(int version, String... createTables) throws Exception {
		// Deletes the file and drops the helper singleton, so the getInstance call below builds a
		// new helper that opens the prepared file.
		DataLayerTestSupport.freshDatabase();
		Application app = RuntimeEnvironment.getApplication();
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("wello.sqlite"), null);
		for (String createTable : createTables) {
			old.execSQL(createTable);
		}
		old.setVersion(version);
		// The raw handle is closed before the helper opens the same file.
		old.close();
		return DatabaseHelper.getInstance(app).getWritableDatabase();
	}

	private static Set<String> names(Cursor cursor, int column) {
		Set<String> names = new HashSet<String>();
		while (cursor.moveToNext()) {
			names.add(cursor.getString(column));
		}
		// The cursor is closed once all its rows are read.
		cursor.close();
		return names;
	}
}
