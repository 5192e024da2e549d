/*
 * Pulls the remote profile for each stored user whose id is in the start intent and writes it into
 * the local database. It also updates the in-memory active user. For each match it loads
 * credentials and profile by the stored email and calls the profile endpoint with the Bearer
 * token. It then copies email, dates, height, weight, gender and name onto the local objects,
 * keeps the display units and saves credentials before the profile. If the matched user is the
 * active one in DBObjectHolder, the holder receives the new objects so other screens see them
 * without a reload.
 */
package com.evtarix.kito.helpers.services;

import android.app.IntentService;
import android.content.Intent;

import com.evtarix.azync.constants.ResponseCode;
import com.evtarix.azync.events.UserProfileResponseEvent;
import com.evtarix.azync.interfaces.IAzyncServices;
import com.evtarix.azync.sdk.WelloRequestManager;
import com.evtarix.kito.middleware.DatabaseHelper;
import com.evtarix.kito.middleware.constants.AzDateFormat;
import com.evtarix.kito.middleware.db.AzyncDAO;
import com.evtarix.kito.middleware.db.DBObjectHolder;
import com.evtarix.kito.middleware.db.UserCredentials;
import com.evtarix.kito.middleware.db.UserProfile;
import com.evtarix.kito.middleware.db.Users;
import com.evtarix.kito.middleware.exceptions.DBError;
import com.evtarix.kito.middleware.exceptions.DBOperationException;
import com.evtarix.kito.middleware.utils.AzDBUtils;
import com.evtarix.kito.utils.Constant;
import com.evtarix.kito.utils.Utils;

import java.text.ParseException;
import java.util.List;

public class UserProfileIntentService extends IntentService {
    private static final String TAG_NAME = "UserProfileIntentService";
    private AzyncDAO azyncDAO = null;
    private WelloRequestManager welloRequestManager = null;


