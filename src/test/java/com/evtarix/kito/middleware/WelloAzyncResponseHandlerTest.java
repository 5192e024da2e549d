/*
 * Robolectric tests of how WelloAzyncResponseHandler reacts to events on WelloRequestManager's
 * bus. Each test first replaces any handler left in the singleton with a new one, using
 * reflection. It then builds a fresh database holding two users, ua signed in and ub not. Events
 * are posted through the manager's own non-public post method, so the handler receives them as it
 * would from the SDK. The tests then check stored credentials, DBObjectHolder and any activity
 * started on the application.
 */
package com.evtarix.kito.middleware;

import android.app.Application;
import android.content.Intent;

import com.evtarix.azync.constants.ResponseCode;
import com.evtarix.azync.constants.ResponseModel;
import com.evtarix.azync.constants.ResponseType;
import com.evtarix.azync.events.GetCareTakerResponseEvent;
import com.evtarix.azync.events.LoginResponseEvent;
import com.evtarix.azync.models.AzyncAuthentication;
import com.evtarix.azync.models.AzyncRefreshTokenModel;
import com.evtarix.azync.models.AzyncUnauthorizedModel;
import com.evtarix.azync.sdk.WelloRequestManager;
import com.evtarix.kito.WelloAzyncResponseHandler;
import com.evtarix.kito.dashboard.switchuser.HomeUserListActivity;
import com.evtarix.kito.middleware.db.AzyncDAO;
import com.evtarix.kito.middleware.db.DBObjectHolder;
import com.evtarix.kito.middleware.db.UserCredentials;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WelloAzyncResponseHandlerTest {

	/**
	 * Shared by every test; reset in setUp because JUnit makes a new test instance per test
	 * method.
	 */
	private Application app;
	private AzyncDAO dao;
	private UserCredentials user;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// A new empty database per test, so users and care takers from an earlier test cannot
		// change the counts asserted here.
		dao = DataLayerTestSupport.freshDatabase();
		// The application context is set before any handler exists, because the steps below
		// subscribe and unsubscribe the handler on this manager's bus.
		WelloRequestManager.setApplicationContext(app);
		// A handler left from an earlier test is unsubscribed and forgotten.
		Field instance = WelloAzyncResponseHandler.class.getDeclaredField("instance");
		// The field is read and written through reflection, so access is forced open whatever its
		// modifier.
		instance.setAccessible(true);
		if (instance.get(null) != null) {
			// The old handler is unsubscribed first; otherwise it would still receive this test's
			// posts alongside the new one.
			WelloRequestManager.getInstance().unregisterSubscriber(instance.get(null));
			// Clearing the field makes the getInstance call below build a new handler instead of
			// returning the old one.
			instance.set(null, null);
		}
		// The return value is unused; the call is made so that a handler exists and listens before
		// any event is posted.
		WelloAzyncResponseHandler.getInstance(app);
		user = DataLayerTestSupport.createUser(dao, "a@example.com", "ua");
		// A second user whose data must stay untouched; a later assertion relies on createUser
		// storing its access token as access-ub.
		DataLayerTestSupport.createUser(dao, "b@example.com", "ub");
		// Marks ua as the signed-in user, which decides the outcome of the unauthorized test.
		DBObjectHolder.getInstance().setUserCredentials(user);
	}

	@Test
	public void refreshedTokensAreSavedToTheUser() throws Exception {
		// A successful refresh answer for ua carrying new tokens A2 and R2, built from the JSON
		// the SDK would deserialize.
		LoginResponseEvent event = new Gson().fromJson(
				"{\"results\":{\"access_token\":\"A2\",\"refresh_token\":\"R2\",\"expires_in\":99,\"user_id\":\"ua\"}}",
				LoginResponseEvent.class);
		// Model, type and code together mark the event as a successful refresh-token response.
		event.setResponseModel(ResponseModel.REFRESH_TOKEN);
		event.setResponseType(ResponseType.SUCCESS);
		event.setResponseCode(ResponseCode.OK);
		AzyncRefreshTokenModel request = new AzyncRefreshTokenModel();
		// The request still holds the old tokens A1 and R1, so equal values afterwards could only
		// come from the response.
		request.setAuthentication(new AzyncAuthentication("ua", "a@example.com", "A1", 1, "R1"));
		event.setRequestObject(request);
		post(event);

		UserCredentials stored = dao.getUserByUserId("ua");
		assertEquals("A2", stored.getAccessToken());
		assertEquals("R2", stored.getRefreshToken());
		// The in-memory authentication must follow the database, or later requests would still
		// carry A1.
		assertEquals("A2", DBObjectHolder.getInstance().getAzyncAuthentication().getAccessToken());
		// ub's token is unchanged, so only the user named in the response is updated.
		assertEquals("access-ub", dao.getUserByUserId("ub").getAccessToken());
	}

	@Test
	public void endedSessionOfTheSignedInUserOpensTheUserList() throws Exception {
		// An unauthorized event for a user who is not signed in must start nothing.
		post(unauthorized("ub"));
		assertNull(shadowOf(app).getNextStartedActivity());
		post(unauthorized("ua"));
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(HomeUserListActivity.class.getName(), intent.getComponent().getClassName());
	}

	@Test
	public void careTakersFromTheServerReplaceTheStoredOnes() throws Exception {
		GetCareTakerResponseEvent event = new Gson().fromJson("{\"results\":{\"care_takers\":["
				+ "{\"care_taker_id\":\"c1\",\"email\":\"c1@example.com\",\"enabled\":true,\"status\":\"Activated\"},"
				+ "{\"care_taker_id\":\"c2\",\"email\":\"c2@example.com\",\"enabled\":false,\"status\":\"Pending\"}]}}",
				GetCareTakerResponseEvent.class);
		// The same payload is applied twice for one account to check that stored care takers are
		// replaced, not appended.
		WelloAzyncResponseHandler.getInstance(app).updateCareTakerInDB(event, "a@example.com");
		WelloAzyncResponseHandler.getInstance(app).updateCareTakerInDB(event, "a@example.com");
		// Of the two care takers in the payload, only c1 (enabled, Activated) is expected to be
		// kept, and the repeat must not duplicate it.
		assertEquals(1, dao.getUserCareTaker("a@example.com").size());
		assertEquals("c1", dao.getUserCareTaker("a@example.com").get(0).getCareTakerID());
	}

	private static AzyncUnauthorizedModel unauthorized(String userId) {
		AzyncUnauthorizedModel model = new AzyncUnauthorizedModel();
		model.setUserId(userId);
		// 401 is the HTTP status for an unauthorized request.
		model.setStatusCode(401);
		return model;
	}

	/** Posts on the SDK's bus as its response handler does. */
	private static void post(Object event) throws Exception {
		// post is looked up on WelloRequestManager with an Object parameter and invoked on the
		// singleton, so delivery follows the bus's normal path.
		Method post = WelloRequestManager.class.getDeclaredMethod("post", Object.class);
		post.setAccessible(true);
		post.invoke(WelloRequestManager.getInstance(), event);
	}
}
