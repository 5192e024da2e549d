package com.evtarix.kito.middleware;

import android.content.Context;
import android.util.Log;

import com.evtarix.azync.utils.AzTimestampUtils;
import com.evtarix.kito.R;
import com.evtarix.kito.middleware.db.BPCalibration;
import com.evtarix.kito.middleware.db.DeviceInfo;
import com.evtarix.kito.middleware.db.Fitbit;
import com.evtarix.kito.middleware.db.SyncModel;
import com.evtarix.kito.middleware.db.UserCareTaker;
import com.evtarix.kito.middleware.db.UserCredentials;
import com.evtarix.kito.middleware.db.UserPreferences;
import com.evtarix.kito.middleware.db.UserProfile;
import com.evtarix.kito.middleware.db.UserSyncWebSearchCache;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

	/**
	 * Shared instance, set once by getInstance and never cleared in this class, so every later
	 * caller gets it whatever Context they pass.
	 */
	private static DatabaseHelper dbHelper = null;

	private static final String DATABASE_NAME = "wello.sqlite";
	private static final String TAG_NAME = "Azync_Database_Helper";
	/**
	 * Raising this number makes the next open of an existing database call onUpgrade with the
	 * stored version and this one; a database that does not exist yet goes to onCreate instead.
	 */
	private static final int DATABASE_VERSION = 11;

	/**
	 * Each DAO field starts null and is filled on first use, either by its own getter or by a
	 * migration step that calls that getter.
	 */
	private Dao<UserCredentials, Integer> userCredentialsDAO = null;
	private Dao<UserProfile, Integer> userProfileDAO = null;
	private Dao<UserPreferences, Integer> userPreferencesDAO = null;
	private Dao<UserCareTaker, Integer> userCareTakerDAO = null;
	private Dao<Fitbit, Integer> fitbitDAO = null;
	private Dao<SyncModel, Integer> syncDAO = null;
	private Dao<DeviceInfo, Integer> deviceInfoDAO = null;
	private Dao<BPCalibration, Integer> bpCalibrationDAO = null;
	private Dao<UserSyncWebSearchCache, Integer> userWebSearchCacheDao = null;


	private DatabaseHelper(Context context, String password) {
		// R.raw.ormlite_config gives ORMLite prebuilt table configurations, and the password is
		// passed on so SQLCipher can open the encrypted file.
		super(context, DATABASE_NAME, null, DATABASE_VERSION, R.raw.ormlite_config, password);
	}

	/**
	 * Synchronized so that concurrent first calls build only one helper; only the Context of the
	 * very first call is used to construct it.
	 */
	public synchronized static DatabaseHelper getInstance(Context context) {

		if (dbHelper == null) {
			String password = "mypassword";
			dbHelper = new DatabaseHelper(context, password);
		} 
		return dbHelper;
	}

	/**
	 * All DAO getters follow one pattern: ask ORMLite for the DAO on the first call and return the
	 * cached object afterwards. An SQLException from getDao propagates and leaves the field null,
	 * so the next call tries again.
	 */
	public Dao<UserProfile, Integer> getUserProfileDAO() throws SQLException {
		if (userProfileDAO == null) {
			userProfileDAO = getDao(UserProfile.class); 
		}              
		return userProfileDAO;  
	}

	public Dao<UserCredentials, Integer> getUserCredentialDAO() throws SQLException {
		if (userCredentialsDAO == null) {
			userCredentialsDAO = getDao(UserCredentials.class); 
		}              
		return userCredentialsDAO;  
	}

	public Dao<UserCareTaker, Integer> getUserCareTakerDAO() throws SQLException {
		if (userCareTakerDAO == null) {
			userCareTakerDAO = getDao(UserCareTaker.class); 
		}              
		return userCareTakerDAO;   
	}

	public Dao<SyncModel, Integer> getSyncDAO() throws SQLException {
		if (syncDAO == null) {
			syncDAO = getDao(SyncModel.class); 
		}              
		return syncDAO;    
	}

	public Dao<UserPreferences, Integer> getUserPreferencesDAO() throws SQLException {
		if (userPreferencesDAO == null) {
			userPreferencesDAO = getDao(UserPreferences.class); 
		}              
		return userPreferencesDAO;   
	}

	public Dao<Fitbit, Integer> getFitbitDAO() throws SQLException {
		if (fitbitDAO == null) {
			fitbitDAO = getDao(Fitbit.class);
		}
		return fitbitDAO;
	}

    public Dao<DeviceInfo, Integer> getDeviceInfoDAO() throws SQLException {
        if (deviceInfoDAO == null) {
            deviceInfoDAO = getDao(DeviceInfo.class);
        }
        return deviceInfoDAO;
    }
    public Dao<BPCalibration, Integer> getBPCalibrationDAO() throws SQLException {
        if (bpCalibrationDAO == null) {
            bpCalibrationDAO = getDao(BPCalibration.class);
        }
        return bpCalibrationDAO;
    }
	public Dao<UserSyncWebSearchCache, Integer> getUserWebSearchCacheDao() throws SQLException {
		if (userWebSearchCacheDao == null) {
			userWebSearchCacheDao = getDao(UserSyncWebSearchCache.class);
		}
		return userWebSearchCacheDao;
	}

	@Override
	public void close() {
		super.close();
	}

	@Override
	public void onCreate(SQLiteDatabase sqllitedb,
			ConnectionSource connectionSource) {
		// Tables that already exist are left as they are, so running this against a partly built
		// database only adds the missing tables.
		try {
			TableUtils.createTableIfNotExists(connectionSource, UserCredentials.class);
			TableUtils.createTableIfNotExists(connectionSource, UserProfile.class);
			TableUtils.createTableIfNotExists(connectionSource, SyncModel.class);
			TableUtils.createTableIfNotExists(connectionSource, UserPreferences.class);
			TableUtils.createTableIfNotExists(connectionSource, UserCareTaker.class);
			TableUtils.createTableIfNotExists(connectionSource, Fitbit.class);
            TableUtils.createTableIfNotExists(connectionSource, DeviceInfo.class);
            TableUtils.createTableIfNotExists(connectionSource, BPCalibration.class);
            TableUtils.createTableIfNotExists(connectionSource, UserSyncWebSearchCache.class);
		}
		catch (SQLException e) {
			Log.e(TAG_NAME, e.getMessage());
			e.printStackTrace();
		}
	}

    /**
     * Adds serviceMode to the device table as a BOOLEAN defaulting to 0, so rows that already
     * exist read false.
     */
    private void addServiceModeDataColumn() throws Exception {
        if (deviceInfoDAO == null) {
            deviceInfoDAO = getDeviceInfoDAO();
        }
        GenericRawResults<String[]> resultSet = deviceInfoDAO.queryRaw("PRAGMA table_info('device')");
        List<String[]> results = resultSet.getResults();
        // alterTable becomes true once the column is found, and the ALTER below runs only while it
        // stays false.
        boolean alterTable = false;
        if (results != null) {
            for (String[] rowItem : results) {
                Log.i(TAG_NAME, rowItem[1]);
                if (rowItem[1].toString().equalsIgnoreCase("serviceMode")) {
                    alterTable = true;
                    break;
                }
            }
        } else {
            // A null result leaves the flag false, so the ALTER is still attempted and fails if
            // the column does exist.
            Log.e(TAG_NAME, "results cant be null");
        }
        if (!alterTable) {
            deviceInfoDAO.executeRawNoArgs("ALTER TABLE device ADD COLUMN serviceMode BOOLEAN DEFAULT 0");
        }
    }

    //This method is for add two columns in BPCalibration
    private void addIsDefaultAndAzyncCalibrationIdDataColumn() throws Exception {
        if (deviceInfoDAO == null) {
            deviceInfoDAO = getDeviceInfoDAO();
        }
        // The raw query runs through the device DAO, which works on the same database, so the
        // bpcalibration table can be inspected without its own DAO.
        GenericRawResults<String[]> resultSet = deviceInfoDAO.queryRaw("PRAGMA table_info('bpcalibration')");
        List<String[]> results = resultSet.getResults();
        boolean alterTableIsDefault = false;
        boolean alterTableIsAzyncCalibrationId = false;
        if (results != null) {
            for (String[] rowItem : results) {
                Log.i(TAG_NAME, rowItem[1]);
                if (rowItem[1].toString().equalsIgnoreCase("isDefault")) {
                    alterTableIsDefault = true;
                }
                if (rowItem[1].toString().equalsIgnoreCase("azyncCalibrationId")) {
                    alterTableIsAzyncCalibrationId = true;
                }
                // Scanning stops once both names are seen. The two flags are independent, so one
                // column can be added while the other already exists.
                if((alterTableIsDefault) && (alterTableIsAzyncCalibrationId)){
                    break;
                }

            }
        } else {
            Log.e(TAG_NAME, "results cant be null");
        }
        if (!alterTableIsDefault) {
            deviceInfoDAO.executeRawNoArgs("ALTER TABLE bpcalibration ADD COLUMN isDefault BOOLEAN DEFAULT 0");
        }
        if (!alterTableIsAzyncCalibrationId) {
            // azyncCalibrationId gets no default, so existing calibration rows hold NULL in it.
            deviceInfoDAO.executeRawNoArgs("ALTER TABLE bpcalibration ADD COLUMN azyncCalibrationId VARCHAR");
        }
    }

    private void addIsBPCalibrationReadingColumn() throws Exception {
        if (syncDAO == null) {
            syncDAO = getSyncDAO();
        }
        GenericRawResults<String[]> resultSet = syncDAO.queryRaw("PRAGMA table_info('sync')");
        List<String[]> results = resultSet.getResults();
        boolean alterTable = false;
        if (results != null) {
            for (String[] rowItem : results) {
                Log.i(TAG_NAME, rowItem[1]);
                if (rowItem[1].toString().equalsIgnoreCase("isBPCalibrationReading")) {
                    alterTable = true;
                    break;
                }
            }
        } else {
            Log.e(TAG_NAME, "results cant be null");
        }
        if (!alterTable) {
            syncDAO.executeRawNoArgs("ALTER TABLE sync ADD COLUMN isBPCalibrationReading BOOLEAN DEFAULT 0");
        }
    }

	/**
	 * rawData is added as VARCHAR with no default, so sync rows that already exist hold NULL in
	 * it.
	 */
	private void addSyncRawDataColumn() throws Exception {
		if (syncDAO == null) {
			syncDAO = getSyncDAO();
		}
		GenericRawResults<String[]> resultSet = syncDAO.queryRaw("PRAGMA table_info('sync')");
		List<String[]> results = resultSet.getResults();
		boolean alterTable = false;
		if (results != null) {
			for (String[] rowItem : results) {
				Log.i(TAG_NAME, rowItem[1]);
				if (rowItem[1].toString().equalsIgnoreCase("rawData")) {
					alterTable = true;
					break;
				}
			}
		} else {
			Log.i(TAG_NAME, "results cant be null");
		}
		if (!alterTable) {
			syncDAO.executeRawNoArgs("ALTER TABLE sync ADD COLUMN rawData VARCHAR");
		}
	}

	/*
		Adds the timeZone column and gives the current timezone offset to every
		not yet synced record that has none, updating the records one by one.
	 */
	private void addTimeZoneColumn() throws Exception {
		if (syncDAO == null) {
			syncDAO = getSyncDAO();
		}
		GenericRawResults<String[]> resultSet = syncDAO.queryRaw("PRAGMA table_info('sync')");
		List<String[]> results = resultSet.getResults();
		boolean alterTable = false;
		if (results != null) {
			for (String[] rowItem : results) {
				if (rowItem[1].toString().equalsIgnoreCase("timeZone")) {
					alterTable = true;
					break;
				}
			}
		} else {
			Log.i(TAG_NAME, "results cant be null");
		}
		// The backfill runs only in the call that adds the column, so later calls never rewrite
		// stored time zones. Rows that already have a syncID keep NULL.
		if (!alterTable) {
			syncDAO.executeRawNoArgs("ALTER TABLE sync ADD COLUMN timeZone VARCHAR");
			List<SyncModel> syncList = syncDAO.queryForAll();
			for (SyncModel syncRecord : syncList) {
				if (syncRecord.getSyncID() == null && syncRecord.getTimeZone() == null) {
					syncRecord.setTimeZone(AzTimestampUtils.getCurrentTimezoneOffset());
					syncDAO.update(syncRecord);
				}
			}
		}
	}

	/**
	 * Makes three checks in order: users gains userId, sync gains ecgFilter and failSync, and
	 * user_preferences gains ecgFilter. An exception in an earlier check skips the later ones.
	 */
	private void addUserIdEcgFilterFailSyncColumn() throws Exception {
		if (userCredentialsDAO == null) {
			userCredentialsDAO = getUserCredentialDAO();
		}
		GenericRawResults<String[]> resultSetForUserTable = userCredentialsDAO.queryRaw("PRAGMA table_info('users')");
		List<String[]> results = resultSetForUserTable.getResults();
		boolean alterTable = false;
		if (results != null) {
			for (String[] rowItem : results) {
				if (rowItem[1].toString().equalsIgnoreCase("userId")) {
					alterTable = true;
					break;
				}
			}
		} else {
			Log.i(TAG_NAME, "results cant be null");
		}
		if (!alterTable) {
			userCredentialsDAO.executeRawNoArgs("ALTER TABLE users ADD COLUMN userId VARCHAR");
			// The unique index is created while every userId is still NULL, which SQLite accepts
			// because NULLs never clash in a unique index. The backfill below must therefore
			// produce distinct values.
			userCredentialsDAO.executeRawNoArgs("CREATE UNIQUE INDEX IF NOT EXISTS userId_idx ON users(userId)");
			List<UserCredentials> userList = userCredentialsDAO.queryForAll();
			if (userList != null) {
				for (UserCredentials user : userList) {
					// userId is seeded from each user's email. If two users share an email, the
					// second update violates userId_idx and throws, and that ends the upgrade.
					user.setUserId(user.getEmail());
					userCredentialsDAO.update(user);
				}
			}
		}

		if (syncDAO == null) {
			syncDAO = getSyncDAO();
		}
		GenericRawResults<String[]> resultSetForSyncTable = syncDAO.queryRaw("PRAGMA table_info('sync')");
		results = resultSetForSyncTable.getResults();
		boolean alterTable1 = false;
		boolean alterTable2 = false;
		if (results != null) {
			// There is no break here: with the else-if, both names are tracked across the whole
			// column list, because either one may be missing on its own.
			for (String[] rowItem : results) {
				if (rowItem[1].toString().equalsIgnoreCase("ecgFilter")) {
					alterTable1 = true;
				} else if (rowItem[1].toString().equalsIgnoreCase("failSync")) {
					alterTable2 = true;
				}
			}
		} else {
			Log.i(TAG_NAME, "results cant be null");
		}
		if (!alterTable1) {
			// ecgFilter defaults to 1, so existing sync rows read true, while failSync below
			// defaults to 0 and reads false.
			syncDAO.executeRawNoArgs("ALTER TABLE sync ADD COLUMN ecgFilter BOOLEAN DEFAULT 1");
		}
		if (!alterTable2) {
			syncDAO.executeRawNoArgs("ALTER TABLE sync ADD COLUMN failSync BOOLEAN DEFAULT 0");
		}


		if (userPreferencesDAO == null) {
			userPreferencesDAO = getUserPreferencesDAO();
		}
		GenericRawResults<String[]> resultSetForUserPreferencesTable = userPreferencesDAO.queryRaw("PRAGMA table_info('user_preferences')");
		results = resultSetForUserPreferencesTable.getResults();
		boolean alterTableForUserPref = false;
		if (results != null) {
			for (String[] rowItem : results) {
				if (rowItem[1].toString().equalsIgnoreCase("ecgFilter")) {
					alterTableForUserPref = true;
					break;
				}
			}
		} else {
			Log.i(TAG_NAME, "results cant be null");
		}
		if (!alterTableForUserPref) {
			userPreferencesDAO.executeRawNoArgs("ALTER TABLE user_preferences ADD COLUMN ecgFilter BOOLEAN DEFAULT 1");
		}
	}

	/**
	 * temperatureUnit is added as VARCHAR with no default, so existing preference rows hold NULL
	 * until a value is written.
	 */
	private void addTemperatureInCelsiusColumn() throws Exception {
		if (userPreferencesDAO == null) {
			userPreferencesDAO = getUserPreferencesDAO();
		}
		GenericRawResults<String[]> resultSet = userPreferencesDAO.queryRaw("PRAGMA table_info('user_preferences')");
		List<String[]> results = resultSet.getResults();
		boolean alterTable = false;
		if (results != null) {
			for (String[] rowItem : results) {
				if (rowItem[1].toString().equalsIgnoreCase("temperatureUnit")) {
					alterTable = true;
					break;
				}
			}
		} else {
			Log.i(TAG_NAME, "results cant be null");
		}
		if (!alterTable) {
			userPreferencesDAO.executeRawNoArgs("ALTER TABLE user_preferences ADD COLUMN temperatureUnit VARCHAR");
		}
	}


	/**
	 * Adds status to usercaretaker when it is missing; existing caretaker rows get NULL.
	 */
	private void addStatusColumn() throws Exception {
		if (userCareTakerDAO == null) {
			userCareTakerDAO = getUserCareTakerDAO();
		}
		GenericRawResults<String[]> resultSet = userCareTakerDAO.queryRaw("PRAGMA table_info('usercaretaker')");
		List<String[]> results = resultSet.getResults();
		boolean alterTable = false;
		if (results != null) {
			for (String[] rowItem : results) {
			    Log.i(TAG_NAME, rowItem[1]);
				if (rowItem[1].toString().equalsIgnoreCase("status")) {
					alterTable = true;
					break;
				}
			}
		} else {
			Log.i(TAG_NAME, "results cant be null");
		}
		if (!alterTable) {
			userCareTakerDAO.executeRawNoArgs("ALTER TABLE usercaretaker ADD COLUMN status VARCHAR");
		}
	}

	/**
	 * Upgrade path. Each branch matches a target newVersion and lists the steps missing for each
	 * possible oldVersion. An exception stops all remaining steps and is rethrown, so the upgrade
	 * is rolled back and tried again on the next open.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase sqllitedb,
			ConnectionSource connectionSource, int oldVersion, int newVersion) {
		// Branches are tested from top to bottom and only the first match runs. Inside it,
		// oldVersion selects the steps that database has not had yet, and later branches repeat
		// the earlier steps before adding their own.
		try {
		    DatabaseConfigUtil.writeConfigFile();
			Log.i(TAG_NAME, "oldVersion = " + oldVersion + " and newVersion = " + newVersion);
			if (oldVersion == 1 && newVersion == 2) {
				addSyncRawDataColumn();
			} else if (oldVersion >= 1 && newVersion == 3) {
				if (oldVersion == 1) {
					addSyncRawDataColumn();
				}
				addTimeZoneColumn();
			} else if (oldVersion >= 1 && newVersion == 4) {
				if (oldVersion == 1) {
					addSyncRawDataColumn();
					addTimeZoneColumn();
				} else if (oldVersion == 2) {
					addTimeZoneColumn();
				}
				// This sits after the inner chain, so oldVersion 1, 2 and 3 all get the cache
				// table through one call.
				TableUtils.createTableIfNotExists(connectionSource, UserSyncWebSearchCache.class);

			} else if (oldVersion >= 1 && (newVersion == 5 || newVersion == 6)) {
				if (oldVersion == 1) {
					addSyncRawDataColumn();
					addTimeZoneColumn();
					TableUtils.createTableIfNotExists(connectionSource, UserSyncWebSearchCache.class);
				} else if (oldVersion == 2) {
					addTimeZoneColumn();
					TableUtils.createTableIfNotExists(connectionSource, UserSyncWebSearchCache.class);
				} else if (oldVersion == 3) {
					TableUtils.createTableIfNotExists(connectionSource, UserSyncWebSearchCache.class);
				} else if (oldVersion == 4 || oldVersion == 5) {
					addUserIdEcgFilterFailSyncColumn();
				}
			} else if (oldVersion >= 1 && newVersion == 7) {
				if (oldVersion == 1) {
					addSyncRawDataColumn();
					addTimeZoneColumn();
					addUserIdEcgFilterFailSyncColumn();
					TableUtils.createTableIfNotExists(connectionSource, UserSyncWebSearchCache.class);
				} else if (oldVersion == 2) {
					addTimeZoneColumn();
					addUserIdEcgFilterFailSyncColumn();
					TableUtils.createTableIfNotExists(connectionSource, UserSyncWebSearchCache.class);
				} else if (oldVersion == 3) {
					addUserIdEcgFilterFailSyncColumn();
					TableUtils.createTableIfNotExists(connectionSource, UserSyncWebSearchCache.class);
				} else if (oldVersion == 4 || oldVersion == 5) {
					addUserIdEcgFilterFailSyncColumn();
				}
				// This runs after the inner chain for every oldVersion that enters the version 7
				// branch.
				addTemperatureInCelsiusColumn();
			} else if (oldVersion >= 1 && newVersion == 8) {
				if (oldVersion == 1) {
					addSyncRawDataColumn();
					addTimeZoneColumn();
					addUserIdEcgFilterFailSyncColumn();
					TableUtils.createTableIfNotExists(connectionSource, UserSyncWebSearchCache.class);
					addTemperatureInCelsiusColumn();
				} else if (oldVersion == 2) {
					addTimeZoneColumn();
					addUserIdEcgFilterFailSyncColumn();
					TableUtils.createTableIfNotExists(connectionSource, UserSyncWebSearchCache.class);
					addTemperatureInCelsiusColumn();
				} else if (oldVersion == 3) {
					addUserIdEcgFilterFailSyncColumn();
					TableUtils.createTableIfNotExists(connectionSource, UserSyncWebSearchCache.class);
					addTemperatureInCelsiusColumn();
				} else if (oldVersion == 4 || oldVersion == 5) {
					addUserIdEcgFilterFailSyncColumn();
					addTemperatureInCelsiusColumn();
				} else if (oldVersion == 7) {
				    addTemperatureInCelsiusColumn();
                }
				// This runs after the inner chain for every oldVersion that enters the version 8
				// branch.
				addServiceModeDataColumn();
			} else if (oldVersion >= 1 && oldVersion <= 9 && newVersion >= 9 ) {
				if (oldVersion == 1) {
					addSyncRawDataColumn();
					addTimeZoneColumn();
					addUserIdEcgFilterFailSyncColumn();
					TableUtils.createTableIfNotExists(connectionSource, UserSyncWebSearchCache.class);
					addTemperatureInCelsiusColumn();
					addServiceModeDataColumn();
				} else if (oldVersion == 2) {
					addTimeZoneColumn();
					addUserIdEcgFilterFailSyncColumn();
					TableUtils.createTableIfNotExists(connectionSource, UserSyncWebSearchCache.class);
					addTemperatureInCelsiusColumn();
					addServiceModeDataColumn();
				} else if (oldVersion == 3) {
					addUserIdEcgFilterFailSyncColumn();
					TableUtils.createTableIfNotExists(connectionSource, UserSyncWebSearchCache.class);
					addTemperatureInCelsiusColumn();
					addServiceModeDataColumn();
				} else if (oldVersion == 4 || oldVersion == 5) {
					addUserIdEcgFilterFailSyncColumn();
					addTemperatureInCelsiusColumn();
					addServiceModeDataColumn();
				} else if (oldVersion == 6 || oldVersion == 7) {
					addTemperatureInCelsiusColumn();
					addServiceModeDataColumn();
				} else if (oldVersion == 8) {
					addServiceModeDataColumn();
				}
                addStatusColumn();
                // Runs for every oldVersion that reaches the version 10 target.
                addIsDefaultAndAzyncCalibrationIdDataColumn();
			}

            // Outside the version chain, so it runs on every upgrade.
            addIsBPCalibrationReadingColumn();
		} catch (Exception e) {
			e.printStackTrace();
			// The exception is rethrown as Android's unchecked SQLException because onUpgrade
			// cannot declare checked exceptions, so the failure reaches the code that opened the
			// database.
			throw new android.database.SQLException(e.getMessage(), e);
		}
	}
}
