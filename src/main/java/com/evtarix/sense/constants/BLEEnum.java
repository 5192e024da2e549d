/*
 * Three operation kinds: write a characteristic, read a characteristic, write a descriptor.
 */
package com.evtarix.sense.constants;

public enum BLEEnum {
    WRITE_CHARACTERISTIC, READ_CHARACTERISTIC, WRITE_DESCRIPTOR
}
