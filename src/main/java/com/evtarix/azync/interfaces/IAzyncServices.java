/*
 * Declares the REST endpoints as a Retrofit interface. A RestAdapter turns each method into an
 * HTTP call on its path: request models go as @Body, login and token refresh go as form fields,
 * and replies are parsed into the matching response event class. Methods ending in a Callback run
 * asynchronously and report through it, while those returning an event block the calling thread
 * until the reply arrives. Every method except signUp, login, refresh_token and forgotPassword
 * takes its Authorization header value from the caller, sent exactly as passed with no prefix
 * added.
 */
package com.evtarix.azync.interfaces;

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
import com.evtarix.azync.models.AzyncBloodCalibrationModel;
import com.evtarix.azync.models.AzyncCareTakerModel;
import com.evtarix.azync.models.AzyncChangeEmailModel;
import com.evtarix.azync.models.AzyncChangePasswordModel;
import com.evtarix.azync.models.AzyncDeactivateAccountModel;
import com.evtarix.azync.models.AzyncForgotPasswordModel;
import com.evtarix.azync.models.AzyncPostFitbitTokenModel;
import com.evtarix.azync.models.AzyncPostGCMKeyModel;
import com.evtarix.azync.models.AzyncPutCareTakerModel;
import com.evtarix.azync.models.AzyncRegisterDeviceGCMModel;
import com.evtarix.azync.models.AzyncSettingsModel;
import com.evtarix.azync.models.AzyncSignUpModel;
import com.evtarix.azync.models.AzyncSyncDataShareModel;
import com.evtarix.azync.models.AzyncSyncModel;
import com.evtarix.azync.models.AzyncUserProfileModel;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.Headers;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Query;

public interface IAzyncServices {


	/** Sign Up API **/

	@POST("/api/wello/v1/user/")
	@Headers("Content-Type: application/json")
	public void signUp(@Body AzyncSignUpModel azyncSignUpModel, Callback<SignUpResponseEvent> callback);



	/** Change Password API **/
	@POST("/oauth2/change_password/")
	@Headers("Content-Type: application/json")
	public void changePassword(@Header("Authorization") String accessToken,
			@Body AzyncChangePasswordModel azyncChangePasswordModel, Callback<ChangePasswordResponseEvent> callback);

	/** Change Email API **/
	@PUT("/api/wello/v1/user/change-email/")
	@Headers("Content-Type: application/json")
	public void changeEmail(@Header("Authorization") String accessToken,
			@Body AzyncChangeEmailModel azyncChangeEmailModel, Callback<ChangeEmailResponseEvent> callback);

	/** Deactivate Account API **/
	@POST("/accounts/deactivate/")
	@Headers("Content-Type: application/json")
	public void deactivateAccount(@Header("Authorization") String accessToken,
			@Body AzyncDeactivateAccountModel azyncDeactivateAccountModel, Callback<DeactivateResponseEvent> callback);

	/** Log In API **/
	@FormUrlEncoded
	@POST("/accounts/login/")
	public void login(@Field("username") String username, @Field("password") String password,
			@Field("client_id") String client_id, @Field("grant_type") String grant_type,
			@Field("dev_id") String dev_id, Callback<LoginResponseEvent> callback);

	/** Refresh Token API **/
	@FormUrlEncoded
	@POST("/oauth2/token/")
	public void refresh_token(@Field("grant_type") String grant_type, @Field("refresh_token") String refresh_token,
			Callback<LoginResponseEvent> callback);

	/** Forgot Password API **/
	@POST("/accounts/forgot-password/")
	@Headers("Content-Type: application/json")
	public void forgotPassword(@Body AzyncForgotPasswordModel azyncForgotPasswordModel,
			Callback<ForgotPasswordResponseEvent> callback);

	/** POST GCM API **/
	@POST("/notification/gcm/")
	public void postGcmKey(@Header("Authorization") String accessToken, @Body AzyncPostGCMKeyModel azyncPostGCMKeyModel,
			Callback<PostGCMKeyResponseEvent> callback);

	/** Register Device for Push Notification API **/
	@PUT("/notification/gcm-register/")
	public void registerDeviceForPushNotification(@Header("Authorization") String accessToken,
			@Body AzyncRegisterDeviceGCMModel azyncRegisterDeviceGCMModel, Callback<RegisterDeviceGCMResponseEvent> callback);

	/** Post Sync API **/
	@POST("/api/wello/v1/readings/sync/")
	@Headers("Content-Type: application/json")
	public void postSync(@Header("Authorization") String authToken, @Body AzyncSyncModel azyncSyncModel,
			Callback<PostSyncResponseEvent> callback);

