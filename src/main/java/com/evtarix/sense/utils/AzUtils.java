/*
 * Static helpers for decoding sensor packets: big-endian byte-to-integer conversion, hex strings
 * for logging, bit tests, and conversion of TMP006 thermopile registers to a temperature.
 * getTemperature splits a four-byte packet into die and voltage registers and passes them to
 * TMP_Temperature, which applies the calibration polynomial and two first-order filters chosen by
 * static flags. The ambient and battery helpers decode other packet layouts by reusing the same
 * byte-to-int routines.
 */
package com.evtarix.sense.utils;

import android.util.Log;

public class AzUtils {

	/**
	 * The low nibble of each format code is its width in bytes (see getTypeLen), so both codes
	 * describe one byte.
	 */
	private static final int FORMAT_UINT8 = 0x11;
	private static final int FORMAT_SINT8 = 0x21;

	private static final char[] HEX = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };

	private static boolean TMP006_TRANS_CORRECT = true;
	private static boolean TMP006_FILTER_OUTPUT = true;

	public static String byteArraytoHex(byte[] bytes) {
		StringBuilder buffer = new StringBuilder();
		for (byte b : bytes) {
			// Emits the high nibble, then the low one; masking after the shift drops sign
			// extension, so (byte) 0xA5 gives "A5".
			buffer.append(HEX[(b >> 4) & 0x0f]).append(HEX[b & 0x0f]);
		}
		return buffer.toString();
	}

	public static String byteToHex(byte b) {
		byte[] bb = new byte[1];
		bb[0] = b;
		return byteArraytoHex(bb);
	}

	public static int getIntFrom2Bytes(byte b1, byte b2) {
		byte[] bb = new byte[2];
		bb[0] = b1;
		bb[1] = b2;
		return byteArrayToInt(bb);
	}

	public static int getIntFromByte(byte b1) {
		byte[] bb = new byte[1];
		bb[0] = b1;
		return byteArrayToInt(bb);
	}

	private static byte[] intToByteArray(int value) {
		byte[] ret = new byte[3];
		ret[2] = (byte) (value & 0xff);
		ret[1] = (byte) ((value >> 8) & 0xff);
		ret[0] = (byte) ((value >> 16) & 0xff);
		return ret;
	}

	/**
	 * Reads the pair as an unsigned big-endian value scaled by 1/100, e.g. 0x01,0x2C gives 300,
	 * then 3.0.
	 */
	public static float byteToDegreeForGyroscope(byte b1, byte b2) {
		return (float) (getIntFrom2Bytes(b1, b2) / 100.0);
	}

	/**
	 * The last byte gets shift 0 and each earlier byte 8 more, so {0x01,0x02} gives 258; null
	 * yields -1 and an empty array 0.
	 */
	public static int byteArrayToInt(byte[] b) {
		if (b == null)
			return -1;
		int v = 0;
		for(int i = b.length-1; i > -1; i--) {
			int offset = (b.length - 1 - i) * 8;
			v +=  (b[i] & 0xFF) << offset;
		}
		return v;
	}

	// Reads the first three bytes as an unsigned big-endian value.
	public static final long unsignedIntToLong(byte[] b){
		if (b == null)
			return -1;
		long l = 0;
		l |= b[0] & 0xFF;
		l <<= 8;
		l |= b[1] & 0xFF;
		l <<= 8;
		l |= b[2] & 0xFF;
		return l;
	}

	public static int getIntFrom3Bytes(byte b1, byte b2, byte b3) {
		byte[] bb = new byte[3];
		bb[0] = b1;
		bb[1] = b2;
		bb[2] = b3;
		return byteArrayToInt(bb);
	}

	public static String getByteArrayInReadableFormat(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < bytes.length; i++) {
			// %02X prints a negative byte as its unsigned value, so {0x0A,(byte)0xFF} gives
			// "0A:FF", with colons only between bytes.
			sb.append(String.format("%02X%s", bytes[i], (i < bytes.length - 1) ? ":" : ""));
		}
		return sb.toString();
	}

	private static int unsignedByteToInt(byte b) {
		return (int) b & 0xFF;
	}

	private static int getTypeLen(int formatType) {
		return formatType & 0xF;
	}

	/**
	 * Two's-complement reinterpretation: with the top bit set, the result is minus (2^(size-1)
	 * minus the lower bits), e.g. 240 with size 8 gives -(128-112) = -16.
	 */
	private static int unsignedToSigned(int unsigned, int size) {
		int signed; 
		if ((unsigned & (1 << size-1)) != 0) {
			signed = -1 * ((1 << size-1) - (unsigned & ((1 << size-1) - 1)));
		}
		else {
			signed = unsigned;
		}
		return signed;
	}
	private static int getIntValue(byte[] value, int offset, int formatType) {
		// Returns 0 instead of throwing when the format's width would run past the array end.
		if (getTypeLen(formatType) + offset > value.length) return 0;
		int ans = 0; 
		switch (formatType) {
		case FORMAT_UINT8:
			ans = unsignedByteToInt(value[offset]);
			break;
		// Any format other than FORMAT_UINT8 is decoded as signed 8-bit.
		default:
			ans = unsignedToSigned(unsignedByteToInt(value[offset]), 8);
			break;
		}
		return ans;
	}

	public static byte getBit(byte b, final int pos){
		return (byte) ((b >> pos) & 1);
	}  

	public static byte unSetBit(byte b, final int pos) {
		return (byte) (b & ~(1<<pos));
	}

	private static int getSignedObjTempForTemperature(byte[] value, int offset) {
		int stage1 = getIntValue(value, offset, FORMAT_SINT8);
		int stage2 = getIntValue(value, offset + 1, FORMAT_UINT8);
		// The signed high byte shifted left, ORed with the unsigned low byte, gives a signed
		// 16-bit value, e.g. 0xFF,0x80 gives -256|128 = -128.
		return (stage1<<8)|(stage2);
	}

	public static double getAmbientTemperature(byte[] b) {
		int ambTemp = getSignedObjTempForTemperature(b, 0);
		// Units of 1/128 degree, e.g. bytes 0x0C,0x80 give 3200, then 25.0.
		return ambTemp / 128.0;
	}

	public static double getTemperature(byte[] b) {
		Log.i(AzUtils.class.getSimpleName(), byteArraytoHex(b) + "");
		// Bytes 0 and 1 are the die register and bytes 2 and 3 the voltage register, both unsigned
		// big-endian; the packet needs at least four bytes.
		return TMP_Temperature(getIntFrom2Bytes(b[2], b[3]), getIntFrom2Bytes(b[0], b[1]));
	}

	/**
	 * Converts raw TMP006 voltage and die temperature registers to the object temperature in degrees Celsius.
	 */
	private static double TMP_Temperature(int reg_vout, int reg_tdie) {
		// Makes the 16-bit register signed by subtracting 65536 when bit 15 is set, then drops two
		// low bits at 0.03125 degree each, e.g. 3200 becomes 800, then 25.0.
		double tdie = (reg_tdie >= 32768 ? (reg_tdie & 0x7FFF) - 32768 : reg_tdie) >> 2;
		tdie *= 0.03125;
		double vout = (reg_vout >= 32768 ? (reg_vout & 0x7FFF) - 32768 : reg_vout);
		// Signed voltage register at 156.25 nV per step.
		vout *= 1.5625e-7;

		double s0 = 6.8E-14;

		double a1 = 1.75E-3;
		double a2 = -2e-5;
		double b0 = -3e-5;
		double b1 = -6e-7;
		double b2 = 2.5e-10;
		double c = 13.4;

		double d1 = 0.2;
		// With d1 = 0.2 this is 0.6, so the filter weights 2*d1 + d2 sum to 1.
		double d2 = 1-(2*d1);

		double e1 = 0.1;
		double e2 = 1-(2*e1);

		double tsample = 1;
		double f1 = 0.000296 * (2 * d1) / (1 - d1) / tsample;

		// n starts at 1 on every call, so both first-run branches seed previous and filtered with
		// the current value; 0.2*(2*tdie) + 0.6*tdie then returns tdie unchanged and tdie_slope is
		// 0.
		int n = 1;

		// TRANS related stuffs
		double tdie_filtered = 0;
		double tdie_previous = 0;

		// Filter Related stuffs
		double tobj_filtered = 0;
		double tobj_previous = 0;

		double tdie_slope;

		// Filter tdie measurement, first order filter
		if (TMP006_TRANS_CORRECT) {
			// First Run
			if (n == 1) {
				tdie_previous = tdie;
				tdie_filtered = tdie;
				if (!TMP006_FILTER_OUTPUT) {
					n = 0;
				}
			}
			tdie_filtered = ((tdie + tdie_previous) * d1) + d2 * tdie_filtered;
			tdie_slope = tdie - tdie_filtered;
		}
		else {
			tdie_slope = 0;
		}

		// Calculate Vobj: (Seebeck Coefficient)
		double vobj = vout - b0 - ((tdie - 25) * b1) - (Math.pow(tdie - 25, 2) * b2) + (tdie_slope * f1);

		// Calculate fvobj: (Quadratic best Nonlinear fit over limit temperatures seen on thermopile graph)
		double fvobj = vobj + c*vobj*vobj;

		// Calculate s: (Temperature must be in Kelvin)
		double s = (s0 * (1 + ((tdie - 25) * a1) + (Math.pow(tdie - 25, 2) * a2)));

		// Calculate Tobj again:
		double tobj = Math.pow(
				Math.pow(tdie + 273.15, 4) + (fvobj/s),
				0.25) - 273.15;

		// Filter output value
		if (TMP006_FILTER_OUTPUT) {
			// First Run
			if (n == 1) {
				tobj_previous = tobj;
				tobj_filtered = tobj;
			}
			// On the seeded first run this is 0.1*(2*tobj) + 0.8*tobj, which equals tobj.
			tobj_filtered = ((tobj + tobj_previous) * e1) + e2 * tobj_filtered;

			// Apply to tobj
			tobj = tobj_filtered;
			log("tobj_filtered : "+tobj);
		}
		else {
			log("tobj : "+tobj);
		}

		return tobj;
	}

	/**
	 * Returns false only when a five-byte packet carries a zero fuel gauge value.
	 */
	public static boolean isBatteryLevelCheckRequired(byte[] b) {
		boolean isBatteryLevelCheckReq = true;
		// Other lengths keep the check required; byte 0 is skipped, and bytes 1 to 4 are read
		// big-endian, so any non-zero bit among them also keeps it required.
		if(b.length == 5) {
			byte[] valByte = new byte[4];
			valByte[0] = b[1];
			valByte[1] = b[2];
			valByte[2] = b[3];
			valByte[3] = b[4];
			int value = byteArrayToInt(valByte);
			isBatteryLevelCheckReq = (value == 0) ? false : true;
		}
		return isBatteryLevelCheckReq;
	}

	private static void log(String message) {
		Log.i("AzUtils", message);
	}

	public static double mvout = 0;
	public static int mreg_vout = 0;

}
