/*
 * Wraps each sync-related REST call in a validate-then-dispatch step and reports every outcome as
 * a posted event instead of a return value. Each public method first asks its request model to
 * validate itself. A non-empty error map becomes an ERROR event, tagged with a ResponseModel and a
 * BAD_REQUEST or UNAUTHORIZED code, and is posted straight to the shared WelloRequestManager.
 * Otherwise the method builds a Bearer authorization header, formats any timestamps with
 * AzTimestampUtils and starts an asynchronous call on the IAzyncServices proxy. That call's
 * callback hands the result or error to AzyncResponseHandler along with the same ResponseModel and
 * the original request, so callers learn outcomes only by listening for events.
 */
package com.evtarix.azync.sdk;

import com.evtarix.azync.constants.ResponseCode;
import com.evtarix.azync.constants.ResponseModel;
import com.evtarix.azync.constants.ResponseType;
import com.evtarix.azync.events.GetECGBySyncIdResponseEvent;
import com.evtarix.azync.events.GetRawDataBySyncIdResponseEvent;
import com.evtarix.azync.events.GetSyncIdsResponseEvent;
import com.evtarix.azync.events.GetSyncIdsWithModelResponseEvent;
import com.evtarix.azync.events.GetSyncResponseEvent;
import com.evtarix.azync.events.PostSyncResponseEvent;
import com.evtarix.azync.events.PostVisitorSyncResponseEvent;
import com.evtarix.azync.interfaces.IAzyncServices;
import com.evtarix.azync.models.AzyncGetSyncBetweenDateModel;
import com.evtarix.azync.models.AzyncGetSyncIdByTimestamp;
import com.evtarix.azync.models.AzyncGetSyncModel;
import com.evtarix.azync.models.AzyncGetSyncPrevNextModel;
import com.evtarix.azync.models.AzyncSyncModel;
import com.evtarix.azync.utils.AzTimestampUtils;
import com.google.gson.Gson;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;

import java.util.HashMap;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/** This class performs all the sync related tasks, such as 
 * 1. post sync 
 * 2. fetch sync 
 * 3. show list of syncs 
 * 4. fetch previous syncs 
 * 5. fetch next syncs 
 * 6. fetch previous syncs by timestamp 
 * 7. fetch next syncs by timestamp 
 * 8. post visitor sync 
 */
public class AzyncSyncHandler {

	/**
	 * Lazily created single instance handed out by getInstance; it stays null until the first
	 * call.
	 */
	private static AzyncSyncHandler aSyncHandler = null;
	/**
	 * Obtained once when the handler is built. It supplies the service proxy and the response
	 * handler below, and it also receives the validation-error events this class builds itself.
	 */
	WelloRequestManager wrm = WelloRequestManager.getInstance();
	/**
	 * Retrofit service proxy that issues every network call in this class; it is created once per
	 * handler instance.
	 */
	private IAzyncServices azyncService = wrm.createAzyncService();
	/**
	 * Built with the same manager instance that validation errors are posted to, so both outcome
	 * paths share one manager.
	 */
	private AzyncResponseHandler aResponseHandler = new AzyncResponseHandler(
			wrm);

	/**
	 * Private constructor
	 */
	private AzyncSyncHandler() {
	}

	/**
	 * Method responsible for getting the instance of AzyncSyncHandler class
	 * @return handler instance
	 */
	protected static AzyncSyncHandler getInstance() {
		// Only the first call constructs the handler, so the field initializers above run once and
		// later calls reuse the same proxy and response handler.
		if (aSyncHandler == null) {
			aSyncHandler = new AzyncSyncHandler();
		}
		return aSyncHandler;
	}

