// Stand-in for SQLCipher's net.sqlcipher.database.SQLiteDatabase (net.zetetic:android-database-sqlcipher).
// SQLCipher's native library is built for Android only and cannot load in a host JVM, so this class
// wraps the plain android.database.sqlite database that the ORMLite helper stand-in opens. The
// database is therefore not encrypted.
package net.sqlcipher.database;

public class SQLiteDatabase {

	private final android.database.sqlite.SQLiteDatabase database;

	public SQLiteDatabase(android.database.sqlite.SQLiteDatabase database) {
		this.database = database;
	}
}
