/*
 * Enumerates three date patterns, the same strings as the matching ApplicationConstants fields,
 * and maps a pattern string back to its constant.
 */
package com.evtarix.kito.middleware.constants;

public enum AzDateFormat {
	DATE_FORMAT("yyyy-MM-dd"),
	DATE_TIME_FORMAT_WITH_TIMEZONE("yyyy-MM-dd'T'HH:mm:ss.SSZZZ"),
	DATE_TIME_FORMAT_UTC("yyyy-MM-dd'T'HH:mm:ss.SSS");
	
	private String format;
	private AzDateFormat(String format) {
		this.format=format;
	}
	
	public String getFormat() {
		return format;
	}
	
	/**
	 * Exact, case-sensitive match; returns null for an unknown or null pattern.
	 */
	public static AzDateFormat fromValue(String format) {
		AzDateFormat azDateFormat=null;
		AzDateFormat[] dateFormats= AzDateFormat.values();
		for (AzDateFormat currDateFormat : dateFormats) {
			if(currDateFormat.format.equals(format)) {
				azDateFormat=currDateFormat;
				break;
			}
		}
		return azDateFormat;
	}
}
