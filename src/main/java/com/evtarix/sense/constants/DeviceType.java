/*
 * Names the device kinds and gives each a display label through getString; UNKNOWN falls through
 * to "Unknown".
 */
package com.evtarix.sense.constants;

public enum DeviceType {
	WELLO,
	KITO_PLUS, WELLO_SERVICE_MODE, UNKNOWN;

	/**
	 * Enum constants are shared single instances, so setVariant on one constant changes what every
	 * caller sees; the value is IPHONE until set.
	 */
	private Variants variant = Variants.IPHONE;

	public enum Variants {
		AZOI("Azoi"),
		MMX("MMX"),
		IPHONE("iPhone"),
		UNKNOWN("UnknownVariant")
		;

		String variant;

		Variants(String variant) {
			this.variant = variant;
		}

		public String getString() {
			return variant;
		}
	};

	public void setVariant(Variants variant) {
		this.variant = variant;
	}

	public Variants getVariant() {
		return variant;
	}

	public String getString() {
		 if(this == DeviceType.KITO_PLUS) {
		    return "Kito+";
		} else if(this == DeviceType.WELLO) {
			return "Kito";
		} else if(this == DeviceType.WELLO_SERVICE_MODE) {
			return "Service Mode";
		} else {
			return "Unknown";
		}
	}
}
