package com.evtarix.azync.events;

/**
 * Answer to the reading-share call. Its body is not read; the status and message come from the base
 * class.
 */
public class PostSyncDataSharingResponseEvent extends AzResponseEvent {
}
