/*
 * Integration tests that drive each WelloRequestFactory handler against an AzyncBackend started
 * once per class, whose URL reaches the SDK through the azync.baseUrl system property. Each test
 * subscribes itself in register, fires requests, and takes the resulting events one at a time with
 * next. next checks the exact event class and, when given, the response code, so the order of
 * posts is part of what is checked. Helpers chain into a fresh account: newEmail gives a unique
 * address, signUp and logIn create and authenticate it, and newUser packs the login tokens into
 * the AzyncAuthentication that authorized calls take.
 */
package com.evtarix.azync.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.evtarix.azync.constants.ResponseCode;
import com.evtarix.azync.constants.ResponseModel;
import com.evtarix.azync.events.AzResponseEvent;
import com.evtarix.azync.events.ChangeEmailResponseEvent;
import com.evtarix.azync.events.ChangePasswordResponseEvent;
import com.evtarix.azync.events.DeactivateResponseEvent;
import com.evtarix.azync.events.ForgotPasswordResponseEvent;
import com.evtarix.azync.events.GetBPCalibrationResponseEvent;
import com.evtarix.azync.events.GetCareTakerResponseEvent;
import com.evtarix.azync.events.GetECGBySyncIdResponseEvent;
import com.evtarix.azync.events.GetFitbitStepsResponseEvent;
import com.evtarix.azync.events.GetOtaFileInfoResponseEvent;
import com.evtarix.azync.events.GetRawDataBySyncIdResponseEvent;
import com.evtarix.azync.events.GetSyncIdsResponseEvent;
import com.evtarix.azync.events.GetSyncIdsWithModelResponseEvent;
import com.evtarix.azync.events.GetSyncResponseEvent;
import com.evtarix.azync.events.LoginResponseEvent;
import com.evtarix.azync.events.LogoutResponseEvent;
import com.evtarix.azync.events.OtaListResponseEvent;
import com.evtarix.azync.events.PostBPCalibrationResponseEvent;
import com.evtarix.azync.events.PostCareTakerResponseEvent;
import com.evtarix.azync.events.PostFitbitTokenResponseEvent;
import com.evtarix.azync.events.PostGCMKeyResponseEvent;
import com.evtarix.azync.events.PostSyncDataSharingResponseEvent;
import com.evtarix.azync.events.PostSyncResponseEvent;
import com.evtarix.azync.events.PostVisitorSyncResponseEvent;
import com.evtarix.azync.events.PutCareTakerResponseEvent;
import com.evtarix.azync.events.PutUserProfileResponseEvent;
import com.evtarix.azync.events.RegisterDeviceGCMResponseEvent;
import com.evtarix.azync.events.SettingsResponseEvent;
import com.evtarix.azync.events.SignUpResponseEvent;
import com.evtarix.azync.events.UserProfileResponseEvent;
import com.evtarix.azync.models.AzyncAuthentication;
import com.evtarix.azync.models.AzyncBloodCalibrationModel;
import com.evtarix.azync.models.AzyncCareTakerModel;
import com.evtarix.azync.models.AzyncChangeEmailModel;
import com.evtarix.azync.models.AzyncChangePasswordModel;
import com.evtarix.azync.models.AzyncDeactivateAccountModel;
import com.evtarix.azync.models.AzyncForgotPasswordModel;
import com.evtarix.azync.models.AzyncGetFitbitStepsModel;
import com.evtarix.azync.models.AzyncGetOtaFileInfoModel;
import com.evtarix.azync.models.AzyncGetSyncBetweenDateModel;
import com.evtarix.azync.models.AzyncGetSyncIdByTimestamp;
import com.evtarix.azync.models.AzyncGetSyncModel;
import com.evtarix.azync.models.AzyncGetSyncPrevNextModel;
import com.evtarix.azync.models.AzyncGetUpgradeModel;
import com.evtarix.azync.models.AzyncLoginModel;
import com.evtarix.azync.models.AzyncPostFitbitTokenModel;
import com.evtarix.azync.models.AzyncPostGCMKeyModel;
import com.evtarix.azync.models.AzyncPutCareTakerModel;
import com.evtarix.azync.models.AzyncRegisterDeviceGCMModel;
import com.evtarix.azync.models.AzyncSettingsModel;
import com.evtarix.azync.models.AzyncSignUpModel;
import com.evtarix.azync.models.AzyncSyncDataShareModel;
import com.evtarix.azync.models.AzyncSyncModel;
import com.evtarix.azync.models.AzyncUnauthorizedModel;
import com.evtarix.azync.models.AzyncUserProfileModel;
import com.evtarix.azync.test.MainActivity;
import com.evtarix.azync.utils.AzTimestampUtils;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import backend.AzyncBackend;

