/*
 * Provides the app's ORMLite-based reads and writes for user credentials, profiles, preferences,
 * caretakers, blood-pressure calibrations, sync records, Fitbit records, device info and a
 * per-user web-search cache, all through Dao objects obtained from the shared DatabaseHelper.
 * Almost every per-user method first resolves the credentials row by email through getUserByEmail,
 * then filters child tables on the userCredentials_id column, so an unknown email surfaces as a
 * DBOperationException with USER_DOES_NOT_EXISTS. The create-or-update methods run a lookup first,
 * update the row when it is found, and create it only when the lookup fails with the matching
 * not-found DBError; any other error is rethrown. SQLException is generally wrapped into
 * DBOperationException with UNEXPECTED_ERROR. Some writes also refresh shared state outside the
 * database: the DBObjectHolder singleton, the WelloRequestManager device header and the reminder
 * alarms.
 */
package com.evtarix.kito.middleware.db;

import android.util.Log;

import com.evtarix.azync.sdk.WelloRequestManager;
import com.evtarix.azync.utils.AzTimestampUtils;
import com.evtarix.kito.helpers.receivers.AlarmManagerBroadcastReceiver;
import com.evtarix.kito.middleware.DatabaseHelper;
import com.evtarix.kito.middleware.exceptions.DBError;
import com.evtarix.kito.middleware.exceptions.DBOperationException;
import com.evtarix.kito.utils.Utils;
import com.evtarix.sense.BloodPressureCalibrationConstant;
import com.evtarix.sense.BloodPressureCalibrationModel;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Holds no state besides the helper, and every method asks the helper for a fresh Dao on each
 * call, so no rows are cached inside this class.
 */
public class AzyncDAO {
    private static final String TAG_NAME = "AZYNC_DAO";
    /**
     * Set once by the constructor; it is the source of every Dao and of the connection source used
     * by the two transactional methods.
     */
    private DatabaseHelper dbHelper = null;

    public AzyncDAO(DatabaseHelper dbHelper) {
        this.dbHelper = dbHelper;
    }
    /**
     * Returns rows flagged offline for all users, not for a single user, with no ORDER BY, so
     * which rows fall inside a limit is up to the database. A count of 0 means no limit; for
     * example, 5 returns at most five offline rows.
     */
    public List<SyncModel> getAllOfflineSync(int no_of_records) throws DBOperationException {
        List<SyncModel> list = new ArrayList<SyncModel>();
        try {
            Dao<SyncModel, Integer> syncDAO = this.dbHelper.getSyncDAO();
            // Zero is treated as "all offline rows" and takes the simpler equality query instead
            // of a limited builder.
            if (no_of_records == 0) {
                list = syncDAO.queryForEq("offline", true);
            } else {
                QueryBuilder<SyncModel, Integer> queryBuilder = syncDAO.queryBuilder();
                queryBuilder.where().eq("offline", true);
                // ORMLite's limit takes a Long, so the int count is widened here.
                queryBuilder.limit((long) no_of_records);
                list = syncDAO.query(queryBuilder.prepare());
            }
        } catch (SQLException e) {
            Log.e(TAG_NAME, e.getMessage());
            throw new DBOperationException(DBError.UNEXPECTED_ERROR, e.getMessage());
        }
        return list;
    }

    /**
     * Pending rows are chosen by a null syncID, not by the offline flag that getAllOfflineSync
     * uses, so the two methods can return different sets. getUserByEmail is not inside the
     * SQLException catch, so an unknown email throws USER_DOES_NOT_EXISTS unchanged.
     */
    public List<SyncModel> getOfflineSyncForUser(String userEmail) throws DBOperationException {
        try {
            List<SyncModel> syncModellist = new ArrayList<SyncModel>();
            // Get user with userEmail
            UserCredentials userCredential = getUserByEmail(userEmail);
            Dao<SyncModel, Integer> syncDAO = this.dbHelper.getSyncDAO();
            List<SyncModel> allSync = syncDAO.queryForEq("userCredentials_id", userCredential.getId());

            // No rows gives an empty list rather than null, so callers can iterate without a null
            // check.
            if (allSync == null) {
                return syncModellist;
            } else {
                Iterator<SyncModel> iterator = allSync.iterator();
                while (iterator.hasNext()) {
                    SyncModel model = iterator.next();
                    // A null syncID marks a record that has not been confirmed yet;
                    // updateSyncWithAzyncSyncID fills it in, after which the record drops out of
                    // this list.
                    if (model.getSyncID() == null)
                        syncModellist.add(model);
                }
                return syncModellist;
            }
        } catch (SQLException sqe) {
            sqe.printStackTrace();
            throw new DBOperationException(DBError.UNEXPECTED_ERROR, sqe.getMessage());
        }
    }


    /**
     * Check if offline data exist in sync model, if yes then return true else return false.
     * @param userEmail
     * @return true if offline data exists else false if now offline data available.
     * @throws DBOperationException
     */
    public boolean isOfflineSyncForUser(String userEmail) throws DBOperationException {
        // Uses the same criterion as getOfflineSyncForUser (this user's rows with a null syncID),
        // but counts them in SQL instead of loading them. It returns true exactly when that list
        // would be non-empty.
        try {
            // Get user with userEmail
            UserCredentials userCredential = getUserByEmail(userEmail);
            Dao<SyncModel, Integer> syncDAO = this.dbHelper.getSyncDAO();
            // The where clause ANDs the user filter with IS NULL on syncID, and countOf runs a
            // SELECT COUNT, so no rows are loaded.
            long recordCount = syncDAO.queryBuilder().where().eq("userCredentials_id", userCredential.getId()).and().isNull("syncID").countOf();

            Utils.logi("isOfflineSyncForUser", "recordCount: " + recordCount);
            if (recordCount > 0) {
                return true;
            }
        } catch (SQLException sqe) {
            sqe.printStackTrace();
            throw new DBOperationException(DBError.UNEXPECTED_ERROR, sqe.getMessage());
        }
        return false;
    }

    /**
     * get DeviceInfo from DB.
     *
     * @return DeviceInfo instance
     * @throws DBOperationException
     */
    public DeviceInfo getDeviceInfo() throws DBOperationException {
        // Device info is treated as a single-row table: the first row from queryForAll is
        // returned. An empty table raises DEVICE_INFO_NOT_FOUND, which createOrUpdateDeviceInfo
        // catches to decide that it must create the row.
        try {
            Dao<DeviceInfo, Integer> deviceInfoDAO = this.dbHelper.getDeviceInfoDAO();
            List<DeviceInfo> deviceInfoList = deviceInfoDAO.queryForAll();
            if (deviceInfoList == null || deviceInfoList.size() == 0) {
                throw new DBOperationException(DBError.DEVICE_INFO_NOT_FOUND, "Device Info does not exists");
            } else {
                return deviceInfoList.get(0);
            }
        } catch (SQLException sqle) {
            sqle.printStackTrace();
            throw new DBOperationException(DBError.UNEXPECTED_ERROR, sqle.getMessage());
        }
    }

