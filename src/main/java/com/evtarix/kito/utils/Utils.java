/*
 * Static helpers that the app's screens share for preferences, logging, navigation, input checks,
 * unit and date arithmetic, analytics, firmware-version checks and blood-pressure calibration
 * expiry. init(Context) must run first, because it fills the static context, SharedPreferences and
 * editor, typefaces and network dialog that many helpers read. Before that, the preference readers
 * return null or 0, contains and getNetworkStatus return false, and getAutoRotatioEnableState
 * returns -1. The version and calibration checks combine device and user records from
 * DBObjectHolder and AzyncDAO with limits kept in the same preferences, writing defaults back on
 * first use. writeToFile does its I/O on a new thread.
 */
package com.evtarix.kito.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.text.style.ScaleXSpan;
import android.text.style.SuperscriptSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.evtarix.azync.events.OtaListResponseEvent;
import com.evtarix.azync.models.AzyncWelloOTA;
import com.evtarix.azync.utils.AzTimestampUtils;
import com.evtarix.kito.BuildConfig;
import com.evtarix.kito.R;
import com.evtarix.kito.dashboard.VitalNotCalculatedReasonActivity;
import com.evtarix.kito.dashboard.switchuser.HomeUserListActivity;
import com.evtarix.kito.helpers.Installation;
import com.evtarix.kito.helpers.UnitLocale;
import com.evtarix.kito.middleware.DatabaseHelper;
import com.evtarix.kito.middleware.db.AzyncDAO;
import com.evtarix.kito.middleware.db.DBObjectHolder;
import com.evtarix.kito.middleware.db.DeviceInfo;
import com.evtarix.kito.middleware.db.UserCredentials;
import com.evtarix.kito.middleware.db.UserPreferences;
import com.evtarix.kito.middleware.exceptions.DBError;
import com.evtarix.kito.middleware.exceptions.DBOperationException;
import com.evtarix.kito.view.ConfirmationDialog;
import com.evtarix.kito.view.ResponseConfirmationDialog;
import com.evtarix.sense.BloodPressureCalibrationConstant;
import com.evtarix.sense.SDKManager;
import com.evtarix.sense.constants.SDKLogMode;
import com.evtarix.sense.constants.SDKMode;
import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Static class to perform various common functions such as displaying toast messages, etc.
 *
 */

public class Utils {

    public static final String PREFERENCES_NAME = "WELLO";
    /**
     * Defaults to DEBUG, so showToast displays messages until setAppRunningMode switches to
     * another mode.
     */
    private static Constant.APP_RUNNING_MODE appRunningMode = Constant.APP_RUNNING_MODE.DEBUG;
    /**
     * Gives one decimal place, for example 36.66 formats as "36.7". Like the SimpleDateFormat
     * below, it is a shared instance of a class that is not thread-safe, so use it from one thread
     * at a time.
     */
    public static final DecimalFormat decimalFormat = new DecimalFormat("####0.0");

    private static Context mContext = null;
    private static String mDeviceId = "";

    /**
     * Both stay null until init runs; every preference helper checks for null and then does
     * nothing or returns its default.
     */
    private static SharedPreferences preferences = null;
    private static SharedPreferences.Editor editor = null;

    private static Typeface typefaceApercuLight = null;
    private static Typeface typefaceApercuMedium = null;
    private static Typeface typefaceApercuBold = null;

    /**
     * Month first with dashes, for example 03-07-2021 is March 7.
     */
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd-yyyy");

    private static ConfirmationDialog networkDialog = null;
    /**
     * Stops displayNetworkDialog from showing the dialog again while one is up; it is reset only
     * in the dialog's confirmation callback.
     */
    private static boolean isNetworkDialogShowing = false;
    private static ResponseConfirmationDialog upgradeResponseDialog = null;

    public static Constant.APP_RUNNING_MODE getAppRunningMode() {
        return appRunningMode;
    }

    /**
     * Set the application runing mode status. By default application is running in debug mode
     *
     * @param appMode application running mode debug or release
     */
    public static void setAppRunningMode(Constant.APP_RUNNING_MODE appMode) {
        appRunningMode = appMode;
    }

    /**
     * Keep the passed context alive for the app's lifetime, since it is held statically. The
     * dialog built here uses this context; displayNetworkDialog may later rebuild it for an
     * activity.
     */
    public static void init(Context context) {
        mContext = context;

        preferences = mContext.getApplicationContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        editor = preferences.edit();

        // Sets the sensor SDK's static mode and log level on every init, overriding any earlier
        // value.
        SDKManager.sdkMode = SDKMode.REAL;
        SDKManager.sdkLogMode = SDKLogMode.DEBUG;

        networkDialog = new ConfirmationDialog(context,
                context.getResources().getString(R.string.no_network),
                context.getResources().getString(R.string.no_network_dialog_message),
                false,
                context.getResources().getString(R.string.cancel),
                context.getResources().getString(R.string.settings), context.getResources().getColor(R.color.theme_red));

        // Each font is loaded from assets/fonts/ under a file name taken from string resources. A
        // missing asset makes createFromAsset throw here, during init.
        typefaceApercuLight = Typeface.createFromAsset(mContext.getAssets(), "fonts/" + mContext.getResources().getString(R.string.font_apercu_light));
        typefaceApercuMedium = Typeface.createFromAsset(mContext.getAssets(), "fonts/" + mContext.getResources().getString(R.string.font_apercu_medium));
        typefaceApercuBold = Typeface.createFromAsset(mContext.getAssets(), "fonts/" + mContext.getResources().getString(R.string.font_apercu_bold));
    }