	/**
	 * This method will fetch all the sync between dates.
	 * @param getSyncBetweenDateModel azync getsyncbetweendate model
	 */
	public void getSyncModelsBetweenDates(
			final AzyncGetSyncBetweenDateModel getSyncBetweenDateModel) {

		// validate returns a map of field errors. An empty map means the request may be sent;
		// otherwise the map becomes the event message.
		Map<String, Object> errors = getSyncBetweenDateModel.validate();

		// Any validation error short-circuits, so no network call is made. This path never checks
		// for an "authentication" key, so every error here is reported as BAD_REQUEST.
		if (errors.size() != 0) {
			GetSyncIdsWithModelResponseEvent getSyncIdResponseEvent = new GetSyncIdsWithModelResponseEvent();
			getSyncIdResponseEvent.setResponseType(ResponseType.ERROR);
			// The request object is attached so a listener can match the error event to the call
			// it issued.
			getSyncIdResponseEvent.setRequestObject(getSyncBetweenDateModel);
			getSyncIdResponseEvent
					.setResponseModel(ResponseModel.GET_SYNC_MODELS_BETWEEN_DATES);
			getSyncIdResponseEvent.setResponseCode(ResponseCode.BAD_REQUEST);
			Gson gson = new Gson();
			// Serializes the whole error map to JSON through the instrumented Gson wrapper, so one
			// message lists every failing field.
			getSyncIdResponseEvent.setMessage(GsonInstrumentation.toJson(gson, errors));
			wrm.post(getSyncIdResponseEvent);
		} else {
			// getAuthentication() is dereferenced without a null check, so this branch relies on
			// validate having passed.
			String accessToken = getSyncBetweenDateModel.getAuthentication()
					.getAccessToken();
			// Builds the bearer header value; for example, an access token abc123 gives "Bearer
			// abc123".
			String authorization = "Bearer " + accessToken;
			// Both ends of the range are converted to time-zone-qualified strings before they are
			// passed to the service.
			String fromTimestamp = AzTimestampUtils
					.getDateTimeWithTimeZone(getSyncBetweenDateModel
							.getFromTimestamp());
			String toTimestamp = AzTimestampUtils
					.getDateTimeWithTimeZone(getSyncBetweenDateModel
							.getToTimestamp());
			// Asynchronous: this returns at once, and Retrofit later invokes exactly one of the
			// two callback methods below. The model parameter is final because the anonymous
			// callback captures it.
			azyncService.getSyncIdsWithModel(authorization, fromTimestamp,
					toTimestamp, new Callback<GetSyncIdsWithModelResponseEvent>() {

						@Override
						public void failure(RetrofitError retrofit_error) {
							// Network, HTTP and conversion failures all arrive here. The same tag
							// and request as the validation branch let listeners treat both kinds
							// of error alike.
							aResponseHandler.failureHandler(retrofit_error, ResponseModel.GET_SYNC_MODELS_BETWEEN_DATES,
									getSyncBetweenDateModel);

						}

						@Override
						public void success(
								GetSyncIdsWithModelResponseEvent getSyncIdResponseEvent,
								Response response) {
							// The body has already been deserialized into the event type; it goes
							// to the shared handler with the raw Response and the same tag.
							aResponseHandler.successHandler(
									getSyncIdResponseEvent,
									response,
									ResponseModel.GET_SYNC_MODELS_BETWEEN_DATES,
									getSyncBetweenDateModel);

						}
					});

		}
	}
	
	
	/**
	 * This method will fetch the next sync records with model. 
	 * @param getSyncRecordPrevNextModel
	 */
	public void getNextSyncRecords(final AzyncGetSyncPrevNextModel getSyncRecordPrevNextModel) {
		// The previous and next queries share AzyncGetSyncPrevNextModel and its validation; only
		// the endpoint and tag differ.
		Map<String, Object> errors = getSyncRecordPrevNextModel.validate();

		// As with the date-range query, no authentication check is made here, so any error maps to
		// BAD_REQUEST.
		if (errors.size() != 0) {
			GetSyncIdsWithModelResponseEvent getSyncResponseEvent = new GetSyncIdsWithModelResponseEvent();
			getSyncResponseEvent.setResponseType(ResponseType.ERROR);
			getSyncResponseEvent.setRequestObject(getSyncRecordPrevNextModel);
			getSyncResponseEvent.setResponseModel(ResponseModel.SYNC_NEXT_RECORDS);
			getSyncResponseEvent.setResponseCode(ResponseCode.BAD_REQUEST);
			Gson gson = new Gson();
			getSyncResponseEvent.setMessage(GsonInstrumentation.toJson(gson, errors));
			wrm.post(getSyncResponseEvent);
		} else {
			String accessToken = getSyncRecordPrevNextModel
					.getAuthentication().getAccessToken();
			String authorization = "Bearer " + accessToken;
			// Only one reference timestamp is sent; the server chooses which records to return
			// relative to it.
			String timestamp = AzTimestampUtils
					.getDateTimeWithTimeZone(getSyncRecordPrevNextModel
							.getTimestamp());
			// The result type is the same as for the between-dates and previous queries, so
			// listeners must use the SYNC_NEXT_RECORDS tag to tell this response apart.
			azyncService.nextSyncRecords(authorization, timestamp,
					new Callback<GetSyncIdsWithModelResponseEvent>() {

						@Override
						public void failure(RetrofitError retrofitError) {
							aResponseHandler.failureHandler(retrofitError,
									ResponseModel.SYNC_NEXT_RECORDS,
									getSyncRecordPrevNextModel);

						}

						@Override
						public void success(
								GetSyncIdsWithModelResponseEvent getSyncIdsResponseEvent,
								Response response) {
							aResponseHandler.successHandler(
									getSyncIdsResponseEvent, response,
									ResponseModel.SYNC_NEXT_RECORDS,
									getSyncRecordPrevNextModel);

						}
					});
		}

	}
	/**
	 * Method which provides the previous Syncs by Timestamp.
	 * @param getSyncRecordPrevNextModel
	 */
	public void getPreviousSyncRecords(final AzyncGetSyncPrevNextModel getSyncRecordPrevNextModel) {
		// Mirror of getNextSyncRecords, differing only in the service method and the
		// SYNC_PREV_RECORDS tag, so the two must be kept in step.
		Map<String, Object> errors = getSyncRecordPrevNextModel.validate();

		if (errors.size() != 0) {
			GetSyncIdsWithModelResponseEvent getSyncIdResponseEvent = new GetSyncIdsWithModelResponseEvent();
			getSyncIdResponseEvent.setResponseType(ResponseType.ERROR);
			getSyncIdResponseEvent.setRequestObject(getSyncRecordPrevNextModel);
			getSyncIdResponseEvent.setResponseModel(ResponseModel.SYNC_PREV_RECORDS);
			getSyncIdResponseEvent.setResponseCode(ResponseCode.BAD_REQUEST);
			Gson gson = new Gson();
			getSyncIdResponseEvent.setMessage(GsonInstrumentation.toJson(gson, errors));
			wrm.post(getSyncIdResponseEvent);
		} else {
			String accessToken = getSyncRecordPrevNextModel
					.getAuthentication().getAccessToken();
			String authorization = "Bearer " + accessToken;
			String timestamp = AzTimestampUtils
					.getDateTimeWithTimeZone(getSyncRecordPrevNextModel
							.getTimestamp());
			// Shares the response type used by the next and between-dates queries; only the tag
			// distinguishes it.
			azyncService.previousSyncRecords(authorization, timestamp,
					new Callback<GetSyncIdsWithModelResponseEvent>() {

						@Override
						public void failure(RetrofitError retrofitError) {
							aResponseHandler.failureHandler(retrofitError,
									ResponseModel.SYNC_PREV_RECORDS,
									getSyncRecordPrevNextModel);

						}

						@Override
						public void success(
								GetSyncIdsWithModelResponseEvent getSyncIdsResponseEvent,
								Response response) {
							aResponseHandler.successHandler(
									getSyncIdsResponseEvent, response,
									ResponseModel.SYNC_PREV_RECORDS,
									getSyncRecordPrevNextModel);

						}
					});
		}

	}
	
	
	

