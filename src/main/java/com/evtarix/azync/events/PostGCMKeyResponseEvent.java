package com.evtarix.azync.events;

/**
 * Answer to the GCM key call. Its body is not read; the status and message come from the base
 * class.
 */
public class PostGCMKeyResponseEvent extends AzResponseEvent {
}