    //getting string format of bp values to store it in boady vitals
    public static String getString(ArrayList<Double> values) {
        // Joins the values with commas, for example [120.0, 80.5] becomes "120.0,80.5". A null or
        // empty list returns null, not "".
        String finalItem = null;
        if (values != null && values.size() != 0) {
            StringBuilder stringBuilder = new StringBuilder();
            double value;
            for (short index = 0; index < values.size(); index++) {
                value = values.get(index);
                stringBuilder.append(value).append(",");
            }
            try {
                // Every value appends a trailing comma, so the last character is that comma and is
                // removed here.
                char character = stringBuilder.charAt(stringBuilder.length() - 1);

                if (character == ',') {
                    stringBuilder.deleteCharAt(stringBuilder.length() - 1);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            finalItem = stringBuilder.toString();
        }
        return finalItem;
    }

    /**
     * An internal utility method to display toast message with message content as input parameter.
     * Uses Android Toast.makeText(..) call
     *
     * @param context calling context
     * @param message message content
     */
    public static void showToast(Context context, String message) {
        // Toasts are suppressed in any mode other than DEBUG, so they suit debugging feedback, not
        // user-facing messages.
        if (getAppRunningMode() == Constant.APP_RUNNING_MODE.DEBUG) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * The getevent read value from shared preference for given preference key
     *
     * @param key of value to get
     * @return value in string format
     */
    public static String readScreenPrefernce(String key) {
        String value = null;

        if (preferences != null) {
            // A missing key returns null, which matches a key that was never written.
            value = preferences.getString(key, null);
        }

        return value;
    }

    /**
     * To remove shared preference value for key
     *
     * @param key of value to get
     */
    public static void removeScreenPreference(String key) {
        if (editor != null) {
            editor.remove(key);
            // commit writes to disk on the calling thread and blocks until it finishes. The same
            // holds for the three loadScreenPrefernce overloads below.
            editor.commit();
        }
    }

    /**
     * To write preference value
     *
     * @param key
     * @param value
     */
    public static void loadScreenPrefernce(String key, String value) {
        if (editor != null) {
            editor.putString(key, value);
            editor.commit();
        }
    }

    /**
     * To write preference value
     *
     * @param key
     * @param value
     */

    public static void loadScreenPrefernce(String key, long value) {
        if (editor != null) {
            editor.putLong(key, value);
            editor.commit();
        }
    }

    /**
     * To write preference value
     *
     * @param key
     * @param value
     */

    public static void loadScreenPrefernce(String key, int value) {
        if (editor != null) {
            editor.putInt(key, value);
            editor.commit();
        }
    }

    /**
     * The getevent read value from shared preference for given preference key
     *
     * @param key of value to get
     * @return value in long format
     */

    public static long readLongScreenPrefernce(String key) {
        long value = 0;
        if (preferences != null) {
            // A missing key and a stored 0 both return 0; use contains to tell them apart.
            value = preferences.getLong(key, 0);
        }
        return value;
    }

    /**
     * The  read value from shared preference for given preference key
     *
     * @param key of value to get
     * @return value in int format
     */

    public static int readIntegerScreenPrefernce(String key) {
        int value = 0;
        if (preferences != null) {
            // As with longs, a missing key reads as 0. isBPCalibrationExpired calls contains first
            // so that a stored 0 can mean "no limit".
            value = preferences.getInt(key, 0);
        }
        return value;
    }

    /**
     *
     * @param key
     * @return boolean true if exsist other wise false
     */

    public static boolean contains(String key) {
        boolean exsist = false;
        if (preferences == null) {
            return exsist;
        }
        exsist = preferences.contains(key);
        return exsist;
    }

    /**
     * An internal utility method for logging impotant messages.
     * All the message appears in level of WARNING.
     * Uses android Log.w() for logging mechanism
     *
     * @param tag      tag for logger
     * @param funcName function name from where it is called
     * @param msg      message to display
     */
    public static void logw(String tag, String funcName, String msg) {
        if (BuildConfig.LOG_ENABLE) {
            Log.w(tag, funcName + " : " + msg);
        }
    }

    /**
     * An internal utility method for logging impotant messages.
     * All the message appears in level of INFO.
     * Uses android Log.i() for logging mechanism
     *
     * @param tag      tag for logger
     * @param funcName function name from where it is called
     */
    public static void logi(String tag, String funcName) {
        if (BuildConfig.LOG_ENABLE) {
            Log.i(tag, funcName);
        }
    }

    /**
     * An internal utility method for logging impotant messages.
     * All the message appears in level of INFO.
     * Uses android Log.i() for logging mechanism
     *
     * @param tag      tag for logger
     * @param funcName function name from where it is called
     * @param msg      message to display
     */
    public static void logi(String tag, String funcName, String msg) {
        if (BuildConfig.LOG_ENABLE) {
            Log.i(tag, funcName + " : " + msg);
        }
    }

    /**
     * An internal utility method for logging impotant messages.
     * All the message appears in level of VERBOUS.
     * Uses android Log.v() for logging mechanism
     *
     * @param tag      tag for logger
     * @param funcName function name from where it is called
     */
    public static void logv(String tag, String funcName) {
        if (BuildConfig.LOG_ENABLE) {
            Log.v(tag, funcName);
        }
    }

    /**
     * An internal utility method for logging impotant messages.
     * All the message appears in level of ERROR.
     * Uses android Log.e() for logging mechanism
     *
     * @param tag      tag for logger
     * @param funcName function name from where it is called
     * @param msg      message to display
     */
    public static void loge(String tag, String funcName, String msg) {
        // Unlike the other log helpers, this one is not gated by BuildConfig.LOG_ENABLE, so errors
        // are logged in every build.
        Log.e(tag, funcName + " : " + msg);
    }


    /**
     * Launch particular activity from current instance activity
     *
     * @param context     context to start activity
     * @param classObject activity class
     */
    public static void launch(Context context, Class<?> classObject) {
        Intent launcherIntent = new Intent(context, classObject);
        context.startActivity(launcherIntent);
    }



    public static void launchUserList(Activity context, boolean isItFromHome) {
        // finishAffinity closes this activity and the ones below it in the task that share its
        // affinity, so the user list opens with no back stack to return to.
        context.finishAffinity();
        Intent launcherIntent = new Intent(context, HomeUserListActivity.class);
        launcherIntent.putExtra("isItFromHome", isItFromHome);
        context.startActivity(launcherIntent);
    }

    /**
     * Launch Instruction screen with appropriate data card model
     *
     * @param context
     * @param dashboardDataCardResultPreference  Data card result preference mode select/selected
     * @param screenFlow reading flow
     */
    public static void launchInstructionScreen(Activity context, Constant.DASHBOARD_DATA_CARD_RESULT_PREFERENCE dashboardDataCardResultPreference,
                                               Constant.READING_FLOW screenFlow) {
        // The receiving activity must read the enum extra under the enum's class name and the flow
        // under KEY_SCREEN_FLOW. Both are enums, so they travel as Serializable extras.
        Intent launcherIntent = new Intent(context, VitalNotCalculatedReasonActivity.class);
        launcherIntent.putExtra(Constant.DASHBOARD_DATA_CARD_RESULT_PREFERENCE.class.getName(), dashboardDataCardResultPreference);
        launcherIntent.putExtra(Constant.KEY_SCREEN_FLOW, screenFlow);

        context.startActivity(launcherIntent);
    }
    public static boolean validateEmail(String emailAddress) {
        // The address is trimmed first, so surrounding spaces still pass; null returns false
        // instead of throwing.
        return emailAddress != null && Patterns.EMAIL_ADDRESS.matcher(emailAddress.trim()).matches();
    }

    /**
     * To validate name
     *
     * @param userName the user name
     * @return <b>true</b> if validattion success else fail
     */

    public static boolean validateName(String userName) {
        logi("validateName", "userName: " + userName);
        boolean userName_validation_status = true;
        // A null name throws NullPointerException here. Examples: "Jo" fails (under 3 characters),
        // "Ann Lee" passes, "Ann  Lee" fails (double space), "Ann3" fails (digit).
        String trimmedName = userName.trim();

        // The double-space check runs on the untrimmed input, so two leading or trailing spaces
        // also reject the name.
        if (userName.contains("  ")) {
            userName_validation_status = false;
        } else if (trimmedName.length() >= 3) {
            for (int i = 0; i < trimmedName.length(); i++) {
                if (!Character.isLetter(trimmedName.charAt(i)) && !Character.isWhitespace(trimmedName.charAt(i))) {
                    userName_validation_status = false;
                    break;
                }
            }
        } else {
            userName_validation_status = false;
        }

        logi("validateName", "userName_validation_status: " + userName_validation_status);
        return userName_validation_status;
    }



    /**
     * To the network status whether the network is ON/OFF
     *
     * @return true if network is ON otherwise false
     * <p><h3>Activity Permission to add in manifest file</h3></p>
     * ACCESS_NETWORK_STATE -> To fetch the network state info
     */
    public static boolean getNetworkStatus() {
        boolean status = false;
        ConnectivityManager connectivityManager = null;

        if (mContext != null) {
            connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Network types 0 and 1 are ConnectivityManager.TYPE_MOBILE and TYPE_WIFI. A connected
            // mobile network wins before Wi-Fi is queried, and other network types are not
            // checked. Before init the method returns false.
            NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(0);
            if ((mobileInfo != null && mobileInfo.getState() == NetworkInfo.State.CONNECTED)
                    || connectivityManager.getNetworkInfo(1).getState() == NetworkInfo.State.CONNECTED) {
                status = true;
            }
        }

        return status;
    }

    /**
     * To get the unique device id
     *
     * @return
     */
    public static String getDeviceID() {

        String deviceID = null;

        // Needs init to have run and, on Android, the READ_PHONE_STATE permission for getDeviceId.
        TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        deviceID = telephonyManager.getDeviceId();

        return deviceID;
    }


    public static <K extends Comparable, V extends Comparable> Map<K, V> sortByValues(Map<K, V> map) {
        List<Map.Entry<K, V>> entries = new LinkedList<Map.Entry<K, V>>(map.entrySet());

        Collections.sort(entries, new Comparator<Map.Entry<K, V>>() {
            @Override
            public int compare(Map.Entry<K, V> lhs, Map.Entry<K, V> rhs) {

                // Orders ascending by value. If either value is null, the pair counts as equal, so
                // null-valued entries keep no defined place. Example: {a=3, b=1, c=2} yields b, c,
                // a.
                return lhs.getValue() != null && rhs.getValue() != null ? lhs.getValue().compareTo(rhs.getValue()) : 0;
            }
        });

        //LinkedHashMap will keep the keys in the order they are inserted
        //which is currently sorted on natural ordering
        Map<K, V> sortedMap = new LinkedHashMap<K, V>();

        for (Map.Entry<K, V> entry : entries) {
            sortedMap.put(entry.getKey(), entry.getValue());
        }

        return sortedMap;
    }

    public static float convertDpToPixel(Context context, float dp) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Android's baseline density is 160 dpi, so 16 dp on a 480 dpi screen gives 16 × 3 = 48
        // px.
        float px = dp * (metrics.densityDpi / 160f);
        return px;
    }

    /**
     * To get the application version
     *
     * @return
     */


    public static String getAppVersion() {
        String version = null;
        PackageInfo pInfo = null;
        try {
            // Reads versionName from the installed package. If the package cannot be found, it
            // logs the error and returns null.
            pInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }

        return version;
    }


    /**
     * To display network alert dialog
     *
     * @param activity
     */

    public static void displayNetworkDialog(final Activity activity) {

        if (networkDialog != null)
            networkDialog = new ConfirmationDialog(activity,
                    activity.getResources().getString(R.string.no_network),
                    activity.getResources().getString(R.string.no_network_dialog_message),
                    false,
                    activity.getResources().getString(R.string.cancel),
                    activity.getResources().getString(R.string.settings), activity.getResources().getColor(R.color.theme_red));

        // The dialog is shown only when none is up; the listener clears the flag on either button.
        // A false result, the settings button's path, opens the Wi-Fi settings screen.
        if (!isNetworkDialogShowing) {
            isNetworkDialogShowing = true;
            networkDialog.setOnConfirmationListener(new ConfirmationDialog.IConfirmationDialog() {

                @Override
                public void onConfirmation(boolean status) {
                    isNetworkDialogShowing = false;
                    if (!status) {
                        activity.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                    }

                }
            });

            networkDialog.show();
        }
    }

    /**
     * To make first character of string as capital letter
     *
     * @param str
     * @return
     */

    public static String autoCapsFirstChar(String str) {
        String out = "";
        // An empty string returns "" and a null argument throws; only the first character changes,
        // for example "hello world" becomes "Hello world".
        if (str.length() > 0) {
            StringBuilder modifiedText = new StringBuilder(str);
            modifiedText.setCharAt(0, Character.toUpperCase(modifiedText.charAt(0)));
            out = modifiedText.toString();
        }
        return out;
    }

    /**
     * TO convert cm to feet
     *
     * @param centimeters
     * @return
     */

    public static float cmTofeet(int centimeters) {
        // 0.0328084 feet per centimetre, so 180 cm gives about 5.905 ft.
        float value = centimeters * 0.0328084f;
        return value;
    }

    public static int feetToInch(float valueInFeet) {
        // The cast truncates toward zero, so 5.905 ft × 12 = 70.86 becomes 70 inches, not 71.
        int value = (int) (valueInFeet * 12f);
        return value;
    }


    /**
     * To validate for today date
     *
     * @param calendar
     * @return
     */

    public static int validateForTodayDate(Calendar calendar) {

        int dateDifference = 0;

        if (calendar != null) {
            // Zero-padded year-first strings sort in the same order as the dates. Only the sign of
            // the result matters: negative means before today, zero means today, positive means
            // after. The magnitude is a character difference, not a day count.
            DateFormat format = new SimpleDateFormat("yyyy/MM/dd");

            String selectedDate = format.format(calendar.getTime());
            String todayDate = format.format(Calendar.getInstance().getTime());

            dateDifference = selectedDate.compareTo(todayDate);
        }

        return dateDifference;
    }

    /**
     * To get the state of auto rotation enable
     *
     * @return
     */

    public static int getAutoRotatioEnableState() {
        int isAutoRotationOn = -1;
        if (mContext == null)
            return isAutoRotationOn;
        // Returns 1 when auto-rotate is on and 0 when it is off or the setting is absent.
        isAutoRotationOn = Settings.System.getInt(mContext.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
        return isAutoRotationOn;
    }


    /**
     * To show dialog in case of new update
     *
     * @param activity
     */
    public static void displayUpgradeAvailable(final Activity activity,ResponseConfirmationDialog.IResponseConfirmationDialog responseConfirmationDialogListener) {

        // A new dialog is built on each call and replaces the one in the static field; the
        // listener is attached only when one is given.
        upgradeResponseDialog = new ResponseConfirmationDialog(activity,
                activity.getResources().getString(R.string.force_upgrade_dialog_title),
                activity.getResources().getString(R.string.force_upgrade_dialog_message),
                activity.getResources().getString(R.string.okay),
                false);
        if (responseConfirmationDialogListener != null) {
            upgradeResponseDialog.setOnConfirmationListener(responseConfirmationDialogListener);
        }

        upgradeResponseDialog.show();
    }




    /**
     *
     * @param getLatestOtaResponseEvent
     * @return
     */
    public static Boolean isFirmwareUpgradeAvailable(OtaListResponseEvent getLatestOtaResponseEvent) {
        Boolean isUpdateNeeded = false;

        // check if update
        List<AzyncWelloOTA> azyncWelloOTAs = getLatestOtaResponseEvent.getResults().getLatestAzyncWelloOTA();
        // Every path through the loop body returns, so only the first entry is examined. An empty
        // list returns false, a version that cannot be compared returns null, and a first entry
        // that is not newer returns false.
        for (int i = 0; i < azyncWelloOTAs.size(); i++) {
            String version = null;
            Boolean isNewVersion = null;
            version = azyncWelloOTAs.get(i).getVersion();
            String serverVersion = version;
            isNewVersion = Utils.checkIfTheVersionNumberIsGreaterThanCurrent(serverVersion);
            if (isNewVersion == null) {
                return null;
            }
            if (!isNewVersion) {
                return false;
            }
            boolean isFirmwareUpgradeMandatory = azyncWelloOTAs.get(i).isMandatory();
            if (isFirmwareUpgradeMandatory) {
                // A mandatory newer version stores the server version and also sets the
                // force-update flag to the string "true"; the optional branch below stores only
                // the version.
                loadScreenPrefernce(mContext.getResources().getString(R.string.preference_latest_firmware_version_on_server), version);
                loadScreenPrefernce(Constant.KEY_INTENT_FORCE_FIRMWARE_UPDATE, "true");
                return true;
            } else {
                if (isNewVersion) {
                    loadScreenPrefernce(mContext.getResources().getString(R.string.preference_latest_firmware_version_on_server), version);
                    return true;
                }
            }
        }
        return isUpdateNeeded;
    }



    /**
     * @param serverVersion (server version in major.minor.sub ex 1.1.1)
     * @return
     */
    public static Boolean checkIfTheVersionNumberIsGreaterThanCurrent(String serverVersion) {
        //true - update is needed
        Boolean isNewVersion = false;
        // False comes back when there is nothing to compare: no server version, no device info, or
        // no firmware version. Null is kept for part counts that do not match.
        if (serverVersion == null)
            return isNewVersion;

        String[] com_welloServerversionNos = serverVersion.split("\\.");
        DeviceInfo deviceInfo = DBObjectHolder.getInstance().getDeviceInfo();


        if (deviceInfo == null){
            return isNewVersion;
        }
        Log.e("OTAVERSION", "deviceInfo is not null");
        String currentVersion_str = deviceInfo.getFirmwareVersion();
        if (currentVersion_str == null){
            return isNewVersion;
        }
        // Strips everything but digits and dots, so a firmware string such as "v1.2.3" followed by
        // a control character becomes "1.2.3" before splitting.
        currentVersion_str = truncateControlChars(currentVersion_str);
        // Check if the current version is null
        if (currentVersion_str == null) {
            Log.i("OTAVERSION", "currentVersion is null");
            return isNewVersion;
        }
        // Currentversion response is available
        String[] com_welloversionNos = currentVersion_str.split("\\.");
        // Versions with different part counts, such as "1.2" against "1.2.0", cannot be compared
        // and return null, which callers must treat as a third result.
        if (com_welloversionNos.length != com_welloServerversionNos.length) {
            Log.i("OTAVERSION", "Cant fetch version number");
            return null;
        }
        for (int i = 0; i < com_welloversionNos.length; i++) {
            int vnum = 0;
            int wsvnum = 0;
            // A part left empty after stripping, as in "1..2", makes Integer.valueOf throw
            // NumberFormatException, which is not caught here.
            vnum = Integer.valueOf(com_welloversionNos[i]);
            wsvnum = Integer.valueOf(com_welloServerversionNos[i]);

            // Parts are compared left to right, and the first part that differs decides.
            if (wsvnum > vnum) {
                return true;
            } else if (wsvnum < vnum) {
                return false;
            }
        }
        // Reached only when every part matches, for example current "1.2.3" and server "1.2.3"
        // gives false. Current "1.2.3" against server "1.3.0" returns true at the second part.
        return isNewVersion;
    }

    private static String truncateControlChars(String str) {
        str = str.replaceAll("[^\\d.]", "");
        Log.i("OTAVERSION", "str = "+str);
        return str;
    }


    /**
     * To get the preferrd temperature unit
     *
     * @return
     */

    public static String getTemperatureUnit() {

        String unit = null;
        UserPreferences userPreferences = DBObjectHolder.getInstance().getUserPreferences();
        if (userPreferences != null) {
            unit = userPreferences.getTemperatureUnit();
        }

        if (unit == null) {
            // Returns exactly "Celsius" or "Fahrenheit". With no stored unit, the metric locale
            // picks Celsius; any stored value other than "Celsius" (ignoring case) maps to
            // Fahrenheit.
            return unit = UnitLocale.getDefault().equals(UnitLocale.Metric) ? "Celsius" : "Fahrenheit";
        } else
            return unit.equalsIgnoreCase("Celsius") ? "Celsius" : "Fahrenheit";
    }

    public static AnimationSet getInstructionTextInAnimation() {
        // With true, the child animations share the set's interpolator. The set waits 700 ms,
        // slides the view up from one of its own heights below over 800 ms, and fades it in over
        // the last 400 ms of that slide.
        AnimationSet animationSet = new AnimationSet(true);
        final TranslateAnimation instructionTextSlideUpAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        instructionTextSlideUpAnimation.setDuration(800);
        animationSet.addAnimation(instructionTextSlideUpAnimation);

        AlphaAnimation instructionFontAlphaAnim = new AlphaAnimation(0.0f, 1.0f);
        instructionFontAlphaAnim.setDuration(400);
        instructionFontAlphaAnim.setStartOffset(400);
        animationSet.setStartOffset(700);
        animationSet.addAnimation(instructionFontAlphaAnim);
        return animationSet;
    }

    public static TranslateAnimation getInstructionTextOutAnimation() {
        final TranslateAnimation instructionTextSlideDownAnimation;
        // The opposite of the in-animation: after 700 ms the view slides down by its own height
        // over 800 ms, with no fade.
        instructionTextSlideDownAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f);
        instructionTextSlideDownAnimation.setDuration(800);
        instructionTextSlideDownAnimation.setStartOffset(700);
        return instructionTextSlideDownAnimation;
    }

    /**
     * The ordinals 0, 1 and 2 match the cases in getTypefaceApercu, with DARK at 2 selecting the
     * bold face.
     */
    public enum TYPEFACE_TYPE {
        LIGHT, MEDIUM, DARK
    }

    public static SpannableString spaceBetweenCharacters(String instructionText) {
        StringBuilder stringBuilder = new StringBuilder();


        // A no-break space goes between each pair of characters, for example "ABC" becomes "A B C"
        // with length 5, so the line cannot wrap inside the word.
        for (int i = 0; i < instructionText.length(); i++) {
            stringBuilder.append(instructionText.charAt(i));

            if (i + 1 < instructionText.length()) {
                stringBuilder.append("\u00A0");
            }
        }
        SpannableString finalText = new SpannableString(stringBuilder.toString());

        if (stringBuilder.toString().length() > 1) {
            // The inserted spaces sit at every odd index (1 and 3 for "ABC"). Each is squeezed to
            // a quarter width, which gives tight, even letter spacing.
            for (int i = 1; i < stringBuilder.toString().length(); i += 2) {
                ScaleXSpan span = new ScaleXSpan((float) 0.25);
                finalText.setSpan(span, i, i + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        return finalText;

    }

    /**
     * @param eventName name of the tracked event
     * @param keyValuePair in HashMap format
     * @param eventAsGuest true to track the event with the installation id only
     */
    synchronized public static void analyticsEvent(String eventName, HashMap<String, String> keyValuePair,boolean eventAsGuest) {
        Properties properties = new Properties();

        if (keyValuePair != null && keyValuePair.size() > 0) {
            Set<Map.Entry<String, String>> mapSet = keyValuePair.entrySet();
            for (Map.Entry<String, String> mapEntry : mapSet) {
                properties.put(mapEntry.getKey(), mapEntry.getValue());
            }
        }
        // Identity rules: a guest event gets guest_id from Installation.id. Otherwise a stored
        // user id becomes user_id, and credentials without an id fall back to guest_id. If no
        // credentials are stored, no id is attached.
        if (!eventAsGuest) {
            UserCredentials userCredentials = DBObjectHolder.getInstance().getUserCredentials();
            if (userCredentials != null) {
                String userId = userCredentials.getUserId();
                if( userId!=null){
                    properties.put("user_id", userId);
                }else {
                    properties.put("guest_id", Installation.id(mContext));
                }
            }
        }else {
            properties.put("guest_id", Installation.id(mContext));
        }
        Analytics.with(mContext).track(eventName,properties);
    }


    /**
     *
     * @param screenCategory
     * @param screenName
     * @param keyValuePair
     */


    public static void analyticsScreen(String screenCategory,String screenName, HashMap<String, String> keyValuePair) {
        Properties properties = new Properties();

        if (keyValuePair != null && keyValuePair.size() > 0) {
            Set<Map.Entry<String, String>> mapSet = keyValuePair.entrySet();
            for (Map.Entry<String, String> mapEntry : mapSet) {
                properties.put(mapEntry.getKey(), mapEntry.getValue());
            }
        }
        // Same identity rules as analyticsEvent without the guest flag, so when no credentials are
        // stored the screen event carries no id.
        UserCredentials userCredentials = DBObjectHolder.getInstance().getUserCredentials();
        if (userCredentials != null) {
            String userId  = userCredentials.getUserId();
            if (userId != null) {
                properties.put("user_id", userId);
            }else
                properties.put("guest_id", Installation.id(mContext));

        }
        Analytics.with(mContext).screen(screenCategory,screenName,properties);
    }

    public static SpannableStringBuilder getStringWithSubScript(String string, int startPosition, int endPosition, float sizeRelativity) {
        SpannableStringBuilder cs = new SpannableStringBuilder(string);
        // endPosition is exclusive. For example, "m2" with 1, 2 and 0.5f raises the "2" and draws
        // it at half size.
        cs.setSpan(new SuperscriptSpan(), startPosition, endPosition, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        cs.setSpan(new RelativeSizeSpan(sizeRelativity), startPosition, endPosition, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return cs;
    }

    /**
     *
     * @param activity
     * @param url
     */
    public static void launchWebView(Activity activity,String url) {
        // The browser opens only when getNetworkStatus reports a connection; otherwise the network
        // dialog is shown and the URL is dropped.
        if (Utils.getNetworkStatus()) {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            activity.startActivity(browserIntent);
        }else {
            displayNetworkDialog(activity);
        }
    }


    public static int daysBetween(Calendar startDate, Calendar endDate) {
        // Both dates pass through AzTimestampUtils.getStartDate before subtraction. Integer
        // division by 86,400,000 ms truncates toward zero, so a 36-hour gap gives 1, and an end
        // before the start gives a negative count.
        long end = AzTimestampUtils.getStartDate(endDate.getTime()).getTime();
        long start = AzTimestampUtils.getStartDate(startDate.getTime()).getTime();
        return (int) ((end - start) / (1000 * 60 * 60 * 24));
    }

    public static int daysBetween_(Calendar startDate, Calendar endDate) {
        Calendar date = (Calendar) startDate.clone();
        int daysBetween = 0;
        Log.i("daysBetween", "" + date.before(endDate));
        // Steps one calendar day at a time and counts a part day as a whole one. Day 1 at 10:00 to
        // day 3 at 09:00 gives 2, and a start not before the end gives 0.
        while (date.before(endDate)) {
            date.add(Calendar.DAY_OF_MONTH, 1);
            daysBetween++;
        }
        return daysBetween;
    }

    public static void hideKeyBoard(View view) {
        InputMethodManager inputManager = (InputMethodManager) view.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the view's window token, so the view must be attached to a window for the keyboard
        // to close.
        inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static Constant.BP_CALIBRATION_EXPIRE_TYPE isBPCalibrationExpired(int userId) {

        Constant.BP_CALIBRATION_EXPIRE_TYPE bp_calibration_expire_type = Constant.BP_CALIBRATION_EXPIRE_TYPE.NOT_EXPIRED;
        try {

            // Any DB failure while loading the user returns NOT_EXPIRED, as does a ParseException
            // from the stored date below.
            AzyncDAO azyncDAO = new AzyncDAO(DatabaseHelper.getInstance(mContext));
            Calendar currentCalendar = Calendar.getInstance();

            UserCredentials userCredentials = null;
            try {
                userCredentials = azyncDAO.getUserById(userId);
            } catch (DBOperationException e) {
                e.printStackTrace();
                return bp_calibration_expire_type;
            }
            // The last calibration date is stored per user under KEY_CALIBRATION_DATE plus "_" and
            // the user id, in the AzTimestampUtils date format.
            String str_lastCalibration_date = readScreenPrefernce(Constant.KEY_CALIBRATION_DATE+"_"+userId);
            if (str_lastCalibration_date != null) {
                Date lastCalibrationDoneOn = AzTimestampUtils.dateFormat.parse(str_lastCalibration_date);
                Calendar lastCalibrationOnCalendar = Calendar.getInstance();
                lastCalibrationOnCalendar.setTimeInMillis(lastCalibrationDoneOn.getTime());
                BloodPressureCalibrationConstant calibration_new = null;
                try {
                    calibration_new = azyncDAO.getBPCalibration(userCredentials.getEmail(), false).getBloodPressureCalibrationConstant();
                } catch (DBOperationException e) {
                    // A missing calibration is an expected case and is not logged; other DB errors
                    // are printed, and both leave calibration_new null.
                    if (e.getDbError() != DBError.BP_CALIBRATION_NOT_FOUND) {
                        e.printStackTrace();
                    }
                }
                // This check applies only when the false-flag record holds 1 to 3 entries. Then
                // the days since the stored calibration date are compared with the limit.
                if (calibration_new != null && calibration_new.getCalibrationList().size() > 0 && calibration_new.getCalibrationList().size() < 4) {
                    int dayDifference = Utils.daysBetween(lastCalibrationOnCalendar, currentCalendar);
                    int expiration_limit = 1;

                    // The limit defaults to 1 day and is written back on first use, so later runs
                    // read the stored value. A stored 0 turns this check off. Example: limit 1 and
                    // 2 days elapsed gives EXPIRATION_FOR_INCOMPLETE_CALIBRATION.
                    if (contains(Constant.KEY_INTENT_BP_CALIBRATION_PROCESS_EXPIRE_LIMIT)) {
                        expiration_limit = readIntegerScreenPrefernce(Constant.KEY_INTENT_BP_CALIBRATION_PROCESS_EXPIRE_LIMIT);
                    } else {
                        loadScreenPrefernce(Constant.KEY_INTENT_BP_CALIBRATION_PROCESS_EXPIRE_LIMIT, expiration_limit);
                    }
                    if (expiration_limit != 0 && dayDifference > expiration_limit) {
                        return Constant.BP_CALIBRATION_EXPIRE_TYPE.EXPIRATION_FOR_INCOMPLETE_CALIBRATION;
                    }
                }
            }
            BloodPressureCalibrationConstant body_calibration = null;
            try {
                // A DB error here also leaves body_calibration null, so it reports NOT_CALIBRATED
                // just as a missing record does.
                body_calibration = azyncDAO.getBPCalibration(userCredentials.getEmail(), true).getBloodPressureCalibrationConstant();
            } catch (DBOperationException e) {
                e.printStackTrace();
            }
            if (body_calibration == null) {
                bp_calibration_expire_type = Constant.BP_CALIBRATION_EXPIRE_TYPE.NOT_CALIBRATED;
            } else {
                long body_calibration_savedTimestamp = body_calibration.getCreatedAt();
                Calendar gotCalibrationOnCalendar = Calendar.getInstance();
                gotCalibrationOnCalendar.setTimeInMillis(body_calibration_savedTimestamp);

                int difference = Utils.daysBetween(gotCalibrationOnCalendar, currentCalendar);
                int expiration_limit = 7;
                // The limit defaults to 7 days and is stored on first use. A stored 0 skips the
                // check and falls through to NOT_EXPIRED.
                if (contains(Constant.KEY_INTENT_BP_EXPIRE_DAYS_LIMIT)) {
                    expiration_limit = readIntegerScreenPrefernce(Constant.KEY_INTENT_BP_EXPIRE_DAYS_LIMIT);
                } else {
                    loadScreenPrefernce(Constant.KEY_INTENT_BP_EXPIRE_DAYS_LIMIT, expiration_limit);
                }
                if (expiration_limit != 0) {
                    int remaining_days = expiration_limit - difference;
                    // The one-day warning is checked before expiry. With a limit of 7: 6 days
                    // elapsed gives EXPIRATION_1DAY_REMAIN, 7 days gives NOT_EXPIRED, and 8 days
                    // gives EXPIRATION_FOR_COMPLETED_CALIBRATION.
                    if (remaining_days == 1) {
                        return Constant.BP_CALIBRATION_EXPIRE_TYPE.EXPIRATION_1DAY_REMAIN;
                    }
                    if (difference > expiration_limit) {
                        return Constant.BP_CALIBRATION_EXPIRE_TYPE.EXPIRATION_FOR_COMPLETED_CALIBRATION;
                    } else {
                        return bp_calibration_expire_type = Constant.BP_CALIBRATION_EXPIRE_TYPE.NOT_EXPIRED;
                    }

                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return bp_calibration_expire_type;
    }

    public static Typeface getTypefaceApercu(int typeface_type) {
        // Codes other than 0, 1 and 2 fall back to the light face; all three are null until init
        // has loaded them.
        Typeface result = typefaceApercuLight;
        switch (typeface_type) {
            case 0:
                result = typefaceApercuLight;
                break;
            case 1:
                result = typefaceApercuMedium;
                break;
            case 2:
                result = typefaceApercuBold;
                break;

        }
        return result;
    }
    public static void writeToFile(final String folderName, final String fileName, final List<String> dataToWrite) {
        // Returns at once; the writes happen on a new thread. That thread reads the caller's list
        // and then clears it, so the caller must not change the list after this call.
        new Thread(new Runnable() {
            @Override
            public void run() {

                File root = null;
                //state of the external storage
                String state =    Environment.getExternalStorageState();
                //Without an external storage state the log goes under the data directory
                if (state == null) {
                    // With no external storage state, the log goes under the data directory;
                    // otherwise under external storage. Either way the path is
                    // /log/<folderName>/<fileName>.txt.
                    root = new File(Environment.getDataDirectory()+"/log/"+folderName);
                }else {
                    root = new File(Environment.getExternalStorageDirectory()+"/log/"+folderName);
                }

                if (!root.exists()) {
                    root.mkdirs();
                }

                File myFile = new File(root, "/" + fileName+".txt");

                if (!myFile.exists()) {
                    try {
                        myFile.createNewFile();

                    } catch (IOException e) {
                        e.printStackTrace();
                        return;
                    }
                }
                FileOutputStream fOut = null;
                try {
                    // Opened in append mode, so each call adds to the existing file. The strings
                    // are written as given with no separators, in the platform default charset.
                    fOut = new FileOutputStream(myFile,true);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    return;
                }
                OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut);

                try {
                    for (int i = 0; i < dataToWrite.size(); i++) {
                        myOutWriter.append(dataToWrite.get(i));
                    }
                    // The list is cleared only when every string was written; an IOException
                    // leaves it intact.
                    dataToWrite.clear();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    myOutWriter.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    fOut.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }
    public static boolean isSystolicValid(int c){
        // Both bounds are inclusive: 60 and 200 pass, 59 and 201 fail.
        if(c>=60 && c<=200){
            return true;
        }
        return false;
    }
    public static boolean isDiastolicValid(int c){
        // Both bounds are inclusive: 40 and 110 pass, 39 and 111 fail.
        if(c>=40 && c<=110){
            return true;
        }
        return false;
    }


    public static  Calendar getStartDate(Calendar targetDate) {
        // Works on a clone, so the caller's calendar is unchanged. The result is midnight of the
        // same day in that calendar's time zone.
        Calendar newDate = (Calendar) targetDate.clone();

        // Non-lenient mode makes the calendar reject out-of-range field values instead of rolling
        // them into other fields.
        newDate.setLenient(false);
        newDate.set(Calendar.HOUR_OF_DAY, 0);
        newDate.set(Calendar.MINUTE, 0);
        newDate.set(Calendar.SECOND, 0);
        newDate.set(Calendar.MILLISECOND, 0);

        return newDate;
    }
    public static int diff(Date fDate, Date oDate)
    {
        int diffDay = 0;

        Calendar c1 = Calendar.getInstance();
        Calendar c2 = Calendar.getInstance();
        // The arguments may come in either order; the result counts whole days between them and is
        // never negative.
        c1.setTime(fDate);
        c2.setTime(oDate);

        // always count from the earlier date to the later one
        if(c1.before(c2)){
            diffDay = countDiffDay(c1, c2);
        } else{
            diffDay = countDiffDay(c2, c1);
        }

        return diffDay;
    }

    public static int dateDiff(Date fDate, Date oDate)
    {
        int diffInDays = diff(fDate, oDate);
        // Also prints the count to standard output, besides returning what diff computes.
        System.out.println("Different Day : " + diffInDays);
        return diffInDays;
    }

    public static int countDiffDay(Calendar c1, Calendar c2){
        int returnInt = 0;
        // Mutates c1, so pass a calendar the caller no longer needs, as diff does. The loop counts
        // steps until c1 passes c2, and one is then subtracted. Same instant gives 1 − 1 = 0; day
        // 1 at 10:00 to day 3 at 10:00 gives 3 − 1 = 2; c1 already after c2 gives 0.
        while(!c1.after(c2)){
            c1.add(Calendar.DAY_OF_MONTH, 1);
            returnInt++;
        }

        if(returnInt > 0){
            returnInt = returnInt-1;
        }

        return returnInt;
    }



}
