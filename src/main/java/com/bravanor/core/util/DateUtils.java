package com.bravanor.core.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Date helpers shared by the holiday, chime and diagnostics screens.
 */
public class DateUtils {
    public static int getCurrentYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    /**
     * The start of today, local time.
     */
    public static Date today() {
        return startOfDay(new Date()).getTime();
    }

    public static String formatDate(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date);
    }

    /**
     * Whole days from the second date's day to the first date's day (first minus second).
     */
    public static long daysBetween(Date first, Date second) {
        long offset = startOfDay(first).getTimeInMillis() - startOfDay(second).getTimeInMillis();
        return Math.round(offset / (double) TimeUnit.DAYS.toMillis(1));
    }

    /**
     * daysBetween on "yyyy-MM-dd" texts (first minus second).
     */
    public static long daysBetween(String first, String second) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        try {
            return daysBetween(format.parse(first), format.parse(second));
        } catch (ParseException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Midnight, local time, of the date's day.
     */
    public static Calendar startOfDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }
}