/**
 * Every SDK call through WelloRequestFactory against the replacement backend on 127.0.0.1. The
 * SDK posts from its thread pool, so events are taken with onEvent (posting thread) into a queue.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WelloRequestFactoryTest {

	/**
	 * 30 characters, the length AzyncLoginModel validation demands. Reused in the sign-up
	 * metadata, in logins and in forgot-password requests.
	 */
	private static final String CLIENT_ID = "azynctestclient000000000000001";
	private static AzyncBackend backend;
	/**
	 * Static and only ever incremented, so addresses stay unique across all tests sharing the one
	 * backend.
	 */
	private static int users;

	/**
	 * A new queue for each test instance. Since every test unsubscribes in unregister, later posts
	 * no longer reach a finished test's queue.
	 */
	private final BlockingQueue<Object> events = new LinkedBlockingQueue<>();
	private WelloRequestFactory factory;

	@BeforeClass
	public static void startBackend() throws Exception {
		backend = AzyncBackend.start(0);
		// Set before any request is built, so every factory call in this class targets the local
		// backend.
		System.setProperty("azync.baseUrl", backend.url());
	}

	@AfterClass
	public static void stopBackend() {
		// Cleared so the address does not carry into other test classes running in the same JVM.
		System.clearProperty("azync.baseUrl");
		backend.stop();
	}

	@Before
	public void register() {
		// The application context is set before getInstance is called. Subscribing this object
		// makes its onEvent methods receive the SDK's posts.
		WelloRequestManager.setApplicationContext(RuntimeEnvironment.getApplication());
		WelloRequestManager.getInstance().registerSubscriber(this);
		factory = WelloRequestManager.getInstance().getRequestFactory();
	}

	@After
	public void unregister() {
		WelloRequestManager.getInstance().unregisterSubscriber(this);
	}

	public void onEvent(AzResponseEvent event) {
		events.add(event);
	}

	/**
	 * Unauthorized notices go into the same queue as response events, so tests can check which of
	 * the two was posted first.
	 */
	public void onEvent(AzyncUnauthorizedModel model) {
		events.add(model);
	}

	private <T> T next(Class<T> type, ResponseCode code) throws InterruptedException {
		// Waits up to ten seconds for each event; a null result means nothing was posted in time.
		Object event = events.poll(10, TimeUnit.SECONDS);
		assertNotNull("no " + type.getSimpleName() + " posted", event);
		// Compares the exact class, so a subclass fails. The event's toString is shown as the
		// failure message.
		assertEquals(String.valueOf(event), type, event.getClass());
		// Pass null for events that are not AzResponseEvent, such as AzyncUnauthorizedModel,
		// because the cast below would fail on them.
		if (code != null) {
			assertEquals(((AzResponseEvent) event).getMessage(), code, ((AzResponseEvent) event).getResponseCode());
		}
		return type.cast(event);
	}

	private static String newEmail() {
		return "user" + (++users) + "@mail.example";
	}

	private static Date at(int hour, int minute, int second, int millis) {
		// clear() first, so no field of the current time leaks in. The milliseconds are then set
		// explicitly: at(10, 20, 30, 99) is 10:20:30.099 local time on one fixed day.
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(2016, Calendar.MAY, 1, hour, minute, second);
		calendar.set(Calendar.MILLISECOND, millis);
		return calendar.getTime();
	}

	private void signUp(String email, String password, ResponseCode expected) throws InterruptedException {
		AzyncSignUpModel model = new AzyncSignUpModel();
		model.setName("Asha Rao");
		model.setGender('F');
		model.setDateOfBirth(at(12, 0, 0, 0));
		model.setWeight(60);
		model.setHeight(165);
		model.setEmail(email);
		model.setPassword(password);
		// The client id travels inside JSON metadata here instead of as a model field.
		model.setMetaData("{\"client_id\":\"" + CLIENT_ID + "\"}");
		factory.createSignUpRequest().signUp(model);
		SignUpResponseEvent event = next(SignUpResponseEvent.class, expected);
		// A user id is expected only for a successful sign-up; refused sign-ups check the code
		// alone.
		if (expected == ResponseCode.CREATED) {
			assertNotNull(event.getResults().getUserID());
		}
	}

	private LoginResponseEvent logIn(String email, String password, ResponseCode expected) throws InterruptedException {
		AzyncLoginModel model = new AzyncLoginModel();
		model.setUsername(email);
		model.setPassword(password);
		model.setClientID(CLIENT_ID);
		model.setGrantType("password");
		factory.createLoginRequest().login(model);
		return next(LoginResponseEvent.class, expected);
	}

	private AzyncAuthentication newUser() throws InterruptedException {
		String email = newEmail();
		signUp(email, "secret1", ResponseCode.CREATED);
		LoginResponseEvent.Results results = logIn(email, "secret1", ResponseCode.OK).getResults();
		return new AzyncAuthentication(results.getUserId(), email, results.getAccessToken(), results.getExpiresIn(),
				results.getRefreshToken());
	}

	private String postReading(AzyncAuthentication auth, Date date, int heartRate) throws InterruptedException {
		AzyncSyncModel model = new AzyncSyncModel();
		model.setAuthentication(auth);
		model.setDateTimeWithTZ(AzTimestampUtils.getDateTimeWithTimeZone(date));
		model.setTimeZone(AzTimestampUtils.getCurrentTimezoneOffset());
		model.setHeartRate(heartRate);
		model.setSpo2(97);
		model.setEcgGraph(Arrays.asList(0.1, 0.9, 0.2));
		// Each reading's raw data encodes its heart rate, so a heart rate of 80 gives "raw-80" and
		// lets tests tell readings apart.
		model.setRawData("raw-" + heartRate);
		factory.createSyncRequest().postSync(model);
		String syncId = next(PostSyncResponseEvent.class, ResponseCode.CREATED).getResults().getSyncId();
		assertNotNull(syncId);
		return syncId;
	}

	private AzyncGetSyncModel bySyncId(AzyncAuthentication auth, String syncId) {
		AzyncGetSyncModel model = new AzyncGetSyncModel();
		model.setAuthentication(auth);
		model.setSyncID(syncId);
		return model;
	}

	@Test
	public void signUpThenLogInGivesTokensAndTakenEmailIsRefused() throws Exception {
		String email = newEmail();
		signUp(email, "secret1", ResponseCode.CREATED);
		LoginResponseEvent.Results results = logIn(email, "secret1", ResponseCode.OK).getResults();
		// Both tokens from the backend are 30 characters long.
		assertEquals(30, results.getAccessToken().length());
		assertEquals(30, results.getRefreshToken().length());
		assertNotNull(results.getUserId());

		// A second sign-up with a taken address is refused even though the password differs.
		signUp(email, "other1", ResponseCode.BAD_REQUEST);
	}

	@Test
	public void loginTestScreenLogsInItsTestUser() throws Exception {
		signUp("test.user@mail.example", "PASSWORD_PLACEHOLDER", ResponseCode.CREATED);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Passes only if clicking the test activity's view tagged "login" posts a successful LOGIN
		// event for the account signed up above.
		activity.findViewById(android.R.id.content).findViewWithTag("login").performClick();
		assertEquals(ResponseModel.LOGIN, next(LoginResponseEvent.class, ResponseCode.OK).getResponseModel());
	}

	@Test
	public void wrongPasswordGivesBadRequestWithServerMessage() throws Exception {
		String email = newEmail();
		signUp(email, "secret1", ResponseCode.CREATED);
		LoginResponseEvent event = logIn(email, "wrong1", ResponseCode.BAD_REQUEST);
		assertEquals(ResponseModel.LOGIN, event.getResponseModel());
		// The server's message is passed through unchanged in the event.
		assertEquals("Invalid e-mail or password.", event.getMessage());
	}

	@Test
	public void readingIsReadBackByIdRangeAndTimestamp() throws Exception {
		AzyncAuthentication auth = newUser();
		Date taken = at(10, 20, 30, 99);
		String syncId = postReading(auth, taken, 72);

		factory.createSyncRequest().getSyncRecord(bySyncId(auth, syncId));
		assertEquals(Integer.valueOf(72),
				next(GetSyncResponseEvent.class, ResponseCode.OK).getResults().getSync().getHeartRate());

		AzyncGetSyncBetweenDateModel range = new AzyncGetSyncBetweenDateModel();
		range.setAuthentication(auth);
		// The range runs from AzTimestampUtils.getStartDate to getEndDate of the reading time, and
		// it must yield exactly this one id.
		range.setFromTimestamp(AzTimestampUtils.getStartDate(taken));
		range.setToTimestamp(AzTimestampUtils.getEndDate(taken));
		factory.createSyncRequest().getSyncIdsBetweenDates(range);
		List<GetSyncIdsResponseEvent.SyncIdsWithDate> ids =
				next(GetSyncIdsResponseEvent.class, ResponseCode.OK).getResults().getSyncIdList();
		assertEquals(1, ids.size());
		assertEquals(syncId, ids.get(0).getSyncId());

		factory.createSyncRequest().getSyncModelsBetweenDates(range);
		GetSyncIdsWithModelResponseEvent.AzyncSyncModelResponse reading =
				next(GetSyncIdsWithModelResponseEvent.class, ResponseCode.OK).getResults().getSyncIdList().get(0);
		assertEquals(Integer.valueOf(97), reading.getSpo2());
		// The model list leaves out the ECG graph although the reading had one; getEcgBySyncId
		// fetches it.
		assertEquals(null, reading.getEcgGraph());

		// ".099" on the wire is 99 ms: the +-1 ms lookup (".098" to ".100") must find it.
		AzyncGetSyncIdByTimestamp byTime = new AzyncGetSyncIdByTimestamp();
		byTime.setAuthentication(auth);
		byTime.setDate(taken);
		factory.createSyncRequest().getSyncRecordByTimestamp(byTime);
		assertEquals(syncId, next(GetSyncIdsResponseEvent.class, ResponseCode.OK).getResults().getSyncIdList().get(0).getSyncId());

		// 102 ms is 3 ms from the stored 99 ms, outside the one-millisecond window, so the lookup
		// gives NOT_FOUND.
		byTime.setDate(at(10, 20, 30, 102));
		factory.createSyncRequest().getSyncRecordByTimestamp(byTime);
		next(GetSyncIdsResponseEvent.class, ResponseCode.NOT_FOUND);
	}

	@Test
	public void pagesEcgAndRawDataOfReadings() throws Exception {
		AzyncAuthentication auth = newUser();
		String first = postReading(auth, at(8, 0, 0, 0), 60);
		String second = postReading(auth, at(9, 0, 0, 0), 70);
		String third = postReading(auth, at(10, 0, 0, 0), 80);
		AzyncSyncModel visitor = new AzyncSyncModel();
		visitor.setAuthentication(auth);
		visitor.setDateTimeWithTZ(AzTimestampUtils.getDateTimeWithTimeZone(at(9, 30, 0, 0)));
		visitor.setRawData("visitor-raw");
		factory.createSyncRequest().postVisitorSync(visitor);
		// The visitor reading sits at 9:30, between the user's 9:00 and 10:00 readings.
		String visitorId = next(PostVisitorSyncResponseEvent.class, ResponseCode.CREATED).getResults().getSyncId();

		AzyncGetSyncPrevNextModel page = new AzyncGetSyncPrevNextModel();
		page.setAuthentication(auth);
		page.setTimestamp(at(8, 0, 0, 0));
		factory.createSyncRequest().getNextSyncRecords(page);
		List<GetSyncIdsWithModelResponseEvent.AzyncSyncModelResponse> next =
				next(GetSyncIdsWithModelResponseEvent.class, ResponseCode.OK).getResults().getSyncIdList();
		// Paging forward from 8:00 gives 9:00 then 10:00. It excludes the 8:00 reading itself and
		// skips the visitor's 9:30 reading.
		assertEquals(Arrays.asList(second, third), Arrays.asList(next.get(0).getSyncId(), next.get(1).getSyncId()));

		page.setTimestamp(at(10, 0, 0, 0));
		factory.createSyncRequest().getPreviousSyncRecords(page);
		List<GetSyncIdsWithModelResponseEvent.AzyncSyncModelResponse> previous =
				next(GetSyncIdsWithModelResponseEvent.class, ResponseCode.OK).getResults().getSyncIdList();
		// Paging back from 10:00 gives 9:00 then 8:00, newest first, again without the visitor
		// reading.
		assertEquals(Arrays.asList(second, first), Arrays.asList(previous.get(0).getSyncId(), previous.get(1).getSyncId()));

		factory.createSyncRequest().getEcgBySyncId(bySyncId(auth, second));
		assertEquals(Arrays.asList(0.1, 0.9, 0.2),
				next(GetECGBySyncIdResponseEvent.class, ResponseCode.OK).getResults().getEcgSyncModel().getEcgGraph());

		factory.createSyncRequest().getRawDataBySyncId(bySyncId(auth, third));
		assertEquals("raw-80", next(GetRawDataBySyncIdResponseEvent.class, ResponseCode.OK).getResults().getSync().getRawData());

		// A visitor's reading is not the user's: absent from the pages above and from by-id, found by the admin call.
		factory.createSyncRequest().getSyncRecord(bySyncId(auth, visitorId));
		next(GetSyncResponseEvent.class, ResponseCode.NOT_FOUND);
		factory.createSyncRequest().getSyncWithRawDataByID(bySyncId(auth, visitorId));
		assertEquals("visitor-raw", next(GetSyncResponseEvent.class, ResponseCode.OK).getResults().getSync().getRawData());
	}

	@Test
	public void profileIsReadAndUpdated() throws Exception {
		AzyncAuthentication auth = newUser();
		factory.createUserRequest().getUserProfile(auth);
		UserProfileResponseEvent.Results profile = next(UserProfileResponseEvent.class, ResponseCode.OK).getResults();
		assertEquals(auth.getEmail(), profile.getAzyncUser().getEmail());
		assertEquals("F", profile.getAzyncUserProfile().getGender());
		// The profile mirrors the sign-up: gender 'F' comes back as the string "F", and height 165
		// comes back as 165.
		assertEquals(165, (int) profile.getAzyncUserProfile().getHeight());

		AzyncUserProfileModel update = new AzyncUserProfileModel();
		update.setAuthentication(auth);
		update.setName("Asha Menon");
		update.setGender('F');
		update.setDateOfBirth(at(12, 0, 0, 0));
		update.setWeight(58);
		update.setHeight(166);
		factory.createUserRequest().updateUserProfile(update);
		next(PutUserProfileResponseEvent.class, ResponseCode.OK);

		factory.createUserRequest().getUserProfile(auth);
		profile = next(UserProfileResponseEvent.class, ResponseCode.OK).getResults();
		// Re-read after the update to confirm the server kept the new name and weight.
		assertEquals("Asha Menon", profile.getAzyncUserProfile().getName());
		assertEquals(58, (int) profile.getAzyncUserProfile().getWeight());
	}

	@Test
	public void careTakersAreAddedListedAndSwitched() throws Exception {
		AzyncAuthentication auth = newUser();
		factory.createCareTakerHandler().getCareTaker(auth);
		// A user with no caretakers gets NOT_FOUND rather than an empty list.
		next(GetCareTakerResponseEvent.class, ResponseCode.NOT_FOUND);

		AzyncCareTakerModel add = new AzyncCareTakerModel();
		add.setAuthentication(auth);
		add.setEmail("carer@mail.example");
		add.setEnabled(true);
		factory.createCareTakerHandler().postCareTaker(add);
		next(PostCareTakerResponseEvent.class, ResponseCode.CREATED);

		factory.createCareTakerHandler().getCareTaker(auth);
		GetCareTakerResponseEvent.CareTaker careTaker =
				next(GetCareTakerResponseEvent.class, ResponseCode.OK).getResults().getCareTakers().get(0);
		assertEquals("carer@mail.example", careTaker.getEmail());
		assertTrue(careTaker.isEnabled());

		AzyncPutCareTakerModel put = new AzyncPutCareTakerModel();
		put.setAuthentication(auth);
		// Id and email are copied from the listed caretaker; only the enabled flag changes, to
		// false.
		put.setCareTakerID(careTaker.getCareTakerId());
		put.setEmail(careTaker.getEmail());
		put.setEnabled(false);
		factory.createCareTakerHandler().putCareTaker(put);
		next(PutCareTakerResponseEvent.class, ResponseCode.OK);

		factory.createCareTakerHandler().getCareTaker(auth);
		assertFalse(next(GetCareTakerResponseEvent.class, ResponseCode.OK).getResults().getCareTakers().get(0).isEnabled());
	}

	@Test
	public void settingsFitbitAndPushRegistration() throws Exception {
		AzyncAuthentication auth = newUser();
		AzyncSettingsModel settings = new AzyncSettingsModel();
		settings.setAuthentication(auth);
		settings.setReminder(true);
		factory.createSettingsHandler().putSettings(settings);
		SettingsResponseEvent.UserSettings saved =
				next(SettingsResponseEvent.class, ResponseCode.OK).getResults().getUserSettings();
		assertTrue(saved.isReminder());
		// The reminder flag comes back as sent. isFitbit stays false until the token below is
		// posted.
		assertFalse(saved.isFitbit());

		AzyncPostFitbitTokenModel fitbit = new AzyncPostFitbitTokenModel();
		fitbit.setAuthentication(auth);
		fitbit.setUserKey("key");
		fitbit.setUserSecret("secret");
		factory.createFitbitHandler().postFitbitToken(fitbit);
		next(PostFitbitTokenResponseEvent.class, ResponseCode.CREATED);

		factory.createSettingsHandler().getSettings(auth);
		saved = next(SettingsResponseEvent.class, ResponseCode.OK).getResults().getUserSettings();
		// The token post turns on the flag that getSettings reports, while the reminder set
		// earlier is kept.
		assertTrue(saved.isFitbit());
		assertTrue(saved.isReminder());

		AzyncGetFitbitStepsModel steps = new AzyncGetFitbitStepsModel();
		steps.setAuthentication(auth);
		steps.setDate(at(12, 0, 0, 0));
		factory.createFitbitHandler().getFitbitSteps(steps);
		// The backend reports a step goal of 10000.
		assertEquals(10000, next(GetFitbitStepsResponseEvent.class, ResponseCode.OK).getResults().getGoals().getSteps());

		AzyncRegisterDeviceGCMModel register = new AzyncRegisterDeviceGCMModel();
		register.setAuthentication(auth);
		register.setRegistrationId("registration-1");
		factory.createGcmHandler().registerDevice(register);
		next(RegisterDeviceGCMResponseEvent.class, ResponseCode.OK);

		AzyncPostGCMKeyModel key = new AzyncPostGCMKeyModel();
		key.setAuthentication(auth);
		key.setGcmKey("gcm-key");
		key.setProductName("kito");
		factory.createGcmHandler().postGcmKey(key);
		next(PostGCMKeyResponseEvent.class, ResponseCode.CREATED);
	}

	@Test
	public void otaListIsNewestFirstAndFileInfoLinksTheFile() throws Exception {
		AzyncAuthentication auth = newUser();
		backend.addOta("WELLO", "KITO", "1.2.0", false, "kito-1.2.0.bin", new byte[] {1});
		String latest = backend.addOta("WELLO", "KITO", "1.10.0", true, "kito-1.10.0.bin", new byte[] {2});
		// Three files are added, but only two match the WELLO family and KITO model queried below.
		backend.addOta("WELLO", "OTHER", "9.0.0", true, "other.bin", new byte[] {3});

		AzyncGetUpgradeModel list = new AzyncGetUpgradeModel();
		list.setAuthentication(auth);
		list.setDeviceFamily("WELLO");
		list.setModel("KITO");
		factory.createUpgradeHandler().getUpgradeList(list);
		OtaListResponseEvent.Results otas = next(OtaListResponseEvent.class, ResponseCode.OK).getResults();
		assertEquals(2, otas.getLatestAzyncWelloOTA().size());
		// 1.10.0 comes before 1.2.0, so versions are ordered by number. A plain string sort would
		// put "1.2.0" first, since '1' sorts before '2'.
		assertEquals("1.10.0", otas.getLatestAzyncWelloOTA().get(0).getVersion());
		assertTrue(otas.getLatestAzyncWelloOTA().get(0).isMandatory());

		AzyncGetOtaFileInfoModel file = new AzyncGetOtaFileInfoModel();
		file.setAuthentication(auth);
		file.setOtaId(latest);
		factory.createUpgradeHandler().getOtaFileInfo(file);
		GetOtaFileInfoResponseEvent.OtaFileInfo info =
				next(GetOtaFileInfoResponseEvent.class, ResponseCode.OK).getResults().getOtaFileInfo();
		assertEquals("kito-1.10.0.bin", info.getFirmwareFile());
		// The link must end with the stored file name.
		assertTrue(info.getFirmwareFileLink().endsWith("/kito-1.10.0.bin"));
	}

	@Test
	public void bpCalibrationIsStoredAndReadingsShared() throws Exception {
		AzyncAuthentication auth = newUser();
		// Four readings five minutes apart, calibrated against one systolic value of 121 and one
		// diastolic value of 79.
		List<String> ids = Arrays.asList(postReading(auth, at(7, 0, 0, 0), 61), postReading(auth, at(7, 5, 0, 0), 62),
				postReading(auth, at(7, 10, 0, 0), 63), postReading(auth, at(7, 15, 0, 0), 64));

		AzyncBloodCalibrationModel calibration = new AzyncBloodCalibrationModel();
		calibration.setAuthentication(auth);
		calibration.setSyncIds(ids);
		calibration.setSibp(Collections.singletonList(121.0));
		calibration.setDibp(Collections.singletonList(79.0));
		factory.createBpCalibrationHandler().postBloodPressureCalibration(calibration);
		String calibrationId = next(PostBPCalibrationResponseEvent.class, ResponseCode.CREATED).getResults().getCalibrationDataId();
		assertNotNull(calibrationId);

		factory.createBpCalibrationHandler().getBloodPressureCalibration(auth);
		GetBPCalibrationResponseEvent.Results stored = next(GetBPCalibrationResponseEvent.class, ResponseCode.OK).getResults();
		assertEquals(calibrationId, stored.getCalibrationDataId());
		// The stored calibration returns the same ids in the same order.
		assertEquals(ids, stored.getSyncIds());

		AzyncSyncDataShareModel share = new AzyncSyncDataShareModel();
		share.setAuthentication(auth);
		share.setTimeZone(AzTimestampUtils.getCurrentTimezoneOffset());
		share.setSyncIdList(ids.subList(0, 2));
		share.setEmailList(Collections.singletonList("doctor@mail.example"));
		factory.createSyncDataShareHandler().shareSyncData(share);
		next(PostSyncDataSharingResponseEvent.class, ResponseCode.OK);

		share.setSyncIdList(Collections.singletonList("000000000000000000000000"));
		factory.createSyncDataShareHandler().shareSyncData(share);
		// An id that matches none of the user's readings makes the whole share request fail with
		// BAD_REQUEST.
		next(PostSyncDataSharingResponseEvent.class, ResponseCode.BAD_REQUEST);
	}

	@Test
	public void credentialsChangeAndAccountIsDeactivated() throws Exception {
		AzyncAuthentication auth = newUser();
		AzyncChangePasswordModel password = new AzyncChangePasswordModel();
		password.setAuthentication(auth);
		password.setOldPassword("secret1");
		password.setNewPassword("secret2");
		factory.createChangeCredentialHandler().changePassword(password);
		next(ChangePasswordResponseEvent.class, ResponseCode.OK);
		// The password is now "secret2" in both fields, so the server refuses a new password equal
		// to the old one and its message contains new_and_old_password_error.
		password.setOldPassword("secret2");
		factory.createChangeCredentialHandler().changePassword(password);
		assertTrue(next(ChangePasswordResponseEvent.class, ResponseCode.BAD_REQUEST).getMessage().contains(
				RuntimeEnvironment.getApplication().getString(com.evtarix.azync.R.string.new_and_old_password_error)));

		String email = newEmail();
		AzyncChangeEmailModel changeEmail = new AzyncChangeEmailModel();
		changeEmail.setAuthentication(auth);
		changeEmail.setEmail(email);
		factory.createChangeCredentialHandler().changeEmail(changeEmail);
		next(ChangeEmailResponseEvent.class, ResponseCode.OK);
		// The account is now reached with the new email and the current password, "secret2".
		logIn(email, "secret2", ResponseCode.OK);

		AzyncForgotPasswordModel forgot = new AzyncForgotPasswordModel();
		forgot.setClientId(CLIENT_ID);
		forgot.setEmail(email);
		factory.createForgotPasswordRequest().forgotPassword(forgot);
		next(ForgotPasswordResponseEvent.class, ResponseCode.OK);
		forgot.setEmail(auth.getEmail());
		factory.createForgotPasswordRequest().forgotPassword(forgot);
		// The original address no longer belongs to any account after the change, so
		// forgot-password gives NOT_FOUND.
		next(ForgotPasswordResponseEvent.class, ResponseCode.NOT_FOUND);

		AzyncDeactivateAccountModel deactivate = new AzyncDeactivateAccountModel();
		deactivate.setAuthentication(auth);
		deactivate.setPassword("secret2");
		factory.createDeactivateAccountRequest().deactivateAccount(deactivate);
		next(DeactivateResponseEvent.class, ResponseCode.OK);
		// After deactivation, the same credentials that worked before give BAD_REQUEST.
		logIn(email, "secret2", ResponseCode.BAD_REQUEST);
	}

	@Test
	public void expiredTokenIsRefreshedAndTheCallReplayed() throws Exception {
		AzyncAuthentication auth = newUser();
		backend.expireToken(auth.getAccessToken());

		factory.createUserRequest().getUserProfile(auth);
		// With the access token expired, the SDK first posts a LoginResponseEvent whose model is
		// REFRESH_TOKEN.
		LoginResponseEvent refreshed = next(LoginResponseEvent.class, ResponseCode.OK);
		assertEquals(ResponseModel.REFRESH_TOKEN, refreshed.getResponseModel());
		assertNotEquals(auth.getAccessToken(), refreshed.getResults().getAccessToken());
		UserProfileResponseEvent replayed = next(UserProfileResponseEvent.class, ResponseCode.OK);
		assertEquals(auth.getEmail(), replayed.getResults().getAzyncUser().getEmail());
		// The profile request is then replayed, and the request object of the replayed event
		// carries the refreshed token.
		assertEquals(refreshed.getResults().getAccessToken(),
				((AzyncAuthentication) replayed.getRequestObject()).getAccessToken());
	}

	@Test
	public void failedRefreshLetsTheNextExpiredTokenBeRefreshed() throws Exception {
		AzyncAuthentication auth = newUser();
		backend.expireToken(auth.getAccessToken());
		// Same user and the same expired access token, but a refresh token the backend never
		// issued, so the refresh fails.
		AzyncAuthentication unknownRefresh = new AzyncAuthentication(auth.getUserId(), auth.getEmail(),
				auth.getAccessToken(), auth.getExpiresIn(), "000000000000000000000000000000");
		factory.createUserRequest().getUserProfile(unknownRefresh);
		assertEquals(auth.getUserId(), next(AzyncUnauthorizedModel.class, null).getUserId());
		// A failed refresh posts the unauthorized notice first and then a LOGIN event with
		// UNAUTHORIZED.
		next(LoginResponseEvent.class, ResponseCode.UNAUTHORIZED);

		// With the real refresh token, the next expired call refreshes and replays, so the earlier
		// failure left nothing blocking it.
		factory.createUserRequest().getUserProfile(auth);
		next(LoginResponseEvent.class, ResponseCode.OK);
		next(UserProfileResponseEvent.class, ResponseCode.OK);
	}

	@Test
	public void loggedOutTokenGivesUnauthorizedModelAndEvent() throws Exception {
		AzyncAuthentication auth = newUser();
		factory.createLogoutHandler().logout(auth);
		next(LogoutResponseEvent.class, ResponseCode.OK);

		factory.createSettingsHandler().getSettings(auth);
		// After logout the token is rejected: the unauthorized notice comes first, then the call's
		// own event with UNAUTHORIZED.
		AzyncUnauthorizedModel unauthorized = next(AzyncUnauthorizedModel.class, null);
		assertEquals(auth.getUserId(), unauthorized.getUserId());
		assertEquals(ResponseModel.GET_SETTINGS, next(SettingsResponseEvent.class, ResponseCode.UNAUTHORIZED).getResponseModel());
	}

	@Test
	public void invalidRequestsPostTheirOwnCallsEvent() throws Exception {
		// The values here only need to be present; each request below fails on its own missing or
		// invalid fields.
		AzyncAuthentication auth = new AzyncAuthentication("u1", "a@mail.example", "a", 1, "r");
		AzyncPutCareTakerModel put = new AzyncPutCareTakerModel();
		put.setAuthentication(auth);
		factory.createCareTakerHandler().putCareTaker(put);
		assertEquals(ResponseModel.PUT_CARE_TAKER, next(PutCareTakerResponseEvent.class, ResponseCode.BAD_REQUEST).getResponseModel());

		// A model with no authentication at all still yields a POST_CARE_TAKER event with
		// BAD_REQUEST.
		factory.createCareTakerHandler().postCareTaker(new AzyncCareTakerModel());
		assertEquals(ResponseModel.POST_CARE_TAKER, next(PostCareTakerResponseEvent.class, ResponseCode.BAD_REQUEST).getResponseModel());

		AzyncChangeEmailModel changeEmail = new AzyncChangeEmailModel();
		changeEmail.setAuthentication(auth);
		changeEmail.setEmail("not-an-email");
		factory.createChangeCredentialHandler().changeEmail(changeEmail);
		next(ChangeEmailResponseEvent.class, ResponseCode.BAD_REQUEST);

		factory.createSyncRequest().getSyncModelsBetweenDates(new AzyncGetSyncBetweenDateModel());
		next(GetSyncIdsWithModelResponseEvent.class, ResponseCode.BAD_REQUEST);

		AzyncGetSyncPrevNextModel page = new AzyncGetSyncPrevNextModel();
		page.setAuthentication(auth);
		// A page request without a timestamp is refused in the same way.
		factory.createSyncRequest().getPreviousSyncRecords(page);
		next(GetSyncIdsWithModelResponseEvent.class, ResponseCode.BAD_REQUEST);
	}
}
