package com.evtarix.azync.events;

/**
 * Answer to the change-password call. Its body is not read; the status and message come from the base
 * class.
 */
public class ChangePasswordResponseEvent extends AzResponseEvent {
}
