package com.evtarix.sense.utils;

/**
 * Splits and joins the 16-bit values of the over-the-air upgrade packets.
 */
public class Conversion {

	public static byte loUint16(short v) {
		return (byte) (v & 0xFF);
	}

	public static byte hiUint16(short v) {
		return (byte) (v >> 8);
	}

	public static short buildUint16(byte hi, byte lo) {
		return (short) (((hi & 0xFF) << 8) | (lo & 0xFF));
	}
}