	/**
	 * This method which gets Sync Ids between two dates.
	 * @param getSyncBetweenDateModel
	 */
	public void getSyncIdsBetweenDates(
			final AzyncGetSyncBetweenDateModel getSyncBetweenDateModel) {

		// Same range validation as getSyncModelsBetweenDates, but this variant reports through
		// GetSyncIdsResponseEvent rather than the with-model event.
		Map<String, Object> errors = getSyncBetweenDateModel.validate();

		if (errors.size() != 0) {
			GetSyncIdsResponseEvent getSyncIdResponseEvent = new GetSyncIdsResponseEvent();
			getSyncIdResponseEvent.setResponseType(ResponseType.ERROR);
			getSyncIdResponseEvent.setRequestObject(getSyncBetweenDateModel);
			getSyncIdResponseEvent
					.setResponseModel(ResponseModel.GET_SYNC_IDS_BETWEEN_DATES);
			getSyncIdResponseEvent.setResponseCode(ResponseCode.BAD_REQUEST);
			Gson gson = new Gson();
			getSyncIdResponseEvent.setMessage(GsonInstrumentation.toJson(gson, errors));
			wrm.post(getSyncIdResponseEvent);
		} else {
			String accessToken = getSyncBetweenDateModel.getAuthentication()
					.getAccessToken();
			String authorization = "Bearer " + accessToken;
			String fromTimestamp = AzTimestampUtils
					.getDateTimeWithTimeZone(getSyncBetweenDateModel
							.getFromTimestamp());
			String toTimestamp = AzTimestampUtils
					.getDateTimeWithTimeZone(getSyncBetweenDateModel
							.getToTimestamp());
			// Same from/to strings as the with-model query, sent to the ids-only endpoint.
			azyncService.getSyncIds(authorization, fromTimestamp, toTimestamp,
					new Callback<GetSyncIdsResponseEvent>() {

						@Override
						public void failure(RetrofitError retrofit_error) {
							aResponseHandler.failureHandler(retrofit_error, ResponseModel.GET_SYNC_IDS_BETWEEN_DATES,
									getSyncBetweenDateModel);

						}

						@Override
						public void success(
								GetSyncIdsResponseEvent getSyncIdResponseEvent,
								Response response) {
							aResponseHandler.successHandler(
									getSyncIdResponseEvent,
									response,
									ResponseModel.GET_SYNC_IDS_BETWEEN_DATES,
									getSyncBetweenDateModel);

						}
					});

		}
	}

