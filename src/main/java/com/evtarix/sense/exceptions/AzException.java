/*
 * Checked exception that pairs a message with an AzErrorCode; constructors take the code's own
 * text, a custom string, or both, and default the code to UNEXPECTED_ERROR.
 */
package com.evtarix.sense.exceptions;

public class AzException extends Exception {

	private static final long serialVersionUID = 1L;
	AzErrorCode errorCode;

	public AzException(AzErrorCode errorCode) {
		super(errorCode.message);
		this.errorCode = errorCode;
	}

	public AzException(String message) {
		super(message);
		this.errorCode = AzErrorCode.UNEXPECTED_ERROR;
	}
	
	public AzException(AzErrorCode errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
	}

	public AzErrorCode getErrorCode() {
		return errorCode;
	}

}
