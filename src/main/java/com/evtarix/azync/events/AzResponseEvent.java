package com.evtarix.azync.events;

import com.evtarix.azync.constants.ResponseCode;
import com.evtarix.azync.constants.ResponseModel;
import com.evtarix.azync.constants.ResponseType;
import com.google.gson.Gson;

/**
 * Base of every event the SDK posts: which call it answers (response model), whether it succeeded
 * (response type), the status (response code), the request it answers, a message and the server's
 * error code. None of these fields is @Expose, so a response body never overwrites them.
 */
public abstract class AzResponseEvent {

	protected ResponseCode responseCode;
	protected ResponseType responseType;
	protected ResponseModel responseModel;
	/**
	 * Transient, so getResponse() does not print the request's credentials.
	 */
	protected transient Object requestObject;
	protected String message;
	protected int errorCode;

	public ResponseCode getResponseCode() {
		return responseCode;
	}

	public void setResponseCode(ResponseCode responseCode) {
		this.responseCode = responseCode;
	}

	public ResponseType getResponseType() {
		return responseType;
	}

	public void setResponseType(ResponseType responseType) {
		this.responseType = responseType;
	}

	public ResponseModel getResponseModel() {
		return responseModel;
	}

	public void setResponseModel(ResponseModel responseModel) {
		this.responseModel = responseModel;
	}

	public Object getRequestObject() {
		return requestObject;
	}

	public void setRequestObject(Object requestObject) {
		this.requestObject = requestObject;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	/**
	 * The whole event as JSON.
	 */
	public String getResponse() {
		return new Gson().toJson(this);
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + " [responseCode=" + responseCode + ", responseType=" + responseType
				+ ", responseModel=" + responseModel + ", message=" + message + "]";
	}
}