	/** Sync Synchronous API **/
	@POST("/api/wello/v1/readings/sync/")
	public PostSyncResponseEvent postSync(@Header("Authorization") String accessToken,
			@Body AzyncSyncModel azyncSyncModel);

	/** Log Out API **/
	@GET("/oauth2/logout/")
	public void logout(@Header("Authorization") String accessToken, Callback<LogoutResponseEvent> callback);

	/** Next Sync Records API **/
	@GET("/api/wello/v1/readings/sync/greater/?filter=ecg_filter,object_temp,respiration_rate,timestamp,spo2,heart_rate,bp,_id")
	@Headers("Content-Type: application/json")
	public void nextSyncRecords(@Header("Authorization") String accessToken, @Query("timestamp") String timeStampFiler,
			Callback<GetSyncIdsWithModelResponseEvent> callback);

	/** Previous Sync Records API **/
	@GET("/api/wello/v1/readings/sync/less/?filter=ecg_filter,object_temp,respiration_rate,timestamp,spo2,heart_rate,bp,_id")
	@Headers("Content-Type: application/json")
	public void previousSyncRecords(@Header("Authorization") String accessToken,
			@Query("timestamp") String timeStampFiler, Callback<GetSyncIdsWithModelResponseEvent> callback);

	/** User Profile API **/
	@GET("/api/wello/v1/user/profile/")
	public void getUserProfile(@Header("Authorization") String accessToken, Callback<UserProfileResponseEvent> callback);

	/**
	 * Synchronous twin of the callback getUserProfile; Java tells the overloads apart by parameter
	 * count. Retrofit runs this one on the calling thread and either returns the parsed event or
	 * throws RetrofitError on failure, so it belongs off Android's main thread. postSync,
	 * getSyncIdByTimestamp, getOtaList and getCareTakerList follow the same pattern, each sharing
	 * its path and response type with its callback form.
	 */
	@GET("/api/wello/v1/user/profile/")
	public UserProfileResponseEvent getUserProfile(@Header("Authorization") String accessToken);

	/** Update User Profile API **/
	@PUT("/api/wello/v1/user/profile/")
	public void updateUserProfile(@Header("Authorization") String accessToken,
			@Body AzyncUserProfileModel azyncUserProfileModel, Callback<PutUserProfileResponseEvent> callback);

	/** Get Sync ID by timestamp(from and to) API **/
	@GET("/api/wello/v1/readings/sync/?filter=_id,timestamp")
	@Headers("Content-Type: application/json")
	public void getSyncIdByTimestamp(@Header("Authorization") String accessToken, @Query("from_ts") String from_ts,
			@Query("to_ts") String to_ts, Callback<GetSyncIdsResponseEvent> callback);

	/** GetSyncID by timestamp(from and to) Synchronous API **/
	@GET("/api/wello/v1/readings/sync/?filter=_id,timestamp")
	@Headers("Content-Type: application/json")
	public GetSyncIdsResponseEvent getSyncIdByTimestamp(@Header("Authorization") String accessToken,
			@Query("from_ts") String from_ts, @Query("to_ts") String to_ts);

	/** Get Sync ID and Raw Data by Sync ID API **/
	@GET("/api/wello/v1/readings/sync/?filter=_id,raw_data,session_data")
	@Headers("Content-Type: application/json")
	public void getSyncRawDataAndSessionData(@Header("Authorization") String accessToken,
			@Query("sync_id") String sync_id, Callback<GetRawDataBySyncIdResponseEvent> callback);

	/** Get Sync Data by Sync ID API **/
	@GET("/api/wello/v1/readings/sync/?filter=ecg_filter,object_temp,respiration_rate,timestamp,spo2,heart_rate,bp,_id,bp_calibration_reading")
	@Headers("Content-Type: application/json")
	public void getSyncByID(@Header("Authorization") String accessToken, @Query("sync_id") String sync_id,
			Callback<GetSyncResponseEvent> callback);

	/** Get ECG by Sync ID API **/
	@GET("/api/wello/v1/readings/sync/?filter=ecg_graph,_id")
	@Headers("Content-Type: application/json")
	public void getECGBySyncID(@Header("Authorization") String accessToken, @Query("sync_id") String sync_id,
			Callback<GetECGBySyncIdResponseEvent> callback);

	/** Get Sync ID by timestamp(from and to) API **/
	@GET("/api/wello/v1/readings/sync/?filter=_id,timestamp")
	@Headers("Content-Type: application/json")
	public void getSyncIds(@Header("Authorization") String accessToken, @Query("from_ts") String from_ts,
			@Query("to_ts") String to_ts, Callback<GetSyncIdsResponseEvent> callback);

