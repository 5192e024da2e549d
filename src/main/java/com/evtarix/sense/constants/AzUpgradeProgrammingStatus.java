/*
 * Four status values for an upgrade: in progress, finished, cancelled or failed.
 */
package com.evtarix.sense.constants;

public enum AzUpgradeProgrammingStatus {
    PROGRESS,
    FINISHED,
    CANCELLED,
    FAILED
}
