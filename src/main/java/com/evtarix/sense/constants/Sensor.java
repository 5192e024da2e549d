/*
 * Lists ten sensor kinds; the trailing comments record each ordinal, which shifts if constants are
 * reordered or inserted.
 */
package com.evtarix.sense.constants;

public enum Sensor {
	TYPE_BATTERY,			// 0
	TYPE_THERMOMETER,		// 1
	TYPE_PULSE_OXI, 		// 2
	TYPE_DEVICE_INFORMATION,// 3
	TYPE_ECG,				// 4
	TYPE_PROXIMITY,			// 5
	TYPE_SPIROMETER,		// 6
	TYPE_OAD,				// 7
	TYPE_CONTROL_DEVICE,	// 8
	TYPE_TEST_DEVICE		// 9
}