	/**
	 *	This method which gets a single sync record based on sync id.
	 * @param azyncGetSyncModel  Azync GetSync Model
	 */
	public void getSyncRecord(final AzyncGetSyncModel azyncGetSyncModel) {

		// For lookups by sync id, the error code depends on which fields failed validation.
		Map<String, Object> errors = azyncGetSyncModel.validate();

		if (errors.size() != 0) {
			GetSyncResponseEvent getSyncResponseEvent = new GetSyncResponseEvent();
			getSyncResponseEvent.setResponseType(ResponseType.ERROR);
			getSyncResponseEvent.setRequestObject(azyncGetSyncModel);
			getSyncResponseEvent.setResponseModel(ResponseModel.GET_SYNC_BY_ID);
			// An "authentication" key wins over other errors. For example, errors {authentication,
			// syncID} give UNAUTHORIZED, while {syncID} alone gives BAD_REQUEST.
			if (errors.containsKey("authentication")) {
				getSyncResponseEvent.setResponseCode(ResponseCode.UNAUTHORIZED);
			} else {
				getSyncResponseEvent.setResponseCode(ResponseCode.BAD_REQUEST);
			}
			Gson gson = new Gson();
			getSyncResponseEvent.setMessage(GsonInstrumentation.toJson(gson, errors));
			wrm.post(getSyncResponseEvent);
		} else {

			String access_token = azyncGetSyncModel.getAuthentication()
					.getAccessToken();
			String authorization = "Bearer " + access_token;
			// The sync id from the model is sent as given; only the authorization header is
			// derived.
			azyncService.getSyncByID(authorization,
					azyncGetSyncModel.getSyncID(),
					new Callback<GetSyncResponseEvent>() {

						@Override
						public void failure(RetrofitError retrofit_error) {
							aResponseHandler.failureHandler(retrofit_error,
									ResponseModel.GET_SYNC_BY_ID,
									azyncGetSyncModel);

						}

						@Override
						public void success(
								GetSyncResponseEvent getSyncResponseEvent,
								Response response) {
							aResponseHandler.successHandler(
									getSyncResponseEvent, response,
									ResponseModel.GET_SYNC_BY_ID,
									azyncGetSyncModel);
						}
					});

		}
	}

