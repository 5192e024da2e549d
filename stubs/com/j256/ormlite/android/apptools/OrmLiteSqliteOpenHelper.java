// Stand-in for the SQLCipher variant of ORMLite's OrmLiteSqliteOpenHelper ("Patch ORMLite to use
// SQLCipher"), which is not on Maven Central: the 6-argument constructor with a password and the
// onCreate/onUpgrade callbacks typed with net.sqlcipher's SQLiteDatabase. It runs over
// android.database.sqlite with ormlite-android 4.48's AndroidConnectionSource, so the database
// really opens and stores; the password is not used (the database is not encrypted).
// It replaces ormlite-android's own class of the same name (the app's classes come first on the class path).
package com.j256.ormlite.android.apptools;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

import com.j256.ormlite.android.AndroidConnectionSource;
import com.j256.ormlite.android.AndroidDatabaseConnection;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.support.DatabaseConnection;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.j256.ormlite.table.DatabaseTableConfigLoader;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.SQLException;
import java.util.List;

public abstract class OrmLiteSqliteOpenHelper extends SQLiteOpenHelper {

	protected AndroidConnectionSource connectionSource = new AndroidConnectionSource(this);

	/**
	 * Loads the table configurations of the raw resource configFileId into ORMLite's DAO cache.
	 */
	public OrmLiteSqliteOpenHelper(Context context, String databaseName, CursorFactory factory, int databaseVersion,
			int configFileId, String password) {
		super(context, databaseName, factory, databaseVersion);
		InputStream stream = context.getResources().openRawResource(configFileId);
		try {
			List<DatabaseTableConfig<?>> configs = DatabaseTableConfigLoader
					.loadDatabaseConfigFromReader(new BufferedReader(new InputStreamReader(stream), 4096));
			if (configs != null) {
				DaoManager.addCachedDatabaseConfigs(configs);
			}
		} catch (SQLException e) {
			throw new IllegalStateException("Could not load the ORMLite config file " + configFileId, e);
		} finally {
			try {
				stream.close();
			} catch (IOException e) {
				// nothing to do
			}
		}
	}

	public abstract void onCreate(net.sqlcipher.database.SQLiteDatabase database, ConnectionSource connectionSource);

	public abstract void onUpgrade(net.sqlcipher.database.SQLiteDatabase database, ConnectionSource connectionSource,
			int oldVersion, int newVersion);

	public ConnectionSource getConnectionSource() {
		return connectionSource;
	}

	@Override
	public final void onCreate(SQLiteDatabase db) {
		DatabaseConnection conn = useDatabase(db);
		try {
			onCreate(new net.sqlcipher.database.SQLiteDatabase(db), connectionSource);
		} finally {
			if (conn != null) {
				connectionSource.clearSpecialConnection(conn);
			}
		}
	}

	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		DatabaseConnection conn = useDatabase(db);
		try {
			onUpgrade(new net.sqlcipher.database.SQLiteDatabase(db), connectionSource, oldVersion, newVersion);
		} finally {
			if (conn != null) {
				connectionSource.clearSpecialConnection(conn);
			}
		}
	}

	/**
	 * While the database is being opened, queries must run on the database handed to the callback:
	 * asking the helper for it again would open it recursively. Returns null when a connection is
	 * already in use (a transaction), which is then kept.
	 */
	private DatabaseConnection useDatabase(SQLiteDatabase db) {
		if (connectionSource.getSpecialConnection() != null) {
			return null;
		}
		DatabaseConnection conn = new AndroidDatabaseConnection(db, true);
		try {
			connectionSource.saveSpecialConnection(conn);
		} catch (SQLException e) {
			throw new IllegalStateException("Could not save the special connection", e);
		}
		return conn;
	}

	@Override
	public void close() {
		super.close();
		connectionSource.close();
	}

	@SuppressWarnings("unchecked")
	public <D extends Dao<T, ?>, T> D getDao(Class<T> clazz) throws SQLException {
		return (D) DaoManager.createDao(connectionSource, clazz);
	}
}
