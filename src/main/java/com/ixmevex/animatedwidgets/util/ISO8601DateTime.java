package com.ixmevex.animatedwidgets.util;

import java.text.DecimalFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Date time's ISO8601 util class.
 */
public final class ISO8601DateTime {

    /**
     * Pads to two digits, e.g. 5 -> "05".
     */
    private static DecimalFormat xxFormat = new DecimalFormat("00");

    /**
     * Returns a string containing the String representation of Calendar in ISO8601 format.
     *
     * @param cal This must not be null
     * @param pattern the date pattern.
     * @return Returns a string containing the String representation of Calendar in ISO8601 format.
     */
    public static String format(final Calendar cal, final String pattern) {
        final SimpleDateFormat formatter = new SimpleDateFormat(pattern);

        final TimeZone timeZone = cal.getTimeZone();
        formatter.setTimeZone(timeZone);

        final StringBuffer sb = new StringBuffer();
        // The output is the date, then "Z", then the offset when it is non-zero, e.g.
        // "...Z+05:30". A zero offset gives only "Z".
        sb.append("Z");

        int offset = timeZone.getOffset(cal.getTimeInMillis());
        if (offset != 0) {
            // For example, -12,600,000 ms gives min = -210, hour = 3 and min = 30, so the offset
            // is "-03:30".
            int min = offset / (60 * 1000);
            int hour = Math.abs(min / 60);
            min = Math.abs(min % 60);

            sb.append(offset < 0 ? "-" : "+").append(xxFormat.format(hour)).append(":")
                    .append(xxFormat.format(min));
        }

        return formatter.format(cal.getTime()) + sb.toString();
    }

    /**
     * Parse the string and return New Calendar instance.
     * @param str This must not be null.
     * @param pattern the date pattern.
     * @return  Return new Calendar instance.
     * If can't parse, return null.
     */
    public static Calendar parse(String str, final String pattern) {
        final String defaultTimeZone = "GMT";
        String tz = defaultTimeZone;
        // A 'Z' cuts the string, and any offset after it is appended to "GMT". Otherwise '+', or '-' searched from index 8 past
        // the date dashes, starts an offset that is appended to "GMT", e.g. "GMT+02:00".
        int index = str.indexOf('Z');
        if (index == -1) {
            index = str.indexOf('+');
            if (index == -1) {
                index = str.indexOf('-', 8);
            }
            if (index != -1) {
                tz = defaultTimeZone + str.substring(index);
                str = str.substring(0, index);
            }
        } else {
            tz = defaultTimeZone + str.substring(index + 1);
            str = str.substring(0, index);
        }

        final TimeZone timeZone = TimeZone.getTimeZone(tz);
        final SimpleDateFormat formatter = new SimpleDateFormat(pattern);

        // Parsing is strict. With a ParsePosition, parse returns null instead of throwing, and
        // trailing text is ignored.
        formatter.setLenient(false);
        formatter.setTimeZone(timeZone);

        final Date datetime = formatter.parse(str, new ParsePosition(0));
        if (datetime == null) {
            return null;
        }
        final Calendar cal = Calendar.getInstance(timeZone);
        cal.setTime(datetime);

        return cal;
    }
}