	/**
	 *	This method gets Sync record with Raw data based on sync id.
	 * @param azyncGetSyncModel AzyncGetSyncModel 
	 */
	public void getSyncWithRawDataByID(
			final AzyncGetSyncModel azyncGetSyncModel) {

		// Both the error and result events reuse GET_SYNC_BY_ID, the same tag as getSyncRecord, so
		// a listener cannot tell these two requests apart by tag alone.
		Map<String, Object> errors = azyncGetSyncModel.validate();

		if (errors.size() != 0) {
			GetSyncResponseEvent getSyncResponseEvent = new GetSyncResponseEvent();
			getSyncResponseEvent.setResponseType(ResponseType.ERROR);
			getSyncResponseEvent.setRequestObject(azyncGetSyncModel);
			getSyncResponseEvent.setResponseModel(ResponseModel.GET_SYNC_BY_ID);
			if (errors.containsKey("authentication")) {
				getSyncResponseEvent.setResponseCode(ResponseCode.UNAUTHORIZED);
			} else {
				getSyncResponseEvent.setResponseCode(ResponseCode.BAD_REQUEST);
			}
			Gson gson = new Gson();
			getSyncResponseEvent.setMessage(GsonInstrumentation.toJson(gson, errors));
			wrm.post(getSyncResponseEvent);
		} else {

			String access_token = azyncGetSyncModel.getAuthentication()
					.getAccessToken();
			String authorization = "Bearer " + access_token;
			// Only the service endpoint differs from getSyncRecord; the result is still a
			// GetSyncResponseEvent tagged GET_SYNC_BY_ID.
			azyncService.getSyncWithRawDataByID(authorization,
					azyncGetSyncModel.getSyncID(),
					new Callback<GetSyncResponseEvent>() {

						@Override
						public void failure(RetrofitError retrofit_error) {
							aResponseHandler.failureHandler(retrofit_error,
									ResponseModel.GET_SYNC_BY_ID,
									azyncGetSyncModel);

						}

						@Override
						public void success(
								GetSyncResponseEvent getSyncResponseEvent,
								Response response) {
							aResponseHandler.successHandler(
									getSyncResponseEvent, response,
									ResponseModel.GET_SYNC_BY_ID,
									azyncGetSyncModel);
						}
					});

		}
	}

