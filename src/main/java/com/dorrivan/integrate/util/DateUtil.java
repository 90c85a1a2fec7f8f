package com.dorrivan.integrate.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date formatting, e.g. pattern "yyyy-MM-dd HH:mm:ss".
 */
public class DateUtil {

    public static String getTimeStringFormat(Date date, String pattern) {
        // A new formatter is made for each call because SimpleDateFormat is not thread-safe. The
        // default locale applies to names and digits.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    /**
     * The current time in the pattern.
     */
    public static String getDefaultTimeStringFormat(String pattern) {
        return getTimeStringFormat(new Date(), pattern);
    }
}
