/*
 * Converts between Date and String with a pattern taken from an AzDateFormat value, fixed to
 * Locale.US so output does not shift with the device locale. Each call builds its own
 * SimpleDateFormat, so no instance of that non-thread-safe class is shared, and parse failures
 * reach the caller as ParseException.
 */
package com.evtarix.kito.middleware.utils;

import com.evtarix.kito.middleware.constants.AzDateFormat;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AzDBUtils {
    public static String getDateFormat(AzDateFormat format, Date dt) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(format.getFormat(),
                Locale.US);

        return dateFormat.format(dt);
    }

    public static Date getDate(AzDateFormat format, String date) throws ParseException {
        SimpleDateFormat formatter = new SimpleDateFormat(format.getFormat(), Locale.US);

        return formatter.parse(date);
    }
}
