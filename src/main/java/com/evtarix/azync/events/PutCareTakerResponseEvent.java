package com.evtarix.azync.events;

/**
 * Answer to the update-care-taker call. Its body is not read; the status and message come from the base
 * class.
 */
public class PutCareTakerResponseEvent extends AzResponseEvent {
}