	/** Get Sync Data by timestamp(from and to) API **/
	@GET("/api/wello/v1/readings/sync/?filter=ecg_filter,object_temp,respiration_rate,timestamp,spo2,heart_rate,bp,_id,bp_calibration_reading")
	@Headers("Content-Type: application/json")
	public void getSyncIdsWithModel(@Header("Authorization") String accessToken, @Query("from_ts") String from_ts,
			@Query("to_ts") String to_ts, Callback<GetSyncIdsWithModelResponseEvent> callback);

	/** OTA File List API - Synchronous **/
	@GET("/api/wello/v1/ota/list/")
	public OtaListResponseEvent getOtaList(@Header("Authorization") String accessToken,
			@Query("device_family") String device_family, @Query("model") String model);

	/** OTA File List API **/
	@GET("/api/wello/v1/ota/list/")
	public void getOtaList(@Header("Authorization") String accessToken, @Query("device_family") String device_family,
			@Query("model") String model, Callback<OtaListResponseEvent> callback);

	/** OTA File Download API **/
	@GET("/api/wello/v1/ota/download/")
	public void getOtaById(@Header("Authorization") String accessToken, @Query("ota_id") String ota_id,
			Callback<GetOtaFileInfoResponseEvent> callback);

	/** POST Fitbit Token API **/
	@POST("/api/wello/v1/fitbit/")
	public void postFitbitToken(@Header("Authorization") String authorization,
			@Body AzyncPostFitbitTokenModel azyncPostFitbitTokenModel, Callback<PostFitbitTokenResponseEvent> callback);

	/** GET Fitbit Steps API **/
	@GET("/api/wello/v1/fitbit/get-steps/")
	public void getFitbitSteps(@Header("Authorization") String accessToken, @Query("date") String date,
			Callback<GetFitbitStepsResponseEvent> callback);

	/** Visitor Sync API **/
	@POST("/api/wello/v1/visitor/sync/")
	@Headers("Content-Type: application/json")
	public void postVisitorSync(@Header("Authorization") String authToken, @Body AzyncSyncModel azyncSyncModel,
			Callback<PostVisitorSyncResponseEvent> callback);

	/** Get BP Calibration API **/
	@GET("/api/wello/v1/readings/calibration-data/")
	public void getBPCalibrationData(@Header("Authorization") String authToken,
			Callback<GetBPCalibrationResponseEvent> callback);

	/** Post BP Calibration API **/
	@POST("/api/wello/v1/readings/calibration-data/")
	public void postBPCalibrationData(@Header("Authorization") String authToken,
			@Body AzyncBloodCalibrationModel azyncBloodCalibrationModel, Callback<PostBPCalibrationResponseEvent> callback);

	/** Sync Data Sharing API **/
	@POST("/api/wello/v1/readings/share/")
	public void syncDataSharing(@Header("Authorization") String authToken,
			@Body AzyncSyncDataShareModel azyncSyncDataShareModel, Callback<PostSyncDataSharingResponseEvent> callback);

	/** Get Care Taker API **/
	@GET("/api/wello/v1/user/caretaker/")
	public void getCareTakerList(@Header("Authorization") String authToken, Callback<GetCareTakerResponseEvent> callback);

	/** Get Care Taker Synchronous API **/
	@GET("/api/wello/v1/user/caretaker/")
	public GetCareTakerResponseEvent getCareTakerList(@Header("Authorization") String authToken);

	/** Post Care Taker API **/
	@POST("/api/wello/v1/user/caretaker/")
	public void postCareTaker(@Header("Authorization") String authToken, @Body AzyncCareTakerModel azyncCareTakerModel,
			Callback<PostCareTakerResponseEvent> callback);

	/** Put Care Taker API **/
	@PUT("/api/wello/v1/user/caretaker/")
	public void putCareTaker(@Header("Authorization") String authToken,
			@Body AzyncPutCareTakerModel azyncPutCareTakerModel, Callback<PutCareTakerResponseEvent> callback);

	/** Get Sync Data by Sync ID and with RAW Data API **/
	@GET("/api/wello/v1/admin/sync/allusers/?filter=ecg_filter,object_temp,respiration_rate,timestamp,spo2,heart_rate,bp,_id,raw_data,session_data")
	@Headers("Content-Type: application/json")
	public void getSyncWithRawDataByID(@Header("Authorization") String accessToken, @Query("sync_id") String sync_id,
			Callback<GetSyncResponseEvent> callback);

	/** Get Settings API **/
	@GET("/api/wello/v1/user/settings/")
	public void getSettings(@Header("Authorization") String accessToken, Callback<SettingsResponseEvent> callback);

	/** Put Settings API **/
	@PUT("/api/wello/v1/user/settings/")
    public void putSettings(@Header("Authorization") String accessToken, @Body AzyncSettingsModel azyncSettingsPutModel, Callback<SettingsResponseEvent> callback);

}
