package com.evtarix.azync.events;

/**
 * Answer to the deactivate-account call. Its body is not read; the status and message come from the base
 * class.
 */
public class DeactivateResponseEvent extends AzResponseEvent {
}
