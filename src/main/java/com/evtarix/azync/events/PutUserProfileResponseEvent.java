package com.evtarix.azync.events;

/**
 * Answer to the profile update call. Its body is not read; the status and message come from the base
 * class.
 */
public class PutUserProfileResponseEvent extends AzResponseEvent {
}
