/*
 * Holds the backend host, the API version, and the request paths and page URLs the sync client
 * uses, all as compile-time String constants. Every path constant begins with a slash and carries
 * no host, while the four page URLs near the end are complete. Several paths carry a fixed filter
 * query naming the JSON fields the server should return.
 */
package com.evtarix.azync.constants;

public final class AzyncEndpoints {

	/**
	 * Has no trailing slash, which fits the leading slash on every path constant.
	 */
	public static final String baseURL = "https://backend.example";

	/**
	 * Only paths built by concatenation with this value follow it; paths spelled with a literal
	 * "v1" do not change if it changes. Because these concatenations are constant expressions,
	 * callers get the values inlined at compile time and must be recompiled after an edit.
	 */
	public static final String apiVersion = "v1";
	
	public static final String GET_OTA_BY_ID_ENDPOINT = "/api/wello/"+apiVersion+"/ota/download/";

	public static final String SYNC_END_POINT = "/api/wello/v1/readings/sync/";

	public static final String VISITOR_SYNC_END_POINT = "/api/wello/v1/visitor/sync/";

	public static final String USER_PROFILE_END_POINT = "/api/wello/v1/user/profile/";

	public static final String CREATE_ACCOUNT_ENDPOINT = "/api/wello/v1/user/";

	public static final String ACCESS_TOKEN_END_POINT = "/oauth2/token/";

	public static final String LOGOUT_END_POINT = "/oauth2/logout/";

	public static final String POST_FITBIT_TOKEN_END_POINT = "/api/wello/v1/fitbit/";

	public static final String GET_FITBIT_STEPS_END_POINT = "/api/wello/v1/fitbit/get-steps/";

	public static final String CARE_TAKER_END_POINT = "/api/wello/v1/user/caretaker/";

	public static final String REGISTER_DEVICE_FOR_PUSH_NOTIFICATION = "/notification/gcm-register/";

	public static final String POST_GCM_KEY_END_POINT = "/notification/gcm/";

	public static final String LOGIN_END_POINT = "/accounts/login/";

	public static final String CHANGE_PASSWORD_END_POINT = "/oauth2/change_password/";

	public static final String CHANGE_EMAIL_END_POINT = "/api/wello/v1/user/change-email/";

	public static final String FORGOT_PASSWORD_END_POINT = "/accounts/forgot-password/";

	public static final String ACCOUNT_DEACTIVATE_END_POINT = "/accounts/deactivate/";

	public static final String BLOOD_PRESSURE_CALIBRATION_END_POINT = "/api/wello/v1/readings/calibration-data/";

	public static final String SETTINGS_END_POINT = "/api/wello/v1/user/settings/";

	/**
	 * Holds the same string as GET_SYNC_ID_BY_TIMESTAMP below. Since it already contains a
	 * "?filter=" query, any extra parameter must be joined with "&".
	 */
	public static final String SYNC_IDS_BETWEEN_DATES_END_POINT = "/api/wello/v1/readings/sync/?filter=_id,timestamp";
	
	public static final String GET_SYNC_ID_BY_TIMESTAMP = "/api/wello/v1/readings/sync/?filter=_id,timestamp";
	
	public static final String SYNC_DATA_SHARING_END_POINT = "/api/wello/v1/readings/share/";
	
	/**
	 * Most filter names here, such as object_temp, spo2, heart_rate and bp_calibration_reading,
	 * are the JSON keys mapped in GetSyncIdsWithModelResponseEvent.AzyncSyncModelResponse; the
	 * greater and less variants below leave out bp_calibration_reading.
	 */
	public static final String SYNC_BETWEEN_DATES_END_POINT_WITH_MODELS = "/api/wello/v1/readings/sync/?filter=ecg_filter,object_temp,respiration_rate,timestamp,spo2,heart_rate,bp,_id,bp_calibration_reading";

	public static final String SYNC_RECORDS_GREATHER_THAN_TIMESTAMP_ENDPOINT = "/api/wello/v1/readings/sync/greater/?filter=ecg_filter,object_temp,respiration_rate,timestamp,spo2,heart_rate,bp,_id";

	public static final String SYNC_RECORDS__LESSER_THAN_TIMESTAMP_ENDPOINT = "/api/wello/v1/readings/sync/less/?filter=ecg_filter,object_temp,respiration_rate,timestamp,spo2,heart_rate,bp,_id";

	public static final String KITO_USER_MANUAL = "https://static.example/res/static/html/user-manual.html";

	/**
	 * Ends with "?" so query parameters can be appended directly.
	 */
	public static final String SUPPORT_FORM_URL = "https://company.example/support.html?";

	public static final String PRIVACY_POLICY_URL = "https://static.example/res/static/html/privacy-policy.html";

	public static final String EULA_URL = "https://static.example/res/static/html/eula.html";

	public static final String OTA_PRODUCTION_END_POINT = "/api/wello/"+apiVersion+"/ota/list/";

	public static final String GET_SYNC_RAW_DATA_END_POINT = "/api/wello/"+apiVersion+"/readings/sync/?filter=_id,raw_data,session_data";

	public static final String GET_SYNC_WITH_RAW_DATA_END_POINT = "/api/wello/"+apiVersion+"/admin/sync/allusers/?filter=ecg_filter,object_temp,respiration_rate,timestamp,spo2,heart_rate,bp,_id,raw_data,session_data";
	
	public static final String GET_SYNC_END_POINT = "/api/wello/"+apiVersion+"/readings/sync/?filter=ecg_filter,object_temp,respiration_rate,timestamp,spo2,heart_rate,bp,_id,bp_calibration_reading";

	public static final String GET_ECG_GRAPH_FOR_SYNC_END_POINT = "/api/wello/"+apiVersion+"/readings/sync/?filter=ecg_graph,_id";
}
