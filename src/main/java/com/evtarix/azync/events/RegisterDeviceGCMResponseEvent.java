package com.evtarix.azync.events;

/**
 * Answer to the push registration call. Its body is not read; the status and message come from the base
 * class.
 */
public class RegisterDeviceGCMResponseEvent extends AzResponseEvent {
}
