package com.evtarix.kito.middleware;

import com.evtarix.kito.middleware.db.BPCalibration;
import com.evtarix.kito.middleware.db.DeviceInfo;
import com.evtarix.kito.middleware.db.Fitbit;
import com.evtarix.kito.middleware.db.SyncModel;
import com.evtarix.kito.middleware.db.UserCareTaker;
import com.evtarix.kito.middleware.db.UserCredentials;
import com.evtarix.kito.middleware.db.UserPreferences;
import com.evtarix.kito.middleware.db.UserProfile;
import com.evtarix.kito.middleware.db.UserSyncWebSearchCache;
import com.j256.ormlite.android.apptools.OrmLiteConfigUtil;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;

/**
 * Writes ORMLite's table configuration of the entities, the format of res/raw/ormlite_config.txt.
 */
public class DatabaseConfigUtil extends OrmLiteConfigUtil {

	private static final Class<?>[] classes = new Class[] { UserCredentials.class, UserProfile.class, SyncModel.class,
			UserPreferences.class, UserCareTaker.class, Fitbit.class, DeviceInfo.class, BPCalibration.class,
			UserSyncWebSearchCache.class };

	/**
	 * Writes the configuration to ormlite_config.txt in the temporary directory (the app's cache
	 * directory on a device).
	 */
	public static void writeConfigFile() throws SQLException, IOException {
		writeConfigFile(new File(System.getProperty("java.io.tmpdir"), "ormlite_config.txt"), classes);
	}
}
