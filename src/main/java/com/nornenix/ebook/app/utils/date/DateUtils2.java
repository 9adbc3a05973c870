/*
 * Formats epoch-millisecond times in the default locale and time zone. It also compares times by
 * calendar day or by elapsed whole days.
 */
package com.nornenix.ebook.app.utils.date;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils2 {
    public static final String DATE_PATTERN = "yyyy-MM-dd";
    private static final long DAY_MS = 24L * 60 * 60 * 1000;

    /** The time of day as a clock shows it, e.g. "09:05". */
    public static String getCurrentTime() {
        return formatTime(System.currentTimeMillis());
    }

    public static String formatTime(long time) {
        return formatDate(time, "HH:mm");
    }

    public static String formatDate(long time) {
        return formatDate(time, "yyyy-MM-dd HH:mm");
    }

    public static String formatDate(long time, String pattern) {
        // A new formatter is built for each call, so calls from different threads never share one.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }

    public static boolean isSameDay(long time) {
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(time);
        Calendar now = Calendar.getInstance();
        // The year plus the day of the year identifies a calendar day in the default time zone.
        return then.get(Calendar.YEAR) == now.get(Calendar.YEAR) && then.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR);
    }

    /** Whole days from one time to another; negative when to is earlier. */
    public static int daysBetween(long from, long to) {
        // Counts elapsed 24-hour spans and truncates toward zero: 23:00 to 01:00 the next day
        // gives 0, and 36 hours back gives -1.
        return (int) ((to - from) / DAY_MS);
    }
}
