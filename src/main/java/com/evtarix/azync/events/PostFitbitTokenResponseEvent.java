package com.evtarix.azync.events;

/**
 * Answer to the Fitbit token call. Its body is not read; the status and message come from the base
 * class.
 */
public class PostFitbitTokenResponseEvent extends AzResponseEvent {
}
