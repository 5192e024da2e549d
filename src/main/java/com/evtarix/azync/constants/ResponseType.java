/*
 * Marks a response outcome as one of two values, SUCCESS or ERROR.
 */
package com.evtarix.azync.constants;

public enum ResponseType {

	SUCCESS, ERROR
}