	/**
	 *  Method which gets a single sync record with Timestamp.
	 * @param azyncGetSyncIdByTimestamp model
	 */
	public void getSyncRecordByTimestamp(
			final AzyncGetSyncIdByTimestamp azyncGetSyncIdByTimestamp) {

		// The timestamp model follows the same rule: any authentication error gives UNAUTHORIZED,
		// and anything else gives BAD_REQUEST.
		Map<String, Object> errors = azyncGetSyncIdByTimestamp.validate();

		if (errors.size() != 0) {
			// Lookup by timestamp reports through the ids event type, not the single-sync event.
			GetSyncIdsResponseEvent getSyncResponseEvent = new GetSyncIdsResponseEvent();
			getSyncResponseEvent.setResponseType(ResponseType.ERROR);
			getSyncResponseEvent.setRequestObject(azyncGetSyncIdByTimestamp);
			getSyncResponseEvent
					.setResponseModel(ResponseModel.GET_SYNC_BY_TIMESTAMP);
			if (errors.containsKey("authentication")) {
				getSyncResponseEvent.setResponseCode(ResponseCode.UNAUTHORIZED);
			} else {
				getSyncResponseEvent.setResponseCode(ResponseCode.BAD_REQUEST);
			}
			Gson gson = new Gson();
			getSyncResponseEvent.setMessage(GsonInstrumentation.toJson(gson, errors));
			wrm.post(getSyncResponseEvent);
		} else {

			String access_token = azyncGetSyncIdByTimestamp.getAuthentication()
					.getAccessToken();
			String authorization = "Bearer " + access_token;
			// Query a window of one millisecond on either side of the given date
			String fromTimestamp = AzTimestampUtils.getDateTimeWithTimeZone(
					AzTimestampUtils.addMillisecondsToDate(
							azyncGetSyncIdByTimestamp.getDate(), -1));
			// Example: for a date at t milliseconds, the range runs from t−1 to t+1, so a sync
			// stored at exactly t lies strictly inside it whether the server treats the bounds as
			// inclusive or exclusive.
			String toTimestamp = AzTimestampUtils.getDateTimeWithTimeZone(
					AzTimestampUtils.addMillisecondsToDate(
							azyncGetSyncIdByTimestamp.getDate(), 1));
			// The response is a list-of-ids event tagged GET_SYNC_BY_TIMESTAMP; a listener reads
			// the matching ids from it.
			azyncService.getSyncIdByTimestamp(authorization, fromTimestamp,
					toTimestamp, new Callback<GetSyncIdsResponseEvent>() {

						@Override
						public void failure(RetrofitError retrofitError) {
							aResponseHandler.failureHandler(retrofitError,
									ResponseModel.GET_SYNC_BY_TIMESTAMP,
									azyncGetSyncIdByTimestamp);
						}

						@Override
						public void success(
								GetSyncIdsResponseEvent getSyncIdsResponseEvent,
								Response response) {
							aResponseHandler.successHandler(
									getSyncIdsResponseEvent, response,
									ResponseModel.GET_SYNC_BY_TIMESTAMP,
									azyncGetSyncIdByTimestamp);
						}
					});
		}

	}

	/**
	 * Method gets Raw data based on sync id.
	 * 
	 * @param azyncGetSyncModel
	 *            -> model holding the sync id
	 */
	public void getRawDataBySyncId(final AzyncGetSyncModel azyncGetSyncModel) {

		// Same validation and authentication rule as the other by-id lookups, with its own event
		// type and tag.
		Map<String, Object> errors = azyncGetSyncModel.validate();

		if (errors.size() != 0) {
			GetRawDataBySyncIdResponseEvent getSyncResponseEvent = new GetRawDataBySyncIdResponseEvent();
			getSyncResponseEvent.setResponseType(ResponseType.ERROR);
			getSyncResponseEvent.setRequestObject(azyncGetSyncModel);
			getSyncResponseEvent
					.setResponseModel(ResponseModel.GET_RAW_DATA_BY_SYNC_ID);
			if (errors.containsKey("authentication")) {
				getSyncResponseEvent.setResponseCode(ResponseCode.UNAUTHORIZED);
			} else {
				getSyncResponseEvent.setResponseCode(ResponseCode.BAD_REQUEST);
			}
			Gson gson = new Gson();
			getSyncResponseEvent.setMessage(GsonInstrumentation.toJson(gson, errors));
			wrm.post(getSyncResponseEvent);
		} else {

			String access_token = azyncGetSyncModel.getAuthentication()
					.getAccessToken();
			String authorization = "Bearer " + access_token;
			// The sync id goes to getSyncRawDataAndSessionData, and the result arrives as a
			// GetRawDataBySyncIdResponseEvent tagged GET_RAW_DATA_BY_SYNC_ID.
			azyncService.getSyncRawDataAndSessionData(authorization,
					azyncGetSyncModel.getSyncID(),
					new Callback<GetRawDataBySyncIdResponseEvent>() {

						@Override
						public void failure(RetrofitError retrofit_error) {
							aResponseHandler.failureHandler(retrofit_error,
									ResponseModel.GET_RAW_DATA_BY_SYNC_ID,
									azyncGetSyncModel);

						}

						@Override
						public void success(
								GetRawDataBySyncIdResponseEvent getSyncResponseEvent,
								Response response) {
							aResponseHandler.successHandler(
									getSyncResponseEvent, response,
									ResponseModel.GET_RAW_DATA_BY_SYNC_ID,
									azyncGetSyncModel);
						}
					});

		}
	}