    /**
     * Runs a raw inner join of users, user_profile and user_preferences, newest login first, so a
     * user missing either the profile or the preferences row is left out of the list. The columns
     * are read by position in the order of the select clause, so the SQL and the indexes below
     * must change together.
     */
    public List<Users> getUsers() throws DBOperationException {
        List<Users> usersList = new ArrayList<>();
        try {
            Dao<UserCredentials, Integer> userCredentialDAO = this.dbHelper.getUserCredentialDAO();
            GenericRawResults<String[]> rawResults = userCredentialDAO.queryRaw("select user.id, user.userId, user.email, profile.name, preference.securitylock from users user, user_profile profile, user_preferences preference where profile.userCredentials_id = user.id and preference.userCredentials_id = user.id order by user.loginTimestamp DESC");
            List<String[]> results = rawResults.getResults();
            if (results != null && results.size() != 0) {
                for (String[] obj : results) {
                    Users user = new Users();
                    user.setId(obj[0]);
                    user.setUserId(obj[1]);
                    user.setEmail(obj[2]);
                    user.setName(obj[3]);
                    // Raw results arrive as strings, so the boolean column is compared as text
                    // after trimming: " 1 " and "1" give true, while "0" or any other text gives
                    // false.
                    user.setSecurityLock((obj[4].trim().equals("1")) ? true : false);
                    usersList.add(user);
                }
            }
        } catch (SQLException sqe) {
            throw new DBOperationException(DBError.UNEXPECTED_ERROR, sqe.getMessage());
        }
        return usersList;
    }

    /**
     * get UserCredentials using email from Database.
     *
     * @param email
     * @return UserCredentials instace
     * @throws DBOperationException
     */
    public UserCredentials getUserByEmail(String email) throws DBOperationException {
        // The central lookup used by most other methods. When several rows share an email, the
        // first row returned wins. No match raises USER_DOES_NOT_EXISTS, which
        // createOrUpdateUserCredential catches to switch to create.
        try {
            List<UserCredentials> userslist = this.dbHelper.getUserCredentialDAO().queryForEq("email", email);
            if (userslist == null || userslist.size() == 0) {
                throw new DBOperationException(DBError.USER_DOES_NOT_EXISTS, "User does not exists");
            } else {
                return userslist.get(0);
            }
        } catch (SQLException sqle) {
            throw new DBOperationException(DBError.UNEXPECTED_ERROR, sqle.getMessage());
        }
    }

    /**
     * Same as getUserByEmail but matches the numeric primary key "id". No match raises
     * USER_DOES_NOT_EXISTS.
     */
    public UserCredentials getUserById(int id) throws DBOperationException {
        try {
            Dao<UserCredentials, Integer> userCredentialDAO = this.dbHelper.getUserCredentialDAO();
            List<UserCredentials> userslist = userCredentialDAO.queryForEq("id", id);
            if (userslist == null || userslist.size() == 0) {
                throw new DBOperationException(DBError.USER_DOES_NOT_EXISTS, "User does not exists");
            } else {
                return userslist.get(0);
            }
        } catch (SQLException sqle) {
            throw new DBOperationException(DBError.UNEXPECTED_ERROR, sqle.getMessage());
        }
    }

    /**
     * Matches the string userId column, which is separate from the numeric primary key. No match
     * raises USER_DOES_NOT_EXISTS.
     */
    public UserCredentials getUserByUserId(String userId) throws DBOperationException {
        try {
            List<UserCredentials> userslist = this.dbHelper.getUserCredentialDAO().queryForEq("userId", userId);
            if (userslist == null || userslist.size() == 0) {
                throw new DBOperationException(DBError.USER_DOES_NOT_EXISTS, "User does not exists");
            } else {
                return userslist.get(0);
            }
        } catch (SQLException sqle) {
            throw new DBOperationException(DBError.UNEXPECTED_ERROR, sqle.getMessage());
        }
    }

    /**
     * get UserProfile using email from Database.
     *
     * @param email
     * @return UserProfile instace
     * @throws DBOperationException
     */
    public UserProfile getUserProfileByEmail(String email) throws DBOperationException {
        // The user lookup sits outside the try, so its USER_DOES_NOT_EXISTS passes through
        // unchanged. A missing profile raises USER_PROFILE_NOT_FOUND, which
        // createOrUpdateUserProfile relies on to create the profile.
        UserCredentials user = getUserByEmail(email);
        try {
            Dao<UserProfile, Integer> userProfileDAO = this.dbHelper.getUserProfileDAO();
            List<UserProfile> userProfileList = userProfileDAO.queryForEq("userCredentials_id", user.getId());
            if (userProfileList == null || userProfileList.size() == 0) {
                throw new DBOperationException(DBError.USER_PROFILE_NOT_FOUND, "User profile not found");
            } else {
                return userProfileList.get(0);
            }
        } catch (SQLException sqle) {
            throw new DBOperationException(DBError.UNEXPECTED_ERROR, sqle.getMessage());
        }
    }

    /**
     * get UserProfile using userId from Database.
     *
     * @param userId
     * @return UserProfile instace
     * @throws DBOperationException
     */
    public UserProfile getUserProfileById(String userId) throws DBOperationException {
        // Despite the method's name, the argument is matched against the string userId column
        // through getUserByUserId, not against a profile id. The profile is then found by the
        // numeric credentials id.
        UserCredentials user = getUserByUserId(userId);
        try {
            Dao<UserProfile, Integer> userProfileDAO = this.dbHelper.getUserProfileDAO();
            List<UserProfile> userProfileList = userProfileDAO.queryForEq("userCredentials_id", user.getId());
            if (userProfileList == null || userProfileList.size() == 0) {
                throw new DBOperationException(DBError.USER_PROFILE_NOT_FOUND, "User profile not found");
            } else {
                return userProfileList.get(0);
            }
        } catch (SQLException sqle) {
            throw new DBOperationException(DBError.UNEXPECTED_ERROR, sqle.getMessage());
        }
    }

    /**
     * Returns only enabled caretakers tied to the user's preferences row; queryForFieldValues ANDs
     * both criteria. Unlike the sync list getters, an empty result throws
     * USER_CARE_TAKER_NOT_FOUND instead of returning an empty list. Errors from getUserPreference
     * inside the try pass through unchanged, because only SQLException is caught.
     */
    public List<UserCareTaker> getUserCareTaker(String email) throws DBOperationException {
        try {
            Dao<UserCareTaker, Integer> userCareTakerDAO = this.dbHelper.getUserCareTakerDAO();
            UserPreferences userPref = getUserPreference(email);
            Map<String, Object> searchCriteria = new HashMap<String, Object>();
            searchCriteria.put("userPreferences_id", userPref.getId());
            searchCriteria.put("enabled", true);
            List<UserCareTaker> userCareTakerList = userCareTakerDAO.queryForFieldValues(searchCriteria);
            if (userCareTakerList == null || userCareTakerList.size() == 0) {
                throw new DBOperationException(DBError.USER_CARE_TAKER_NOT_FOUND, "User care taker not found");
            } else {
                return userCareTakerList;
            }
        } catch (SQLException se) {
            se.printStackTrace();
            throw new DBOperationException(DBError.UNEXPECTED_ERROR, se.getMessage());
        }
    }

