/*
 * Formats dates as ISO-style strings in UTC or in the default zone, and parses such strings back
 * with or without milliseconds. It also converts a clock time from UTC to the local zone and moves
 * a Date to the start or end of its local day, or by a number of milliseconds. The UTC formatter
 * is one shared static instance guarded by its own lock. The other methods build a new formatter
 * or calendar on each call.
 */
package com.evtarix.azync.utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

public class AzTimestampUtils {
	
	/**
	 * Shared across threads. SimpleDateFormat is not thread-safe, so any use of it must
	 * synchronize on this object, as getISO8601StringForDate does. The ZZZ part prints a numeric
	 * offset such as +0000.
	 */
	public static final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZZZ", Locale.US);

    /**
     * Returns ISO-order datetime string for current Date/Time UTC time
     */
    public static String getISO8601StringForCurrentDate() {
        Date now = new Date();
        return getISO8601StringForDate(now);
    }
    
    /**
     * Returns ISO-order datetime string for given Date/Time in UTC time
     */
    public static String getISO8601StringForDate(Date date) {
        // The lock covers both setting the zone and formatting, so no other thread can change the
        // zone between the two steps.
        synchronized (dateFormat) {
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            return dateFormat.format(date);
        }
    }
    
    /**
     * Returns given date time formatted in the default timezone with its offset
     */
	public static String getDateTimeWithTimeZone(Date dt) {
		// A new formatter on each call uses the default time zone, so the printed offset is the
		// local one, for example +0530 for a zone five and a half hours ahead of UTC.
		final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZZZ", Locale.US);
		return dateFormat.format(dt);
	}
	
	/**
	 * get Date from String in appropriate  format
	 */
	public static Date getDateFromDateFormatString(String dateFormatString,TimeZone timezone) {
		Date date = null;
		try {
			// The first pattern expects milliseconds. If it fails, the second pattern accepts
			// strings without them, and null is returned when neither matches. Neither pattern has
			// an offset, so the text is read in the given timezone.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US);
			sdf.setTimeZone(timezone);
			date = sdf.parse(dateFormatString);
		} catch(ParseException ex) {
			try {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
				sdf.setTimeZone(timezone);
				date = sdf.parse(dateFormatString);
			} catch(ParseException e) {
				e.printStackTrace();
			}
		}
		return date;
	}

    public static String getLocaleDateFromUTCDate(String utcDate) {
		SimpleDateFormat dfDate_day;
		String localSdate="";
		try {
			dfDate_day = new SimpleDateFormat("hh:mm a");
			dfDate_day.setTimeZone(TimeZone.getTimeZone("UTC"));
			// Only a clock time such as "09:00 PM" is read, as UTC, and then printed in the
			// default zone; for a zone 5:30 ahead this gives "02:30 AM". On a parse error the
			// input string is returned unchanged.
			Date parsed = dfDate_day.parse(utcDate);
		 
			TimeZone tz = TimeZone.getDefault();
			dfDate_day = new SimpleDateFormat("hh:mm a");
			dfDate_day.setTimeZone(tz);
			localSdate = dfDate_day.format(parsed); 
		} catch (ParseException e) {
			e.printStackTrace();
			localSdate = utcDate;
		}
		return localSdate;
	}

    public static Date getStartDate(Date targetDate) {

        Calendar newDate = Calendar.getInstance();
        newDate.setLenient(false);
        newDate.setTime(targetDate);
        // Calendar.getInstance uses the default time zone, so the result is local midnight of the
        // target's day.
        newDate.set(Calendar.HOUR_OF_DAY, 0);
        newDate.set(Calendar.MINUTE, 0);
        newDate.set(Calendar.SECOND, 0);
        newDate.set(Calendar.MILLISECOND, 0);

        return newDate.getTime();
    }

    public static Date getEndDate(Date targetDate) {

        Calendar newDate = Calendar.getInstance();
        newDate.setLenient(false);
        newDate.setTime(targetDate);
        // Gives the last millisecond of the same local day; together with getStartDate this forms
        // an inclusive day range.
        newDate.set(Calendar.HOUR_OF_DAY, 23);
        newDate.set(Calendar.MINUTE, 59);
        newDate.set(Calendar.SECOND, 59);
        newDate.set(Calendar.MILLISECOND, 999);

        return newDate.getTime();
    }

    public static Date addMillisecondsToDate(Date date, int milli) {

        Calendar newDate = Calendar.getInstance();
        newDate.setLenient(false);
        newDate.setTime(date);
        // A negative milli moves the date back in time.
        newDate.add(Calendar.MILLISECOND, milli);

        return newDate.getTime();
    }

    /*
     * This method returns offset value such as "+0530", "-0800", etc
     */
    public static String getCurrentTimezoneOffset() {

        TimeZone tz = TimeZone.getDefault();
        Calendar cal = GregorianCalendar.getInstance(tz);
        int offsetInMillis = tz.getOffset(cal.getTimeInMillis());

        // Worked example: +5:30 is 19800000 ms, which gives 5 hours and 330 % 60 = 30 minutes, so
        // "0530" and then "+0530". For -9:30 the parts are -9 and -30; abs turns them into "0930",
        // and the sign taken from offsetInMillis makes "-0930".
        String offset = String.format("%02d%02d",
                Math.abs(offsetInMillis / 3600000),
                Math.abs((offsetInMillis / 60000) % 60));
        offset = (offsetInMillis >= 0 ? "+" : "-") + offset;

        return offset;
    }
}