	/**
	 * Method gets ECG data based on sync id.
	 * 
	 * @param azyncGetSyncModel
	 *            -> model holding the sync id
	 */
	public void getEcgBySyncId(final AzyncGetSyncModel azyncGetSyncModel) {

		// Same validation flow as getRawDataBySyncId, reported through the ECG event type and the
		// GET_ECG_BY_SYNC_ID tag.
		Map<String, Object> errors = azyncGetSyncModel.validate();

		if (errors.size() != 0) {
			GetECGBySyncIdResponseEvent getSyncResponseEvent = new GetECGBySyncIdResponseEvent();
			getSyncResponseEvent.setResponseType(ResponseType.ERROR);
			getSyncResponseEvent.setRequestObject(azyncGetSyncModel);
			getSyncResponseEvent
					.setResponseModel(ResponseModel.GET_ECG_BY_SYNC_ID);
			if (errors.containsKey("authentication")) {
				getSyncResponseEvent.setResponseCode(ResponseCode.UNAUTHORIZED);
			} else {
				getSyncResponseEvent.setResponseCode(ResponseCode.BAD_REQUEST);
			}
			Gson gson = new Gson();
			getSyncResponseEvent.setMessage(GsonInstrumentation.toJson(gson, errors));
			wrm.post(getSyncResponseEvent);
		} else {

			String access_token = azyncGetSyncModel.getAuthentication()
					.getAccessToken();
			String authorization = "Bearer " + access_token;
			// Only the endpoint, response type and tag distinguish this call from the other
			// lookups by sync id.
			azyncService.getECGBySyncID(authorization,
					azyncGetSyncModel.getSyncID(),
					new Callback<GetECGBySyncIdResponseEvent>() {

						@Override
						public void failure(RetrofitError retrofit_error) {
							aResponseHandler.failureHandler(retrofit_error,
									ResponseModel.GET_ECG_BY_SYNC_ID,
									azyncGetSyncModel);

						}

						@Override
						public void success(
								GetECGBySyncIdResponseEvent getSyncResponseEvent,
								Response response) {
							aResponseHandler.successHandler(
									getSyncResponseEvent, response,
									ResponseModel.GET_ECG_BY_SYNC_ID,
									azyncGetSyncModel);
						}
					});

		}
	}