    /**
     * get UserPreference using email from Database.
     *
     * @param email
     * @return UserPreferences instance
     * @throws DBOperationException
     */
    public UserPreferences getUserPreference(String email) throws DBOperationException {
        // Returns the first preferences row for the user. An empty result raises
        // USER_PREFERENCE_NOT_FOUND, which createOrUpdateUserPreference catches to choose create.
        UserCredentials userCredentials = getUserByEmail(email);
        try {
            Dao<UserPreferences, Integer> userPreferenceDAO = this.dbHelper.getUserPreferencesDAO();
            List<UserPreferences> userPreferenceList = userPreferenceDAO.queryForEq("userCredentials_id", userCredentials.getId());
            if (userPreferenceList == null || userPreferenceList.size() == 0) {
                throw new DBOperationException(DBError.USER_PREFERENCE_NOT_FOUND, "User preference not found");
            } else {
                // Logging only; the returned row is the same either way.
                if (userPreferenceList.get(0).getTemperatureUnit() != null) {
                    Log.i("TEMP_UNIT", "Get Temperature Unit = " + userPreferenceList.get(0).getTemperatureUnit());
                }
                return userPreferenceList.get(0);
            }
        } catch (SQLException sqle) {
            throw new DBOperationException(DBError.UNEXPECTED_ERROR, sqle.getMessage());
        }
    }

    /**
     * This method get bpcalibration using email and isDefault from database.
     *
     * @param email
     * @param isDefault
     * @return BPCalibration instance
     * @throws DBOperationException
     */
    public BPCalibration getBPCalibration(String email, boolean isDefault) throws DBOperationException {
        // isDefault chooses between the user's default and non-default calibration sets, and only
        // the first matching row is returned. No match raises BP_CALIBRATION_NOT_FOUND.
        UserCredentials userCredentials = getUserByEmail(email);
        try {
            Dao<BPCalibration, Integer> bpCalibrationDAO = this.dbHelper.getBPCalibrationDAO();
            QueryBuilder<BPCalibration, Integer> queryBuilder = bpCalibrationDAO.queryBuilder();
            queryBuilder.where().eq("userCredentials_id", userCredentials.getId()).and().eq("isDefault", isDefault);
            PreparedQuery<BPCalibration> prepQuery = queryBuilder.prepare();
            List<BPCalibration> bpCalibrationList = bpCalibrationDAO.query(prepQuery);
            if (bpCalibrationList == null || bpCalibrationList.size() == 0) {
                throw new DBOperationException(DBError.BP_CALIBRATION_NOT_FOUND, "Blood Calibration not found");
            } else {
                return bpCalibrationList.get(0);
            }
        } catch (SQLException sqle) {
            throw new DBOperationException(DBError.UNEXPECTED_ERROR, sqle.getMessage());
        }
    }

    /**
     * This method gets bpcalibration using email and id from database.
     *
     * @param email
     * @param id
     * @return BPCalibration instance
     * @throws DBOperationException
     */
    public BPCalibration getBPCalibrationById(String email, int id) throws DBOperationException {
        // The id is matched together with the user's credentials id, so an id that belongs to
        // another user's calibration also yields BP_CALIBRATION_NOT_FOUND.
        // createOrUpdateUserBloodPressure uses that error to choose create.
        UserCredentials userCredentials = getUserByEmail(email);
        try {
            Dao<BPCalibration, Integer> bpCalibrationDAO = this.dbHelper.getBPCalibrationDAO();
            QueryBuilder<BPCalibration, Integer> queryBuilder = bpCalibrationDAO.queryBuilder();
            queryBuilder.where().eq("userCredentials_id", userCredentials.getId()).and().eq("id", id);
            PreparedQuery<BPCalibration> prepQuery = queryBuilder.prepare();
            List<BPCalibration> bpCalibrationList = bpCalibrationDAO.query(prepQuery);
            if (bpCalibrationList == null || bpCalibrationList.size() == 0) {
                throw new DBOperationException(DBError.BP_CALIBRATION_NOT_FOUND, "Blood Calibration not found");
            } else {
                return bpCalibrationList.get(0);
            }
        } catch (SQLException sqle) {
            throw new DBOperationException(DBError.UNEXPECTED_ERROR, sqle.getMessage());
        }
    }

    // Methods to insert data/update data within transactions
    /**
     * This method create or update list of user care of user email
     *
     * @param email
     * @param userCareTakerList
     * @param deleteOld
     * @throws DBOperationException
     */
    public void createOrUpdateUserCareTaker(final String email, final List<UserCareTaker> userCareTakerList, final boolean deleteOld) throws DBOperationException {
        // Checked before the transaction opens. An empty list is allowed; with deleteOld set, it
        // simply clears the user's caretakers.
        if (userCareTakerList == null) {
            throw new DBOperationException(DBError.INVALID_SYNTAX, "usercaretaker list cant be null");
        }
        try {
            // The preference lookup, the optional delete and every createOrUpdate share one
            // transaction. If a later write throws, the deletion of the old caretakers is rolled
            // back as well.
            TransactionManager.callInTransaction(dbHelper.getConnectionSource(), new Callable<Void>() {
                public Void call() throws Exception {
                    Dao<UserCareTaker, Integer> userCareTakerDAO = dbHelper.getUserCareTakerDAO();
                    UserPreferences userPref = getUserPreference(email);
                    // Old rows are removed before the new ones are written, so a replacement list
                    // never leaves earlier caretakers behind.
                    if (deleteOld) {
                        deleteAllCareTaker(userPref);
                    }
                    for (UserCareTaker userCareTaker : userCareTakerList) {
                        // Each caretaker is linked to the user's preferences row before saving;
                        // createOrUpdate then decides between insert and update from the
                        // caretaker's own id.
                        userCareTaker.setUserPreference(userPref);
                        userCareTakerDAO.createOrUpdate(userCareTaker);
                    }
                    return null;
                }
            });
        } catch (SQLException e) {
            throw new DBOperationException(DBError.UNEXPECTED_ERROR, e.getMessage());
        }
    }

    /**
     * create or update UserPreferences using email. If UserPreferences with email not found
     * then UserPreferences will be created else it will be updated.
     *
     * @param email
     * @param userPreferences
     * @throws DBOperationException
     */
    public void createOrUpdateUserPreference(String email, UserPreferences userPreferences) throws DBOperationException {
        // Resolves the user, attaches the credentials and validates. It then updates the existing
        // preferences row, or creates one when none exists, and finally reschedules reminders from
        // the saved object.
        try {
            UserCredentials uCredential = getUserByEmail(email);
            userPreferences.setUserCredential(uCredential);
            // Validation runs only after the credentials are attached, so validate sees the owning
            // user.
            if (!userPreferences.validate()) {
                Log.e(TAG_NAME, "UserPreferences instance is invalid (reminder is set to on, but no reminderTime set)");
                throw new DBOperationException(DBError.INVALID_SYNTAX, "UserPreferences instance is invalid (reminder is set to on, but no reminderTime set)");
            }

            Dao<UserPreferences, Integer> userPreferenceDAO = this.dbHelper.getUserPreferencesDAO();
            // An inner try isolates the lookup: USER_PREFERENCE_NOT_FOUND means "create", while
            // any other DBOperationException is rethrown to the outer handler.
            try {
                UserPreferences uPreference = getUserPreference(email);
                // The stored row's credentials and id are copied onto the incoming object, so
                // update overwrites that existing row with all of the incoming object's column
                // values.
                userPreferences.setUserCredential(uPreference.getUserCredential());
                userPreferences.setId(uPreference.getId());
                if (userPreferences.getTemperatureUnit() != null) {
                    userPreferences.setTemperatureUnit(userPreferences.getTemperatureUnit());
                    Log.i("TEMP_UNIT", "temperature unit saved - " + userPreferences.getTemperatureUnit());
                }
                Log.i(TAG_NAME, "userPreferences found.. updating userPreferences");
                userPreferenceDAO.update(userPreferences);
            } catch (DBOperationException dbe) {

                // Only the not-found code switches to create; a missing user, for example, is
                // rethrown rather than producing an orphan preferences row.
                if (dbe.getDbError() == DBError.USER_PREFERENCE_NOT_FOUND) {
                    Log.i(TAG_NAME, "userPreferences not found.. create userPreferences");
                    userPreferenceDAO.create(userPreferences);
                } else {
                    throw dbe;
                }
            }
            // Reached only after a successful update or create, so reminders are rescheduled from
            // the values actually written.
            AlarmManagerBroadcastReceiver.updateReminders(email, userPreferences);
        } catch (DBOperationException dbe) {
            // DBOperationException is rethrown as is so that callers keep its specific code. Every
            // other exception, SQLException included, becomes UNEXPECTED_ERROR in the next
            // handler.
            throw dbe;
        } catch (Exception e) {
            throw new DBOperationException(DBError.UNEXPECTED_ERROR, e.getMessage());
        }
    }

