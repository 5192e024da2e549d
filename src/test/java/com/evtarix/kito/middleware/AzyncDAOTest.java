/*
 * Runs the data access object against a real database that is rebuilt empty before every test,
 * covering users, offline readings, device info, blood pressure calibration, care takers and
 * fitbit steps. Each test first stores its users through DataLayerTestSupport.createUser, then
 * calls the DAO and checks what it reads back. Expected failures go through assertError, which
 * passes only when the call throws a DBOperationException carrying the given DBError. The static
 * builders fill just the fields a test needs, and reading is also used by DataManagerTest.
 */
package com.evtarix.kito.middleware;


import com.evtarix.kito.middleware.constants.ApplicationConstants;
import com.evtarix.kito.middleware.db.AzyncDAO;
import com.evtarix.kito.middleware.db.BPCalibration;
import com.evtarix.kito.middleware.db.Fitbit;
import com.evtarix.kito.middleware.db.SyncModel;
import com.evtarix.kito.middleware.db.UserCareTaker;
import com.evtarix.kito.middleware.db.UserCredentials;
import com.evtarix.kito.middleware.db.UserPreferences;
import com.evtarix.kito.middleware.db.Users;
import com.evtarix.kito.middleware.exceptions.DBError;
import com.evtarix.kito.middleware.exceptions.DBOperationException;
import com.evtarix.sense.BloodPressureCalibrationConstant;
import com.evtarix.sense.BloodPressureCalibrationModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class AzyncDAOTest {

	/**
	 * Email of the main user, shared by every test that stores one.
	 */
	private static final String A = "a@example.com";
	/**
	 * Milliseconds in a day, 24 × 3600 × 1000 = 86,400,000, used to place readings on separate
	 * days.
	 */
	private static final long DAY = 24L * 3600 * 1000;
	/**
	 * A fixed instant, so the date ranges and the readings built from it give the same results on
	 * every run.
	 */
	private static final Date T0 = new Date(1700000000000L);
	private AzyncDAO dao;

	@Before
	public void setUp() throws Exception {
		// A new database and empty caches for each test, so rows and cached objects never carry
		// over from an earlier test.
		dao = DataLayerTestSupport.freshDatabase();
	}

	@Test
	public void usersAreCreatedListedUpdatedAndDeactivated() throws Exception {
		UserCredentials a = DataLayerTestSupport.createUser(dao, A, "ua");
		// The pause gives the two users different creation times; the assertion below expects the
		// later user first.
		Thread.sleep(5);
		DataLayerTestSupport.createUser(dao, "b@example.com", "ub");
		List<Users> users = dao.getUsers();
		// The newest user comes first, so "ub" precedes "ua".
		assertEquals(Arrays.asList("ub", "ua"), Arrays.asList(users.get(0).getUserId(), users.get(1).getUserId()));
		// The name comes from the profile that createUser stores as "Name " + userId.
		assertEquals("Name ua", users.get(1).getName());

		// A new login of a: the row keeps its id and userId, takes the new token and comes first.
		Thread.sleep(5);
		// The login carries no userId; the DAO must match the existing row by email and keep its
		// stored userId.
		UserCredentials login = new UserCredentials();
		login.setEmail(A);
		login.setPassword("secret");
		login.setAccessToken("new-token");
		dao.createOrUpdateUserCredential(login);
		UserCredentials stored = dao.getUserByEmail(A);
		assertEquals(a.getId(), stored.getId());
		assertEquals("ua", stored.getUserId());
		assertEquals("new-token", stored.getAccessToken());
		UserPreferences preferences = dao.getUserPreference(A);
		preferences.setSecurityLock(true);
		dao.createOrUpdateUserPreference(A, preferences);
		// After the preference update, "ua" is first again, so the list follows the latest change
		// and not the creation time.
		assertEquals("ua", dao.getUsers().get(0).getUserId());
		assertTrue(dao.getUsers().get(0).isSecurityLock());

		// An offline reading is stored first so the test can check that deactivation also drops
		// it.
		dao.createSync(A, reading(T0, 70));
		dao.deactivateUser(A);
		assertEquals(1, dao.getUsers().size());
		// With argument 0 this call returned every offline reading in the readings test, so an
		// empty result means the reading is gone.
		assertEquals(0, dao.getAllOfflineSync(0).size());
		assertError(DBError.USER_DOES_NOT_EXISTS, () -> dao.getUserByEmail(A));
	}

	@Test
	public void unknownUserAndWrongPasswordAreRefused() throws Exception {
		assertError(DBError.USER_DOES_NOT_EXISTS, () -> dao.getUserByEmail(A));
		DataLayerTestSupport.createUser(dao, A, "ua");
		// A wrong old password is refused with INVALID_CREDENTIALS; the right one returns 1 and
		// stores the new password.
		assertError(DBError.INVALID_CREDENTIALS, () -> dao.changePassword(A, "wrong", "other"));
		assertEquals(1, dao.changePassword(A, "secret", "other"));
		assertEquals("other", dao.getUserByEmail(A).getPassword());

		UserCredentials noPassword = new UserCredentials();
		noPassword.setEmail("c@example.com");
		// Without a password the credentials fail validate(), the DAO refuses them with
		// INVALID_SYNTAX, and the user count stays at 1.
		assertFalse(noPassword.validate());
		assertError(DBError.INVALID_SYNTAX, () -> dao.createOrUpdateUserCredential(noPassword));
		assertEquals(1, dao.getUsers().size());
	}

	@Test
	public void readingsAreFoundOfflineMarkedSyncedAndReadByDateRange() throws Exception {
		DataLayerTestSupport.createUser(dao, A, "ua");
		int first = dao.createSync(A, reading(T0, 70));
		int second = dao.createSync(A, reading(new Date(T0.getTime() + 2 * DAY), 80));
		// Both readings are still offline; the same call with argument 1 returns only one of them.
		assertEquals(2, dao.getAllOfflineSync(0).size());
		assertEquals(1, dao.getAllOfflineSync(1).size());
		assertTrue(dao.isOfflineSyncForUser(A));

		// Giving a reading a server id takes it off the offline list, leaving one; after the
		// second, none are left for the user.
		dao.updateSyncWithAzyncSyncID(first, "srv-1");
		assertEquals(1, dao.getOfflineSyncForUser(A).size());
		dao.updateSyncWithAzyncSyncID(second, "srv-2");
		assertFalse(dao.isOfflineSyncForUser(A));
		assertEquals(first, dao.ifSyncRecordExistsByAzyncId("srv-1").getId());

		// The range runs from one second before T0 to T0 + 1 day, so it holds the first reading
		// and not the second one at T0 + 2 days.
		List<SyncModel> day = dao.getSync(A, new Date(T0.getTime() - 1000), new Date(T0.getTime() + DAY),
				ApplicationConstants.DASHBOARD_COLUMNS);
		assertEquals(1, day.size());
		assertEquals(Integer.valueOf(70), day.get(0).getHeartRate());
		assertEquals("srv-1", day.get(0).getSyncID());
		// Without a range, the reading at T0 + 2 days comes first, so the newest reading leads.
		assertEquals(second, dao.getSync(A).get(0).getId());
	}

	@Test
	public void deviceInfoIsStoredOnceAndUpdated() throws Exception {
		dao.createOrUpdateDeviceInfo("1.0.0", "KT0000CC01", "AA:BB:CC:DD:EE:FF", false);
		// The same serial and MAC update the stored row instead of adding one, so the delete below
		// removes exactly 1 row.
		dao.createOrUpdateDeviceInfo("1.0.1", "KT0000CC01", "AA:BB:CC:DD:EE:FF", true);
		assertEquals("1.0.1", dao.getDeviceInfo().getFirmwareVersion());
		assertEquals(1, dao.deleteDeviceInfo());
		assertError(DBError.DEVICE_INFO_NOT_FOUND, () -> dao.getDeviceInfo());
	}

	@Test
	public void bpCalibrationIsStoredAndReadBack() throws Exception {
		DataLayerTestSupport.createUser(dao, A, "ua");
		BloodPressureCalibrationConstant constant = new BloodPressureCalibrationConstant();
		// Four calibration readings with external systolic values 121 to 124; index 3 holds 124.
		for (int i = 1; i <= 4; i++) {
			BloodPressureCalibrationModel model = new BloodPressureCalibrationModel();
			model.setDbSyncId(String.valueOf(i));
			model.setExternalSystolic(120 + i);
			constant.getCalibrationList().add(model);
		}
		BPCalibration calibration = new BPCalibration();
		calibration.setBloodPressureCalibrationConstant(constant);
		calibration.setDefault(true);
		calibration.setOffline(true);
		dao.createOrUpdateUserBloodPressure(A, calibration);

		// The flag selects the default calibration; the stored one is default, so asking for a
		// non-default one fails.
		BPCalibration stored = dao.getBPCalibration(A, true);
		assertEquals(124.0, stored.getBloodPressureCalibrationConstant().getCalibrationList().get(3).getExternalSystolic(), 0);
		assertTrue(stored.isOffline());
		assertError(DBError.BP_CALIBRATION_NOT_FOUND, () -> dao.getBPCalibration(A, false));
	}

	@Test
	public void enabledCareTakersAreListed() throws Exception {
		DataLayerTestSupport.createUser(dao, A, "ua");
		assertError(DBError.USER_CARE_TAKER_NOT_FOUND, () -> dao.getUserCareTaker(A));
		// One enabled and one disabled care taker are stored, and only the enabled one is listed.
		dao.createOrUpdateUserCareTaker(A, Arrays.asList(careTaker("on@example.com", true), careTaker("off@example.com", false)), true);
		List<UserCareTaker> careTakers = dao.getUserCareTaker(A);
		assertEquals(1, careTakers.size());
		assertEquals("on@example.com", careTakers.get(0).getEmail());
	}

	@Test
	public void fitbitStepsAreStoredOncePerTimeAndReadByRange() throws Exception {
		DataLayerTestSupport.createUser(dao, A, "ua");
		dao.createOrUpdateFitbit(A, fitbit(T0, 100));
		// A second entry at the same time replaces the 100 steps with 250; the entry at T0 + 3
		// days falls outside the range of T0 ± 1 day.
		dao.createOrUpdateFitbit(A, fitbit(T0, 250));
		dao.createOrUpdateFitbit(A, fitbit(new Date(T0.getTime() + 3 * DAY), 40));
		List<Fitbit> steps = dao.getFitBit(A, new Date(T0.getTime() - DAY), new Date(T0.getTime() + DAY));
		assertEquals(1, steps.size());
		assertEquals(250, steps.get(0).getSteps());
	}

	/**
	 * Readings are marked offline, so they count as unsynced until a server id is set.
	 */
	static SyncModel reading(Date dateTime, int heartRate) {
		SyncModel model = new SyncModel();
		model.setDateTime(dateTime);
		model.setHeartRate(heartRate);
		model.setOffline(true);
		return model;
	}

	private static UserCareTaker careTaker(String email, boolean enabled) {
		UserCareTaker careTaker = new UserCareTaker();
		careTaker.setEmail(email);
		careTaker.setEnabled(enabled);
		return careTaker;
	}

	private static Fitbit fitbit(Date dateTime, int steps) {
		Fitbit fitbit = new Fitbit();
		fitbit.setDateTime(dateTime);
		fitbit.setSteps(steps);
		return fitbit;
	}

	/**
	 * Unlike Runnable, this interface lets lambdas throw the DAO's checked exceptions.
	 */
	interface DaoCall {
		void run() throws Exception;
	}

	/**
	 * The fail call throws an AssertionError, which the catch does not take, so a call that
	 * succeeds still fails the test; any other exception propagates.
	 */
	static void assertError(DBError expected, DaoCall call) throws Exception {
		try {
			call.run();
			fail("expected " + expected);
		} catch (DBOperationException e) {
			assertEquals(expected, e.getDbError());
		}
	}
}