	/**
	 * This method  Posts Sync data to Azync system.
	 * @param syncPayload SyncPayload
	 */
	public void postSync(final AzyncSyncModel syncPayload) {

		// Posting is validated like the reads, so a rejected payload is never sent.
		Map<String, Object> errors = syncPayload.validate();
		if (errors.size() != 0) {
			PostSyncResponseEvent postSyncResponseEvent = new PostSyncResponseEvent();
			postSyncResponseEvent.setResponseType(ResponseType.ERROR);
			postSyncResponseEvent.setRequestObject(syncPayload);
			postSyncResponseEvent.setResponseModel(ResponseModel.POST_SYNC);
			if (errors.containsKey("authentication")) {
				postSyncResponseEvent.setResponseCode(ResponseCode.UNAUTHORIZED);
			} else {
				postSyncResponseEvent.setResponseCode(ResponseCode.BAD_REQUEST);
			}
			Gson gson = new Gson();
			postSyncResponseEvent.setMessage(GsonInstrumentation.toJson(gson, errors));
			wrm.post(postSyncResponseEvent);
		} else {
			String access_token = syncPayload.getAuthentication()
					.getAccessToken();
			String authorization = "Bearer " + access_token;
			// A null session-data map is replaced with an empty one on the caller's own model, so
			// the request body always carries a map. The caller also sees this change after the
			// call returns.
			if(syncPayload.getSessionData()==null){
				syncPayload.setSessionData(new HashMap<>());
			}
			// The payload object itself is the request body, after the session-data normalization
			// above.
			azyncService.postSync(authorization, syncPayload,
					new Callback<PostSyncResponseEvent>() {

						@Override
						public void failure(RetrofitError retrofit_error) {
							// The failure event carries the same payload, including any
							// session-data map filled in above.
							aResponseHandler.failureHandler(retrofit_error,
									ResponseModel.POST_SYNC, syncPayload);

						}

						@Override
						public void success(
								PostSyncResponseEvent syncResponseEvent,
								Response syncResponse) {
							// The success event is tagged POST_SYNC and carries the payload that
							// was sent.
							aResponseHandler.successHandler(syncResponseEvent,
									syncResponse, ResponseModel.POST_SYNC,
									syncPayload);
						}
					});

		}
	}

	/**
	 * This method Posts Visitor Sync data to Azync system
	 * 	 @param syncPayload SyncPayload
	 */
	public void postVisitorSync(final AzyncSyncModel syncPayload) {
		// Same flow as postSync, except for the visitor endpoint, the PostVisitorSyncResponseEvent
		// type and the POST_VISITOR_SYNC tag.
		Map<String, Object> errors = syncPayload.validate();

		if (errors.size() != 0) {
			PostVisitorSyncResponseEvent postVisitorSyncResponse = new PostVisitorSyncResponseEvent();
			postVisitorSyncResponse.setResponseType(ResponseType.ERROR);
			postVisitorSyncResponse.setRequestObject(syncPayload);
			postVisitorSyncResponse
					.setResponseModel(ResponseModel.POST_VISITOR_SYNC);
			// Any authentication error gives UNAUTHORIZED; all other validation errors give
			// BAD_REQUEST.
			if (errors.containsKey("authentication")) {
				postVisitorSyncResponse
						.setResponseCode(ResponseCode.UNAUTHORIZED);
			} else {
				postVisitorSyncResponse
						.setResponseCode(ResponseCode.BAD_REQUEST);
			}
			Gson gson = new Gson();
			postVisitorSyncResponse.setMessage(GsonInstrumentation.toJson(gson, errors));
			wrm.post(postVisitorSyncResponse);
		} else {
			String access_token = syncPayload.getAuthentication()
					.getAccessToken();
			String authorization = "Bearer " + access_token;
			// Same null-to-empty session-data step as postSync, applied to the caller's model
			// before it is sent.
			if(syncPayload.getSessionData()==null){
				syncPayload.setSessionData(new HashMap<>());
			}
			// Sent to the visitor endpoint with the same bearer header format as every other call
			// in this class.
			azyncService.postVisitorSync(authorization, syncPayload,
					new Callback<PostVisitorSyncResponseEvent>() {

						@Override
						public void failure(RetrofitError retrofit_error) {
							aResponseHandler.failureHandler(retrofit_error,
									ResponseModel.POST_VISITOR_SYNC,
									syncPayload);
						}

						@Override
						public void success(
								PostVisitorSyncResponseEvent syncResponseEvent,
								Response syncResponse) {
							// Success goes through the shared handler tagged POST_VISITOR_SYNC, so
							// listeners can separate visitor posts from regular posts.
							aResponseHandler.successHandler(syncResponseEvent,
									syncResponse,
									ResponseModel.POST_VISITOR_SYNC,
									syncPayload);
						}
					});
		}

	}
}