    /**
     * Returns true after the update call; false is never returned, and failure is reported only by
     * an exception. A lookup failure, including an unknown current email, is rewrapped as
     * UNEXPECTED_ERROR, so the USER_DOES_NOT_EXISTS code is lost.
     */
    public boolean updateUserEmail(String currentEmail, String newEmail) throws DBOperationException {
        try {
            Dao<UserCredentials, Integer> userCredentialDAO = this.dbHelper.getUserCredentialDAO();
            try {
                UserCredentials user = getUserByEmail(currentEmail);
                user.setEmail(newEmail);
                userCredentialDAO.update(user);
                return true;
            } catch (DBOperationException dbe) {
                dbe.printStackTrace();
                throw new DBOperationException(DBError.UNEXPECTED_ERROR, dbe.getMessage());
            }
        } catch (SQLException sqle) {
            sqle.printStackTrace();
            throw new DBOperationException(DBError.UNEXPECTED_ERROR, sqle.getMessage());
        }
    }

    /**
     * create or update UserCredentials. If UserCredentials with the same email
     * not found then  it will be created else it will be updated
     *
     * @param userCredentials
     * @throws DBOperationException
     */
    public void createOrUpdateUserCredential(UserCredentials userCredentials) throws DBOperationException {
        // Keyed by email: an existing row keeps its primary key, and the incoming object replaces
        // its other columns. When no row has that email, the object is inserted instead.
        try {
            if (!userCredentials.validate()) {
                Log.e(TAG_NAME, "UserCredentials instance is invalid (email/password required)");
                throw new DBOperationException(DBError.INVALID_SYNTAX, "UserCredentials instance is invalid (email/password required)");
            }
            Dao<UserCredentials, Integer> userCredentialDAO = this.dbHelper.getUserCredentialDAO();
            try {
                UserCredentials user = getUserByEmail(userCredentials.getEmail());
                userCredentials.setId(user.getId());
                // A caller that omits userId keeps the stored one. For example, an update carrying
                // only email and password still keeps the user's existing userId.
                if (userCredentials.getUserId() == null) {
                    userCredentials.setUserId(user.getUserId());
                }
                Log.i(TAG_NAME, "User found.. updating user credentials = " + userCredentials.toString());
                userCredentialDAO.update(userCredentials);

            } catch (DBOperationException dbe) {
                // USER_DOES_NOT_EXISTS from the email lookup is the signal to insert; any other
                // lookup error is rethrown unchanged.
                if (dbe.getDbError() == DBError.USER_DOES_NOT_EXISTS) {
                    Log.i(TAG_NAME, "User not found.. creating user credentials");
                    userCredentialDAO.create(userCredentials);
                } else {
                    throw dbe;
                }
            }
        } catch (DBOperationException dbe) {
            throw dbe;
        } catch (Exception e) {
            e.printStackTrace();
            throw new DBOperationException(DBError.UNEXPECTED_ERROR, e.getMessage());
        }
    }

