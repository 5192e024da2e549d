package com.evtarix.kito.middleware.constants;

/**
 * Week days of a reminder (UserPreferences.reminderDays), in java.util.Calendar's order: the
 * ordinal plus one is Calendar.DAY_OF_WEEK.
 */
public enum Days {
	SUNDAY, MONDAY, TUESDAY, WEDNESDAY, THURSDAY, FRIDAY, SATURDAY
}
