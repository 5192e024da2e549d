package com.evtarix.kito.utils;

/**
 * App-wide keys and enums. Several enums travel in Bundles/Intents and preferences; their order matters where
 * callers use ordinal() or values()[i] (noted per enum).
 */
public class Constant {

    /** Screens of the single-container flows; toString() is used as the fragment tag. */
    public enum ID {
        ID_HOME_WORK_FLOW, ID_HOME_USER_LIST, ID_CREATE_USER_PROFILE, ID_CREATE_USER_ACCOUNT, ID_DEVICE_CONNECTION,
        ID_DEVICE_CALIBRATION, ID_DEVICE_CALIBRATION_PLUS, ID_DEVICE_TAKE_READING, ID_VISITOR_RESULT, ID_SETUP_DONE,
        ID_LAUNCH_WELLO_INSTRUCTION, ID_BLUETOOTH_CONNECTION, ID_DEVICE_CONNECTION_SUCCESS,
        ID_SETTINGS_BP_CALIBRATION_PRE, ID_SETTINGS_BP_CALIBRATION_ADD_SYS_DIA_CONSTANT,
        ID_SETTINGS_BP_CALIBRATION_STEPS_DONE, ID_SETTINGS_BP_CALIBRATION_DONE
    }

    /** Intent extra "app_flow". */
    public enum APP_FLOW_ID {
        ID_TRY_IT_NOW, ID_SIGNUP
    }

    public enum APP_RUNNING_MODE {
        DEBUG, RELEASE
    }

    public enum READING_FLOW {
        IDLE, TryIt, VISITOR, BP, DASHBOARD
    }

    /** Sent as ordinal; IDLE must stay 0 (an empty Bundle means IDLE). */
    public enum BP_WAIT_STATE {
        IDLE, WAIT, OOPS
    }

    /** values()[childPosition] gives a dashboard card row, so this is the row order. */
    public enum DASHBOARD_DATA_CARD_RESULT_PREFERENCE {
        HEART_RATE, TEMPRATURE, ECG, BLOOD_PRESSURE, BLOOD_OXY, RESPIRATION
    }

    public enum BP_CALIBRATION_EXPIRE_TYPE {
        NOT_EXPIRED, NOT_CALIBRATED, EXPIRATION_1DAY_REMAIN, EXPIRATION_FOR_COMPLETED_CALIBRATION,
        EXPIRATION_FOR_INCOMPLETE_CALIBRATION
    }

    /** Ordinals index R.array.weight_unit_array (kg, lb). */
    public enum WEIGHT_UNIT {
        kg, lbs
    }

    /** Ordinals index R.array.height_unit_array (cm, ft). */
    public enum HEIGHT_UNIT {
        cm, feet
    }

    public enum DEVICE_SCANNING_STATUS {
        SCANNING, DEVICE_FOUND, DEVICE_NOT_FOUND, SCAN_FINISHED
    }

    public enum CONNECTION_FLOW {
        PAIRING, READING
    }

    /** Push "type" number = ordinal() + 1. */
    public enum PUSH_MESSAGE_IDENTIFIERS {
        FIRMWARE_UPGRADE, CARETAKER_ADDED, CARETAKER_REMOVED, SUBSCRIBE_CARTAKER, UNSUBSCRIBE_CARETAKER,
        EMAIL_CHANGED, SYNC_RECORDS, UPDATE_USER_PROFILE, KITO_APP_CONFIG
    }

    // Intent / Bundle keys
    public static final String KEY_SCREEN_FLOW = "key_screen_flow";
    public static final String KEY_INTENT_USER_ID = "key_intent_user_id";
    public static final String KEY_INTENT_FIRMWARE_UPDATE_MESSAGE = "key_intent_firmware_update_message";
    public static final String KEY_INTENT_KITO_NOTIFICATION = "key_intent_kito_notification";
    public static final String KEY_INTENT_SYNCDBID = "key_intent_syncdbid";
    public static final String KEY_INTENT_AZYNCSYNCID = "key_intent_azyncsyncid";

    // Preference keys
    public static final String KEY_INTENT_SHOW_SWITCH_USER_SCREEN = "key_intent_show_switch_user_screen";
    public static final String KEY_INTENT_SPS_RATE = "key_intent_sps_rate";
    public static final String KEY_CALIBRATION_DATE = "key_calibration_date";
    public static final String KEY_INTENT_BP_CALIBRATION_PROCESS_EXPIRE_LIMIT = "key_intent_bp_calibration_process_expire_limit";
    public static final String KEY_INTENT_BP_EXPIRE_DAYS_LIMIT = "key_intent_bp_expire_days_limit";
    public static final String KEY_INTENT_FORCE_FIRMWARE_UPDATE = "key_intent_force_firmware_update";
    public static final String KEY_INTENT_SHOW_FIRMWARE_UPDATE_POPUP = "key_intent_show_firmware_update_popup";
    public static final String KEY_INTENT_DEVICE_GCM_ID = "key_intent_device_gcm_id";

    // Local broadcast action
    public static final String INTENT_FILTER_REFRESH_CARETAKER = "com.evtarix.kito.REFRESH_CARETAKER";

    // GCM: sender id (also the push IntentService's name) and push bundle keys
    public static final String GCM_SENDER = "GCMIntentService";
    public static final String PUSH_KEY_TYPE = "type";
    public static final String PUSH_KEY_MESSAGE = "message";
    public static final String PUSH_KEY_USER = "users";
}