    /**
     * create or update DeviceInfo's record in Database
     *
     * @param firmwareVersion
     * @param serialNumber
     * @param deviceAddress
     * @param isServiceMode
     * @throws DBOperationException
     */
    public void createOrUpdateDeviceInfo(String firmwareVersion, String serialNumber, String deviceAddress, boolean isServiceMode) throws DBOperationException {
        // Maintains the single device row: it updates the row when getDeviceInfo finds one and
        // creates it on DEVICE_INFO_NOT_FOUND. In both cases it then refreshes the DBObjectHolder
        // copy and the WelloRequestManager identification header.
        Dao<DeviceInfo, Integer> deviceInfoDAO = null;
        try {
            deviceInfoDAO = this.dbHelper.getDeviceInfoDAO();
            try {
                DeviceInfo deviceInfo = getDeviceInfo();

                // The null check comes after the lookup, so a missing row still reaches the create
                // branch, which repeats the check. If any of the three values is null, the method
                // logs the problem and returns without writing or throwing.
                if (serialNumber == null || firmwareVersion == null || deviceAddress == null) {
                    Log.e("AZYNC_DAO", "update deviceInfo: serialNumber, firmwareVersion, deviceAddress should not be null");
                    return;
                }
                deviceInfo.setServiceMode(isServiceMode);
                deviceInfo.setDeviceSerial(serialNumber);
                deviceInfo.setFirmwareVersion(firmwareVersion);
                deviceInfo.setDeviceAddress(deviceAddress);
                deviceInfoDAO.update(deviceInfo);
                // The in-memory copy and the request header are changed only after the database
                // write succeeds. The header is serial and firmware joined by "/", for example
                // "SN100/2.1".
                DBObjectHolder.getInstance().setDeviceInfo(deviceInfo);
                WelloRequestManager.setDeviceIdentificationHeader(deviceInfo.getDeviceSerial() + "/" +
                        deviceInfo.getFirmwareVersion());

            } catch (DBOperationException dbe) {

                // Only a missing row leads to creation; any other lookup error is rethrown.
                // SQLException from the DAO is wrapped as UNEXPECTED_ERROR by the outer handler.
                if (dbe.getDbError() == DBError.DEVICE_INFO_NOT_FOUND) {
                    DeviceInfo deviceInfo = new DeviceInfo();
                    if (serialNumber == null || firmwareVersion == null || deviceAddress == null) {
                        Log.e("AZYNC_DAO", "create deviceInfo: serialNumber, firmwareVersion, deviceAddress should not be null");
                        return;
                    }
                    deviceInfo.setServiceMode(isServiceMode);
                    deviceInfo.setDeviceSerial(serialNumber);
                    deviceInfo.setFirmwareVersion(firmwareVersion);
                    deviceInfo.setDeviceAddress(deviceAddress);
                    deviceInfoDAO.create(deviceInfo);
                    DBObjectHolder.getInstance().setDeviceInfo(deviceInfo);
                    WelloRequestManager.setDeviceIdentificationHeader(deviceInfo.getDeviceSerial() + "/" +
                            deviceInfo.getFirmwareVersion());
                } else {
                    throw dbe;
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
            throw new DBOperationException(DBError.UNEXPECTED_ERROR, e.getMessage());
        }

    }

    /**
     * Returns 1 when exactly one row was updated and -1 otherwise. A wrong old password throws
     * INVALID_CREDENTIALS before any write. An unknown email throws USER_DOES_NOT_EXISTS from the
     * lookup, which sits outside the try.
     */
    public int changePassword(String email, String oldPassword, String newPassword) throws DBOperationException {
        int updated = -1;
        UserCredentials userCredentials = this.getUserByEmail(email);
        // The old password is compared with String.equals against the stored value, so the check
        // is exact and case-sensitive.
        if (!userCredentials.getPassword().equals(oldPassword)) {
            throw new DBOperationException(DBError.INVALID_CREDENTIALS);
        } else {
            try {
                Dao<UserCredentials, Integer> userCredentialDAO = this.dbHelper.getUserCredentialDAO();
                userCredentials.setPassword(newPassword);

                Log.i(TAG_NAME, "Changing the password in the database");
                updated = userCredentialDAO.update(userCredentials);
                // update returns the number of affected rows. Any count other than 1, such as 0
                // when the row vanished, is reported as -1.
                if (updated == 1) {
                    Log.i(TAG_NAME, "Password Changed");
                } else {
                    updated = -1;
                }
            } catch (SQLException sqle) {
                throw new DBOperationException(DBError.UNEXPECTED_ERROR, sqle.getMessage());
            }

        }
        return updated;
    }

    /**
     * create or update BPCalibration using email. If BPCalibration with email and
     * id not found then it will  be created else it will be updated.
     *
     * @param email
     * @param bpCalibration
     * @throws DBOperationException
     */
    public void createOrUpdateUserBloodPressure(String email, BPCalibration bpCalibration) throws DBOperationException {
        // Attaches the user, validates the calibration and each of its calibration models, then
        // updates or creates the calibration. It finally stores the result in DBObjectHolder as
        // the default or non-default calibration, according to the object's own isDefault flag.
        try {
            UserCredentials uCredential = getUserByEmail(email);
            bpCalibration.setUserCredential(uCredential);
            // Validation runs after setUserCredential, so the required-user check sees the
            // attached credentials.
            if (!bpCalibration.validate()) {
                Log.e(TAG_NAME, "BPCalibration instance is invalid. (user email/bpcalibration is required, or bpcalibrationmodel size is more than 4)");
                throw new DBOperationException(DBError.INVALID_SYNTAX, "BPCalibration instance is invalid. (user email/bpcalibration is required, or bpcalibrationmodel size is more than 4)");
            }

            BloodPressureCalibrationConstant bloodPressureCalibrationConstant = bpCalibration.getBloodPressureCalibrationConstant();
            // A constant without a calibration list skips the per-model check. Otherwise a single
            // failing model rejects the whole save with DB_SYNC_NOT_FOUND_FOR_BP_CALIBRATION
            // before anything is written.
            if (bloodPressureCalibrationConstant != null && bloodPressureCalibrationConstant.getCalibrationList() != null) {
                // check for sync Id for each bpcalibration model
                for (BloodPressureCalibrationModel bpcModel : bloodPressureCalibrationConstant.getCalibrationList()) {
                    if (!bpcModel.validate()) {
                        throw new DBOperationException(DBError.DB_SYNC_NOT_FOUND_FOR_BP_CALIBRATION, "Sync not found for this bpcalibration " + bpcModel.toString());
                    }
                }
            }

            Dao<BPCalibration, Integer> bpCalibrationDAO = this.dbHelper.getBPCalibrationDAO();

            try {
                // The lookup is scoped to this user and the incoming id; it only chooses the
                // branch. The row that is written is the incoming bpCalibration itself, and its id
                // selects which row gets updated.
                BPCalibration existingBpCalibration = getBPCalibrationById(email, bpCalibration.getId());
                existingBpCalibration.setBloodPressureCalibrationConstant(bloodPressureCalibrationConstant);

                // After the update, DBObjectHolder is refreshed with the same object that was
                // written, so the cached calibration matches the database.
                Log.i(TAG_NAME, "bpCalibration found.. updating bpCalibration");

                // Update Database.
                bpCalibrationDAO.update(bpCalibration);

                // Set calibration update in DBObjectHolder.
                if (bpCalibration.isDefault())
                    DBObjectHolder.getInstance().setBpCalibrationDefaultTrue(bpCalibration);
                else
                    DBObjectHolder.getInstance().setBPCalibrationDefaultFalse(bpCalibration);

            } catch (DBOperationException dbe) {
                // BP_CALIBRATION_NOT_FOUND leads to an insert followed by the same DBObjectHolder
                // refresh; other codes are rethrown. The outer handler catches only SQLException,
                // so validation errors and rethrown codes reach the caller unchanged.
                if (dbe.getDbError() == DBError.BP_CALIBRATION_NOT_FOUND) {
                    Log.i(TAG_NAME, "bpCalibration not found.. creating bpCalibration");
                    // Update Database.
                    bpCalibrationDAO.create(bpCalibration);

                    // Set calibration update in DBObjectHolder.
                    if (bpCalibration.isDefault())
                        DBObjectHolder.getInstance().setBpCalibrationDefaultTrue(bpCalibration);
                    else
                        DBObjectHolder.getInstance().setBPCalibrationDefaultFalse(bpCalibration);

                } else {
                    throw dbe;
                }
            }
        } catch (SQLException sqle) {
            throw new DBOperationException(DBError.UNEXPECTED_ERROR, sqle.getMessage());
        }
    }

    /**
     * create or update UserProfile using email. If UserProfile with email not found
     * then it will be created else it will be updated.
     *
     * @param email
     * @param userProfile
     * @throws DBOperationException
     */
    public void createOrUpdateUserProfile(String email, UserProfile userProfile) throws DBOperationException {
        // On update, only birthday, gender, weight, height, name and the two display units are
        // copied onto the stored profile, so its other columns keep their stored values. On
        // create, the incoming profile is inserted whole.
        try {
            UserCredentials uCredential = getUserByEmail(email);

            userProfile.setUserCredential(uCredential);
            // Validation runs after the credentials are attached, matching the rule stated in the
            // error message that user email and name are required.
            if (!userProfile.validate()) {
                Log.e(TAG_NAME, "UserProfile instance is invalid. (user email/name is required)");
                throw new DBOperationException(DBError.INVALID_SYNTAX, "UserProfile instance is invalid. (user email/name is required)");
            }
            Dao<UserProfile, Integer> userProfileDAO = this.dbHelper.getUserProfileDAO();
            try {
                // USER_PROFILE_NOT_FOUND from this lookup sends control to the create branch
                // below; any other code is rethrown.
                UserProfile currUserProfile = getUserProfileByEmail(email);
                // The date of birth is passed through AzTimestampUtils.getStartDate before it is
                // stored as the birthday. The create branch applies the same step, so both paths
                // store the value the same way.
                currUserProfile.setBirthday(AzTimestampUtils.getStartDate(userProfile.getDateOfBirth()));
                currUserProfile.setGender(userProfile.getGender());
                currUserProfile.setWeight(userProfile.getWeight());
                currUserProfile.setHeight(userProfile.getHeight());
                currUserProfile.setName(userProfile.getName());
                currUserProfile.setDisplayHeightUnit(userProfile.getDisplayHeightUnit());
                currUserProfile.setDisplayWeightUnit(userProfile.getDisplayWeightUnit());
                currUserProfile.setId(currUserProfile.getId());

                Log.i(TAG_NAME, "User Profile found.. updating user profile");
                userProfileDAO.update(currUserProfile);

            } catch (DBOperationException dbe) {
                if (dbe.getDbError() == DBError.USER_PROFILE_NOT_FOUND) {
                    Log.i(TAG_NAME, "User Profile not found.. creating user profile");
                    userProfile.setBirthday(AzTimestampUtils.getStartDate(userProfile.getDateOfBirth()));
                    userProfileDAO.create(userProfile);

                } else {
                    throw dbe;
                }
            }
        } catch (SQLException sqle) {
            throw new DBOperationException(DBError.UNEXPECTED_ERROR, sqle.getMessage());
        }
    }

    /**
     * update syncModel's syncID. using Id.
     *
     * @param id
     * @param azyncSyncId
     * @return
     * @throws DBOperationException
     */
    public int updateSyncWithAzyncSyncID(int id, String azyncSyncId) throws DBOperationException {
        // Marks a sync row as confirmed: it clears the offline and failSync flags, stores the
        // given syncID and drops the raw and session payloads. It returns the number of updated
        // rows. After this call the row no longer counts as pending for getOfflineSyncForUser or
        // isOfflineSyncForUser.
        try {
            // A null id is rejected because a null syncID is exactly what marks a row as still
            // pending.
            if (azyncSyncId == null) {
                throw new DBOperationException(DBError.INVALID_SYNTAX, "azyncSyncId cant be null");
            }
            Dao<SyncModel, Integer> syncDAO = this.dbHelper.getSyncDAO();
            SyncModel syncModel = syncDAO.queryForId(id);
            syncModel.setOffline(false);
            syncModel.setSyncID(azyncSyncId);
            syncModel.setFailSync(false);
            syncModel.setRawData(null);
            syncModel.setSessionData(null);
            return syncDAO.update(syncModel);
        } catch (SQLException e) {
            throw new DBOperationException(DBError.UNEXPECTED_ERROR, e.getMessage());
        }
    }

    /**
     * Return  SyncModel with azyncSyncID. fetching record with azyncSyncID.
     *
     * @param azyncSyncID
     * @return SyncModel instance
     * @throws DBOperationException
     */
    public SyncModel ifSyncRecordExistsByAzyncId(String azyncSyncID) throws DBOperationException {
        // Returns null when no row has that syncID and the first row when several do. A null
        // argument throws INVALID_SYNTAX before any query runs.
        SyncModel syncModel = null;
        if (azyncSyncID == null) {
            throw new DBOperationException(DBError.INVALID_SYNTAX, "Azync Sync ID cant be null");
        }
        try {
            Dao<SyncModel, Integer> syncDAO = this.dbHelper.getSyncDAO();
            QueryBuilder<SyncModel, Integer> queryBuilder = syncDAO.queryBuilder();
            queryBuilder.where().eq("syncID", azyncSyncID);
            PreparedQuery<SyncModel> prepQuery = queryBuilder.prepare();
            List<SyncModel> syncList = syncDAO.query(prepQuery);
            if (syncList == null) {
                syncModel = null;
            } else if (syncList.size() > 0) {
                syncModel = syncList.get(0);
            }
        } catch (SQLException e) {
            throw new DBOperationException(DBError.UNEXPECTED_ERROR, e.getMessage());
        }
        return syncModel;
    }

    /**
     * fetching SyncModel with given Id
     *
     * @param Id
     * @return SyncModel instance
     * @throws DBOperationException
     */
    public SyncModel ifSyncRecordExistsById(int Id) throws DBOperationException {
        // ORMLite's queryForId returns null when no row has that id, so callers must handle a null
        // result rather than an exception.
        try {
            Dao<SyncModel, Integer> syncDAO = this.dbHelper.getSyncDAO();
            SyncModel syncModel = syncDAO.queryForId(Id);
            return syncModel;
        } catch (SQLException e) {
            throw new DBOperationException(DBError.UNEXPECTED_ERROR, e.getMessage());
        }

    }

    /**
     * @param syncModel
     * @return true if updated successfully
     * @throws DBOperationException
     */
    public boolean updateSync(SyncModel syncModel)
            throws DBOperationException {
        // Returns true only when exactly one row was updated, so 0 rows (the id is not in the
        // table) gives false. A model that fails validation throws INVALID_SYNTAX instead.
        boolean updated = true;
        try {
            if (!syncModel.validate()) {
                Log.e(TAG_NAME, "SyncModel is invalid (dateTime/userCredentials is required)");
                throw new DBOperationException(DBError.INVALID_SYNTAX, "SyncModel is invalid (dateTime/userCredentials is required)");
            }

            Dao<SyncModel, Integer> syncDAO = this.dbHelper.getSyncDAO();
            int count = syncDAO.update(syncModel);
            if (count != 1) {
                updated = false;
            }
        } catch (SQLException e) {
            e.printStackTrace();
            throw new DBOperationException(DBError.UNEXPECTED_ERROR, e.getMessage());
        }
        return updated;
    }

    /**
     * create a Sync  and if record(s) created, the return the id of the created record.
     * If not, returns -1.
     *
     * @param email
     * @param syncModel
     * @return integer, -1 if no records created else Id of newly created SyncModel
     * @throws DBOperationException
     */
    public int createSync(String email, SyncModel syncModel)
            throws DBOperationException {
        // Attaches the user before validating, because validation requires the credentials. On
        // success, ORMLite fills the generated id into syncModel during create, so that id is
        // returned; a zero insert count yields -1.
        try {
            UserCredentials user = this.getUserByEmail(email);
            syncModel.setUserCredentials(user);
            if (!syncModel.validate()) {
                Log.e(TAG_NAME, "SyncModel is invalid (dateTime/userCredentials is required)");
                throw new DBOperationException(DBError.INVALID_SYNTAX, "SyncModel is invalid (dateTime/userCredentials is required)");
            }

            Dao<SyncModel, Integer> syncDAO = this.dbHelper.getSyncDAO();
            int affected = syncDAO.create(syncModel);
            Log.i(TAG_NAME, "SYNC: number of records affected=" + affected);

            return (affected > 0 ? syncModel.getId() : -1);
        } catch (SQLException e) {
            throw new DBOperationException(DBError.UNEXPECTED_ERROR, e.getMessage());
        }
    }

    /**
     * @param fitbitDAO
     * @param fitbit
     * @return Fitbit's Id else -1
     * @throws DBOperationException
     */
    private int createFitbit(Dao<Fitbit, Integer> fitbitDAO,
                             Fitbit fitbit) throws DBOperationException {
        // Shared insert step for createOrUpdateFitbit. It returns the id that create assigned, or
        // -1 when no row was inserted.
        try {
            int affected = fitbitDAO.create(fitbit);
            Log.i(TAG_NAME, "Fitbit: number of records affected=" + affected);

            return (affected > 0 ? fitbit.getId() : -1);
        } catch (SQLException e) {
            throw new DBOperationException(DBError.UNEXPECTED_ERROR, e.getMessage());
        }
    }

    /**
     * création ou maj record d'une Fitbit pour un user et un temps donné..
     *
     * @param email
     * @param fitbit
     * @return -1 si aucun record n'a été créé / modifié.
     * @throws DBOperationException
     */
    public int createOrUpdateFitbit(String email, Fitbit fitbit)
            throws DBOperationException {
        // Keyed by the user plus the exact dateTime. No match inserts a row, one match updates
        // only goal and steps, and two or more matches log a warning and return -1 without
        // writing. The return value is the new id on insert, or the updated row count on update.
        try {
            UserCredentials user = this.getUserByEmail(email);
            fitbit.setUserCredentials(user);
            if (!fitbit.validate()) {
                Log.e(TAG_NAME, "Fitbit is invalid (dateTime/userCredentials is required)");
                throw new DBOperationException(DBError.INVALID_SYNTAX, "Fitbit is invalid (dateTime/userCredentials is required)");
            }

            Dao<Fitbit, Integer> fitbitDAO = this.dbHelper.getFitbitDAO();
            Map<String, Object> searchCriteria = new HashMap<String, Object>();
            searchCriteria.put("userCredentials_id", user.getId());
            searchCriteria.put("dateTime", fitbit.getDateTime());
            List<Fitbit> fitbitList = fitbitDAO.queryForFieldValues(searchCriteria);
            int result = -1;
            // A null list and an empty list are both treated as "no record for this time" and take
            // the insert path.
            if (fitbitList == null) {// créer le record
                result = createFitbit(fitbitDAO, fitbit);
            } else if (fitbitList.size() <= 0) {// créer le record
                result = createFitbit(fitbitDAO, fitbit);
            } else if (fitbitList.size() == 1) {// modifier le record trouvé
                // Only goal and steps are copied. The stored row keeps its own id, dateTime and
                // user link, so two saves for the same time update a single row.
                Fitbit fitbitFromDb = fitbitList.get(0);
                fitbitFromDb.setGoal(fitbit.getGoal());
                fitbitFromDb.setSteps(fitbit.getSteps());
                // On ne doit pas modifier le userCredentials même s'il peut être différent
                // que l'user associé via l'id du record du fitbit
                result = fitbitDAO.update(fitbitFromDb);
            } else {
                // An ambiguous match is left untouched, and result keeps its initial -1.
                Log.w(TAG_NAME, "Multiple entries found for fitbit for a particular time: " + fitbit.getDateTime());
            }
            return result;
        } catch (SQLException e) {
            throw new DBOperationException(DBError.UNEXPECTED_ERROR, e.getMessage());
        }
    }

    /**
     * retourner les records de Fitbit pour une période donnée.
     *
     * @param email
     * @param start
     * @param end
     * @return
     * @throws DBOperationException
     */
    public List<Fitbit> getFitBit(String email, Date start, Date end) throws DBOperationException {
        // Returns this user's Fitbit rows with dateTime in the SQL BETWEEN range, newest first.
        // BETWEEN includes both bounds, so a record stamped exactly at end is included.
        List<Fitbit> fibitList = new ArrayList<>();
        try {

            UserCredentials userCredentials = this.getUserByEmail(email);
            if (userCredentials == null) {
                throw new DBOperationException(DBError.USER_DOES_NOT_EXISTS);
            } else {
                Log.i(TAG_NAME, "getting fitbit records");
                Dao<Fitbit, Integer> fitbitDAO = this.dbHelper.getFitbitDAO();
                QueryBuilder<Fitbit, Integer> query = fitbitDAO.queryBuilder();
                // The user filter and the date range are ANDed, so records of other users in the
                // same period are excluded.
                query.where().eq("userCredentials_id", userCredentials.getId()).and().between("dateTime", start, end);
                query.orderBy("dateTime", false);
                PreparedQuery<Fitbit> smartQuery = query.prepare();
                return fitbitDAO.query(smartQuery);
            }
        } catch (SQLException e) {
            throw new DBOperationException(DBError.UNEXPECTED_ERROR, e.getMessage());
        }

    }

    /**
     * get all sync records of a user, newest first.
     *
     * @param email
     * @return
     */
    public List<SyncModel> getSync(String email) throws DBOperationException {
        // Returns every sync row of the user, ordered by dateTime descending. An unknown email
        // throws USER_DOES_NOT_EXISTS from getUserByEmail.
        List<SyncModel> syncModelList = new ArrayList<>();
        try {
            UserCredentials userCredentials = this.getUserByEmail(email);
            if (userCredentials == null) {
                throw new DBOperationException(DBError.USER_DOES_NOT_EXISTS);
            }
            Log.i(TAG_NAME, "getting sync records");
            Dao<SyncModel, Integer> syncDAO = this.dbHelper.getSyncDAO();
            QueryBuilder<SyncModel, Integer> query = syncDAO.queryBuilder();
            query.where().eq("userCredentials_id", userCredentials.getId());
            query.orderBy("dateTime", false);
            // Logs the generated SQL text before the query runs.
            Log.i(TAG_NAME, query.prepareStatementString());
            PreparedQuery<SyncModel> smartQuery = query.prepare();

            return syncDAO.query(smartQuery);

        } catch (SQLException e) {
            throw new DBOperationException(DBError.UNEXPECTED_ERROR, e.getMessage());
        }
    }

    /**
     * get only the given columns of a user's sync records within a period, newest first.
     *
     * @param email
     * @param start
     * @param end
     * @param columns
     * @return
     */
    public List<SyncModel> getSync(String email, Date start, Date end, String... columns)
            throws DBOperationException {
        // Same inclusive range and newest-first order as getFitBit, but selectColumns limits which
        // fields ORMLite loads. Fields outside the given columns are left unpopulated in the
        // returned objects, so callers must request every column they intend to read.
        List<SyncModel> syncModelList = new ArrayList<>();
        try {
            UserCredentials userCredentials = this.getUserByEmail(email);
            if (userCredentials == null) {
                throw new DBOperationException(DBError.USER_DOES_NOT_EXISTS);
            }
            Log.i(TAG_NAME, "getting sync records");
            Dao<SyncModel, Integer> syncDAO = this.dbHelper.getSyncDAO();
            QueryBuilder<SyncModel, Integer> query = syncDAO.queryBuilder();
            query.where().eq("userCredentials_id", userCredentials.getId()).and().between("dateTime", start, end);
            query.selectColumns(columns);
            query.orderBy("dateTime", false);
            Log.i(TAG_NAME, query.prepareStatementString());
            PreparedQuery<SyncModel> smartQuery = query.prepare();

            return syncDAO.query(smartQuery);
        } catch (SQLException e) {
            throw new DBOperationException(DBError.UNEXPECTED_ERROR, e.getMessage());
        }
    }

    //
    // Delete Functions
    //
    public boolean deleteAllCareTaker(UserPreferences userPreference) throws DBOperationException {
        // Loads the caretakers linked to the preferences id and deletes them as one batch. Both
        // createOrUpdateUserCareTaker and deactivateUser call it inside their transactions. It
        // returns true on success, and an SQL failure throws UNEXPECTED_ERROR.
        try {

            Dao<UserCareTaker, Integer> userCareTakerDao = this.dbHelper.getUserCareTakerDAO();
            //Delete all usercaretaker object with id userPreference id
            List<UserCareTaker> careTakerList = userCareTakerDao.queryForEq("userPreferences_id", userPreference.getId());
            userCareTakerDao.delete(careTakerList);
            Log.i(TAG_NAME, "Deleted User care taker");
            return true;
        } catch (SQLException sqlException) {
            throw new DBOperationException(DBError.UNEXPECTED_ERROR, sqlException.getMessage());
        }

    }


    /**
     * Delete Blood calibration records of a user using isdefault field.
     *
     * @param email
     * @param isDefault
     * @return boolean if records deleted or not
     * @throws DBOperationException
     */
    public boolean deleteBloodCalibrationRecords(String email, boolean isDefault) throws DBOperationException {
        // Unlike the other delete methods, an SQL failure here is logged and reported as false
        // instead of being thrown. The user lookup is outside the try, so an unknown email still
        // throws.
        boolean deleted = true;
        UserCredentials userCredential = getUserByEmail(email);
        try {
            Dao<BPCalibration, Integer> bpCalibrationDAO = this.dbHelper.getBPCalibrationDAO();
            QueryBuilder<BPCalibration, Integer> queryBuilder = bpCalibrationDAO.queryBuilder();
            queryBuilder.where().eq("userCredentials_id", userCredential.getId()).and().eq("isDefault", isDefault);
            PreparedQuery<BPCalibration> prepQuery = queryBuilder.prepare();
            List<BPCalibration> bpCalibrationList = bpCalibrationDAO.query(prepQuery);
            // Only the rows for the chosen isDefault value are deleted; clearing both sets takes
            // two calls, as deactivateUser does.
            bpCalibrationDAO.delete(bpCalibrationList);
            Log.i(TAG_NAME, "Deleted bpCalibration records");
        } catch (SQLException e) {
            deleted = false;
            e.printStackTrace();
        }
        return deleted;
    }

    /**
     * Delete the complete device record
     *
     * @return
     * @throws DBOperationException
     */
    public int deleteDeviceInfo() throws DBOperationException {
        // A DeleteBuilder without a where clause deletes every row in the device-info table; the
        // return value is the number of rows removed.
        try {
            Dao<DeviceInfo, Integer> deviceInfoDAO = this.dbHelper.getDeviceInfoDAO();
            DeleteBuilder<DeviceInfo, Integer> deleteBuilder = deviceInfoDAO.deleteBuilder();
            return deleteBuilder.delete();
        } catch (SQLException sqlException) {
            throw new DBOperationException(DBError.UNEXPECTED_ERROR, sqlException.getMessage());
        }
    }

    /**
     * Keeps one cache row per user. With no row yet, the incoming object is linked to the user and
     * inserted. Otherwise only the dateTime moves forward: a stored time of 1000 ms with an
     * incoming 2000 ms updates the row, while an incoming 500 ms leaves it unchanged.
     */
    public void createOrUpdateWebSearchCache(String email, UserSyncWebSearchCache syncWebSearchCache) throws DBOperationException {
        try {
            Dao<UserSyncWebSearchCache, Integer> userSyncWebSearchCacheDao = dbHelper.getUserWebSearchCacheDao();
            UserSyncWebSearchCache userSyncWebSearchCache = getUserSyncWebSearchCache(email);
            if (userSyncWebSearchCache == null) {
                UserCredentials userCredentials = getUserByEmail(email);
                syncWebSearchCache.setUserCredentials(userCredentials);
                userSyncWebSearchCacheDao.create(syncWebSearchCache);
            } else {
                // Only dateTime is copied onto the stored row; the incoming object's other fields
                // are not saved on this path.
                if (userSyncWebSearchCache.getDateTime().getTime() < syncWebSearchCache.getDateTime().getTime()) {
                    userSyncWebSearchCache.setDateTime(syncWebSearchCache.getDateTime());
                    userSyncWebSearchCacheDao.update(userSyncWebSearchCache);
                }
            }
        } catch (SQLException e) {
            throw new DBOperationException(DBError.UNEXPECTED_ERROR, e.getMessage());
        }
    }

    /**
     * Returns null instead of throwing when the user has no cache row, but an unknown email still
     * throws USER_DOES_NOT_EXISTS from getUserByEmail.
     */
    public UserSyncWebSearchCache getUserSyncWebSearchCache(String email) throws DBOperationException {
        try {
            Dao<UserSyncWebSearchCache, Integer> userSyncWebSearchCacheDao = dbHelper.getUserWebSearchCacheDao();
            List<UserSyncWebSearchCache> userSyncWebSearchCache = userSyncWebSearchCacheDao.queryForEq("userCredentials_id", getUserByEmail(email).getId());
            return ((userSyncWebSearchCache == null || userSyncWebSearchCache.size() == 0) ? null : userSyncWebSearchCache.get(0));
        } catch (SQLException e) {
            throw new DBOperationException(DBError.UNEXPECTED_ERROR, e.getMessage());
        }
    }

    /**
     * Removes a user and all of their dependent rows in a single transaction, so a failure at any
     * step rolls back the earlier deletions.
     */
    public void deactivateUser(final String email) throws DBOperationException {
        try {
            TransactionManager.callInTransaction(dbHelper.getConnectionSource(),
                    new Callable<Void>() {
                        public Void call() throws Exception {
                            // Delete User Credentials, Care Taker, Profile, Preferences and Sync (for this user) from the database

                            //Delete Care Taker
                            UserCredentials userCredential = getUserByEmail(email);
                            // If the user has no preferences row, this lookup throws and the whole
                            // deactivation is aborted and rolled back.
                            UserPreferences userPreference = getUserPreference(email);
                            // Caretakers are linked through the preferences id, so they are
                            // removed before the preferences row they point to.
                            deleteAllCareTaker(userPreference);

                            //Delete User Preferences
                            Dao<UserPreferences, Integer> userPreferenceDAO = dbHelper.getUserPreferencesDAO();
                            List<UserPreferences> preferenceList = userPreferenceDAO.queryForEq("userCredentials_id", userCredential.getId());
                            userPreferenceDAO.delete(preferenceList);
                            Log.i(TAG_NAME, "Deleted User Preferences");

                            // Delete User Profile
                            Dao<UserProfile, Integer> userProfileDAO = dbHelper.getUserProfileDAO();
                            List<UserProfile> profileList = userProfileDAO.queryForEq("userCredentials_id", userCredential.getId());
                            userProfileDAO.delete(profileList);
                            Log.i(TAG_NAME, "Deleted UserProfile");

                            // Delete Users Sync Record
                            Dao<SyncModel, Integer> syncDAO = dbHelper.getSyncDAO();
                            // Sync rows are removed with raw SQL. The id is a numeric key that is
                            // concatenated directly into the statement.
                            syncDAO.executeRaw("delete from sync where userCredentials_id=" + userCredential.getId());
                            Log.i(TAG_NAME, "Deleted SyncModel");

                            // Delete Fitbit records
                            Dao<Fitbit, Integer> fitbitDAO = dbHelper.getFitbitDAO();
                            List<Fitbit> fitbitList = fitbitDAO.queryForEq("userCredentials_id", userCredential.getId());
                            fitbitDAO.delete(fitbitList);
                            Log.i(TAG_NAME, "Deleted Fitbit records");

                            // User Blood Calibration Records
                            if (!deleteBloodCalibrationRecords(email, true) || !deleteBloodCalibrationRecords(email, false)) {
                                throw new DBOperationException(DBError.UNEXPECTED_ERROR, "Blood calibration records could not be deleted");
                            }

                            // Delete UserSyncWebSearchCache
                            Dao<UserSyncWebSearchCache, Integer> userSyncWebSearchCacheDao = dbHelper.getUserWebSearchCacheDao();
                            List<UserSyncWebSearchCache> userSyncWebSearchCacheList = userSyncWebSearchCacheDao.queryForEq("userCredentials_id", userCredential.getId());
                            userSyncWebSearchCacheDao.delete(userSyncWebSearchCacheList);
                            Log.i(TAG_NAME, "Deleted user sync web cache records");

                            // Delete User Credential
                            Dao<UserCredentials, Integer> userCredentialDAO = dbHelper.getUserCredentialDAO();
                            // The credentials row is deleted last, after every table that
                            // references it by userCredentials_id has been cleared.
                            userCredentialDAO.delete(userCredential);
                            Log.i(TAG_NAME, "Deleted UserCredentials");

                            return null;
                        }
                    });
        } catch (SQLException e) {
            throw new DBOperationException(DBError.UNEXPECTED_ERROR, e.getMessage());
        }
    }

}
