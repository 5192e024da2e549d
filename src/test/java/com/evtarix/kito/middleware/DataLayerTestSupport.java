package com.evtarix.kito.middleware;

import android.app.Application;

import com.evtarix.kito.middleware.db.AzyncDAO;
import com.evtarix.kito.middleware.db.DBObjectHolder;
import com.evtarix.kito.middleware.db.UserCredentials;
import com.evtarix.kito.middleware.db.UserPreferences;
import com.evtarix.kito.middleware.db.UserProfile;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Date;

/**
 * Shared by the data layer tests (and usable by others): Robolectric keeps static singletons from
 * one test to the next, so each test starts from an empty database and empty caches.
 */
public final class DataLayerTestSupport {

	private DataLayerTestSupport() {
	}

	/** Closes and forgets the database helper, deletes the database file, clears the caches. */
	public static AzyncDAO freshDatabase() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Field helper = DatabaseHelper.class.getDeclaredField("dbHelper");
		helper.setAccessible(true);
		if (helper.get(null) != null) {
			((DatabaseHelper) helper.get(null)).close();
			helper.set(null, null);
		}
		app.deleteDatabase("wello.sqlite");
		DBObjectHolder.setDBHolder(null);
		Field cache = SyncCacheManager.class.getDeclaredField("syncCache");
		cache.setAccessible(true);
		cache.set(null, null);
		return new AzyncDAO(DatabaseHelper.getInstance(app));
	}

	/** Stores a user as sign up does (credentials, profile, preferences) and returns the stored credentials. */
	public static UserCredentials createUser(AzyncDAO dao, String email, String userId) throws Exception {
		UserCredentials credentials = new UserCredentials();
		credentials.setEmail(email);
		credentials.setPassword("secret");
		credentials.setUserId(userId);
		credentials.setAccessToken("access-" + userId);
		credentials.setRefreshToken("refresh-" + userId);
		credentials.setExpiresIn(36000);
		dao.createOrUpdateUserCredential(credentials);
		UserProfile profile = new UserProfile();
		profile.setName("Name " + userId);
		profile.setBirthday(new Date(0));
		profile.setGender('F');
		profile.setHeight(170);
		profile.setWeight(60);
		profile.setDisplayHeightUnit("cm");
		profile.setDisplayWeightUnit("kg");
		profile.setCreateTs(new Date());
		dao.createOrUpdateUserProfile(email, profile);
		dao.createOrUpdateUserPreference(email, new UserPreferences());
		return dao.getUserByEmail(email);
	}
}
