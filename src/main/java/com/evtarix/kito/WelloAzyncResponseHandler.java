package com.evtarix.kito;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.evtarix.azync.constants.ResponseModel;
import com.evtarix.azync.constants.ResponseType;
import com.evtarix.azync.events.GetCareTakerResponseEvent;
import com.evtarix.azync.events.LoginResponseEvent;
import com.evtarix.azync.models.AzyncAuthentication;
import com.evtarix.azync.models.AzyncRefreshTokenModel;
import com.evtarix.azync.models.AzyncUnauthorizedModel;
import com.evtarix.azync.sdk.WelloRequestManager;
import com.evtarix.kito.dashboard.switchuser.HomeUserListActivity;
import com.evtarix.kito.middleware.DatabaseHelper;
import com.evtarix.kito.middleware.db.AzyncDAO;
import com.evtarix.kito.middleware.db.DBObjectHolder;
import com.evtarix.kito.middleware.db.UserCareTaker;
import com.evtarix.kito.middleware.db.UserCredentials;
import com.evtarix.kito.middleware.exceptions.DBOperationException;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's subscriber to the SDK's app-wide events, created at app start: refreshed tokens are
 * saved to the user's credentials, and a session the server ends sends the user back to the user
 * list to sign in again. It also stores the care takers the server returns.
 */
public class WelloAzyncResponseHandler {

	private static final String TAG_NAME = "WelloAzyncResponseHandler";
	private static WelloAzyncResponseHandler instance = null;
	private Context context = null;
	private AzyncDAO azyncDAO = null;

	private WelloAzyncResponseHandler(Context context) {
		this.context = context;
		azyncDAO = new AzyncDAO(DatabaseHelper.getInstance(context));
		WelloRequestManager.getInstance().registerSubscriber(this);
	}

	public static synchronized WelloAzyncResponseHandler getInstance(Context context) {
		if (instance == null) {
			instance = new WelloAzyncResponseHandler(context);
		}
		return instance;
	}

	/**
	 * True when the request was made for the user signed in now, so its result may reach the
	 * screens and the cache; a user switched away from only gets the database updated.
	 */
	public static boolean validateSession(AzyncAuthentication azyncAuthentication) {
		UserCredentials userCredentials = DBObjectHolder.getInstance().getUserCredentials();
		return azyncAuthentication != null && userCredentials != null && userCredentials.getUserId() != null
				&& userCredentials.getUserId().equals(azyncAuthentication.getUserId());
	}

	/**
	 * Replaces the user's stored care takers with the server's list.
	 */
	public void updateCareTakerInDB(GetCareTakerResponseEvent getCareTakerResponseEvent, String email) {
		List<UserCareTaker> userCareTakers = new ArrayList<UserCareTaker>();
		if (getCareTakerResponseEvent.getResults() != null && getCareTakerResponseEvent.getResults().getCareTakers() != null) {
			for (GetCareTakerResponseEvent.CareTaker careTaker : getCareTakerResponseEvent.getResults().getCareTakers()) {
				UserCareTaker userCareTaker = new UserCareTaker();
				userCareTaker.setCareTakerID(careTaker.getCareTakerId());
				userCareTaker.setEmail(careTaker.getEmail());
				userCareTaker.setEnabled(careTaker.isEnabled());
				userCareTaker.setStatus(careTaker.getStatus());
				userCareTakers.add(userCareTaker);
			}
		}
		try {
			azyncDAO.createOrUpdateUserCareTaker(email, userCareTakers, true);
		} catch (DBOperationException e) {
			Log.e(TAG_NAME, "care takers not stored for " + email + ": " + e.getMessage());
		}
	}

	/**
	 * The SDK refreshed a user's expired tokens: they are stored with the user, and the signed-in
	 * user's session takes them.
	 */
	public void onEvent(LoginResponseEvent loginResponseEvent) {
		if (loginResponseEvent.getResponseModel() != ResponseModel.REFRESH_TOKEN
				|| loginResponseEvent.getResponseType() != ResponseType.SUCCESS || loginResponseEvent.getResults() == null) {
			return;
		}
		AzyncAuthentication oldAuthentication = ((AzyncRefreshTokenModel) loginResponseEvent.getRequestObject()).getAuthentication();
		LoginResponseEvent.Results results = loginResponseEvent.getResults();
		try {
			UserCredentials userCredentials = azyncDAO.getUserByUserId(oldAuthentication.getUserId());
			userCredentials.setAccessToken(results.getAccessToken());
			userCredentials.setRefreshToken(results.getRefreshToken());
			userCredentials.setExpiresIn(results.getExpiresIn());
			azyncDAO.createOrUpdateUserCredential(userCredentials);
			if (validateSession(oldAuthentication)) {
				DBObjectHolder.getInstance().setUserCredentials(userCredentials);
				DBObjectHolder.getInstance().setAzyncAuthentication(new AzyncAuthentication(userCredentials.getUserId(),
						userCredentials.getEmail(), userCredentials.getAccessToken(), userCredentials.getExpiresIn(),
						userCredentials.getRefreshToken()));
			}
		} catch (DBOperationException e) {
			Log.e(TAG_NAME, "refreshed tokens not stored: " + e.getMessage());
		}
	}

	/**
	 * The server ended the signed-in user's session (or its refresh failed): back to the user list,
	 * where the user signs in again.
	 */
	public void onEventMainThread(AzyncUnauthorizedModel azyncUnauthorizedModel) {
		UserCredentials userCredentials = DBObjectHolder.getInstance().getUserCredentials();
		if (userCredentials == null || userCredentials.getUserId() == null
				|| !userCredentials.getUserId().equals(azyncUnauthorizedModel.getUserId())) {
			return;
		}
		Intent intent = new Intent(context, HomeUserListActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		intent.putExtra("isItFromHome", true);
		context.startActivity(intent);
	}
}
