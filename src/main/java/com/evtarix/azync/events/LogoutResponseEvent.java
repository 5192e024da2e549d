package com.evtarix.azync.events;

/**
 * Answer to the logout call. Its body is not read; the status and message come from the base
 * class.
 */
public class LogoutResponseEvent extends AzResponseEvent {
}