    public UserProfileIntentService() {
        super("UserProfileIntentService");
        Utils.logi(TAG_NAME, "UserProfileIntentService constructor called");
        welloRequestManager = WelloRequestManager.getInstance();
        azyncDAO = new AzyncDAO(DatabaseHelper.getInstance(this));
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Utils.logi(TAG_NAME, "onHandleIntent");
        // A null list logs and does nothing. Entries are matched against getUserId() of stored
        // users.
        List<String> userIds = intent.getStringArrayListExtra(Constant.KEY_INTENT_USER_ID);
        if ((userIds != null)){
            Utils.logi(TAG_NAME, "userids found");
        try {
            List<Users> usersList = azyncDAO.getUsers();
            IAzyncServices iAzyncServices = welloRequestManager.createAzyncService();

            UserCredentials activeUserCredentials = DBObjectHolder.getInstance().getUserCredentials();
            // Captured once before the loop. It is later compared with the pre-sync stored email,
            // so a user whose email changes in this sync is still recognised as active.
            String currentActiveUser = activeUserCredentials != null ? activeUserCredentials.getEmail() : null;

                for (int i = 0; i < usersList.size(); i++) {
                    if (userIds.contains(usersList.get(i).getUserId())){
                        Utils.logi(TAG_NAME, "syncing for user = " + usersList.get(i).getEmail());

                        try {
                            UserCredentials userCredentials = azyncDAO.getUserByEmail(usersList.get(i).getEmail());
                            // A missing profile or credential throws DBOperationException, and the
                            // catch further down skips only this user.
                            UserProfile userProfile = azyncDAO.getUserProfileByEmail(usersList.get(i).getEmail());

                            try {
                                // This catch swallows any exception from the call through the
                                // saves and logs its mapped ResponseCode. Writes completed before
                                // the failure, such as an email move, remain.
                                UserProfileResponseEvent userProfileResponseEvent = iAzyncServices.getUserProfile("Bearer " + userCredentials.getAccessToken());
                                if (userProfileResponseEvent != null) {
                                    Utils.logi(TAG_NAME, "getUserProfileByEmail sync response" + userProfileResponseEvent.getResults().getAzyncUserProfile().getGender());
                                    UserProfileResponseEvent.AzyncUserProfile azynUserProfile = userProfileResponseEvent.getResults().getAzyncUserProfile();
                                    UserProfileResponseEvent.AzyncUser azyncUser = userProfileResponseEvent.getResults().getAzyncUser();
                                    // Changes only the in-memory credential. The stored row is
                                    // moved to the new email further down, before the credential
                                    // is saved.
                                    userCredentials.setEmail(azyncUser.getEmail());
                                    try {
                                        // Both dates share one try, so a bad birthday also skips
                                        // the createTs update. The profile keeps its earlier
                                        // values for the skipped fields, and the rest of the copy
                                        // continues.
                                        userProfile.setBirthday(AzDBUtils.getDate(AzDateFormat.DATE_FORMAT, azynUserProfile.getBirthday()));
                                        userProfile.setCreateTs(AzDBUtils.getDate(AzDateFormat.DATE_TIME_FORMAT_UTC, azyncUser.getCreateTs()));
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }
                                    // The casts truncate rather than round, so a height of 170.9
                                    // is stored as 170.
                                    userProfile.setHeight((int) azynUserProfile.getHeight());
                                    userProfile.setWeight((int) azynUserProfile.getWeight());
                                    // Only the first character is kept. An empty gender string
                                    // throws, which the catch further down turns into skipping
                                    // this user's saves.
                                    userProfile.setGender(azynUserProfile.getGender().charAt(0));
                                    try {
                                        // Looked up by the pre-sync email. If no profile exists
                                        // under that email, the defaults "cm" and "lbs" apply.
                                        // Other DB errors keep the units already on the profile
                                        // loaded above.
                                        UserProfile oldUserProfile = azyncDAO.getUserProfileByEmail(usersList.get(i).getEmail());
                                        userProfile.setDisplayHeightUnit(oldUserProfile.getDisplayHeightUnit());
                                        userProfile.setDisplayWeightUnit(oldUserProfile.getDisplayWeightUnit());
                                    } catch (DBOperationException e) {
                                        if (e.getDbError() == DBError.USER_PROFILE_NOT_FOUND) {
                                            userProfile.setDisplayHeightUnit("cm");
                                            userProfile.setDisplayWeightUnit("lbs");
                                        }
                                    }
                                    userProfile.setName(azynUserProfile.getName());

                                    // Links the profile to the updated credential before both are
                                    // saved.
                                    userProfile.setUserCredential(userCredentials);


                                    // Credentials are saved before the profile. A changed email is
                                    // first moved onto the stored row, which is then found under it.
                                    if (!usersList.get(i).getEmail().equals(userCredentials.getEmail())) {
                                        azyncDAO.updateUserEmail(usersList.get(i).getEmail(), userCredentials.getEmail());
                                    }
                                    azyncDAO.createOrUpdateUserCredential(userCredentials);
                                    // Keyed by the new email, which matches the row after the move
                                    // above.
                                    azyncDAO.createOrUpdateUserProfile(userCredentials.getEmail(), userProfile);


                                    // Compares by the email the user had before this sync,
                                    // ignoring case, so the holder stays pointed at the same
                                    // account after an email change.
                                    if(currentActiveUser!= null && usersList.get(i).getEmail().equalsIgnoreCase(currentActiveUser)) {
                                        DBObjectHolder.getInstance().setUserCredentials(userCredentials);
                                        DBObjectHolder.getInstance().setUserProfile(userProfile);
                                    }
                                } else {
                                    Utils.logi(TAG_NAME, "userProfileResponseEvent response found null");
                                }
                            } catch (Exception e) {
                                Utils.logi(TAG_NAME, "getUserProfileByEmail sync response = " + ResponseCode.getResonseCode(e));
                            }

                        } catch (DBOperationException e) {
                            e.printStackTrace();
                        }
                    }
                }

            } catch (DBOperationException e) {
                e.printStackTrace();
            }
        }else {
            Utils.logi(TAG_NAME, "email found null");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Utils.logi(TAG_NAME, "userprofileintentservice destroyed");
    }

}
