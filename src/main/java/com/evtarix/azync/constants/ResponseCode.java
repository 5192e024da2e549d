/*
 * Maps HTTP status codes, plus the sentinels 1 and -1, to enum constants, and turns an exception
 * from a Retrofit call into one of them by way of its response status.
 */
package com.evtarix.azync.constants;

import android.util.Log;

import retrofit.RetrofitError;

public enum ResponseCode {

	BAD_REQUEST(400),
	UNAUTHORIZED(401),
	NOT_FOUND(404),
	OK(200),
	CREATED(201),
	INTERNAL_SERVER_ERROR(500),
	BAD_GATEWAY(502),
	FORBIDDEN(403),
	REQUEST_TIMEOUT(408),
	NETWORK_ERROR(1),
	SERVICE_UNAVAILABLE(503),
	GATEWAY_TIME_OUT(504),
	UNEXPECTED(-1);

	private int error_code;

	private ResponseCode(int error_code){

		this.error_code = error_code;
	}

	public Integer getErrorCode() {

		return error_code;
	}

	/**
	 * Scans values() in declaration order and returns the first match, or null for an unlisted
	 * code: 404 gives NOT_FOUND, 418 gives null.
	 */
	public static ResponseCode fromValue(int error_code) {

		ResponseCode response_code = null;
		for (ResponseCode responseCode : ResponseCode.values()) {

			if (responseCode.error_code == error_code) {

				response_code = responseCode;
				break;
			}
		}

		return response_code;
	}

	/**
	 * Without a RetrofitError, or without an HTTP response, the result is UNEXPECTED; with a
	 * response it is fromValue of the status, so 503 gives SERVICE_UNAVAILABLE but 302 gives null.
	 */
	public static ResponseCode getResonseCode(Exception exception) {

		ResponseCode response_code = null;
		if (exception instanceof RetrofitError) {

			int status_code = 0;
			RetrofitError error_data = (RetrofitError) exception;
			if (error_data.getResponse() != null) {

				status_code = error_data.getResponse().getStatus();
				response_code = ResponseCode.fromValue(status_code);
			}
			else {

				Log.i("retrofit", "retrofit: retrofit has response code null. Eni jaat bare..avu kevi rite thay lya.. jo jo bhura!!!!");

				response_code = ResponseCode.UNEXPECTED;
			}
		}
		else {

			Log.i("retrofit", "retrofit: exception is not instance of RetrofitError. Alya jo biju j kai exception avyu bhura!!!!!");

			response_code = ResponseCode.UNEXPECTED;
		}

		return response_code;
	}

}
