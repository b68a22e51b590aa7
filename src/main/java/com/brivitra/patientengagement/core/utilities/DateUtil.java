/*
 * Turns server date strings into Dates by trying a fixed list of ISO 8601 patterns in turn, and
 * turns Dates back into text with the locale's date styles. The other helpers compare a date with
 * the current day in the device's time zone, or move a UTC calendar day to local midnight.
 */
package com.brivitra.patientengagement.core.utilities;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/** Parses the server's ISO dates and formats dates for display in the app's locale. */
public final class DateUtil {
    /**
     * Order matters: DateFormat.parse accepts a match on just the start of the text, so the
     * longest patterns come first. If "yyyy-MM-dd" came first, every timestamp would parse with
     * its time silently dropped.
     */
    private static final String[] ISO_FORMATS = {"yyyy-MM-dd'T'HH:mm:ss.SSSXXX", "yyyy-MM-dd'T'HH:mm:ssXXX",
            "yyyy-MM-dd'T'HH:mm:ss.SSS", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd"};

    public enum DateFormatStyle {
        LONG_MONTH_DATE_YEAR,
        MEDIUM_MONTH_DATE_YEAR,
        MEDIUM_MONTH_DATE_YEAR_HOURS_MINUTES,
        MEDIUM_MONTH_DATE_YEAR_HOURS_MINUTES_SECONDS
    }

    private DateUtil() {
    }

    /** The date in an ISO 8601 string (with or without time and zone), or null. */
    public static Date parseDate(String value) {
        if (StringUtils.isNullOrWhiteSpace(value)) {
            return null;
        }
        for (String pattern : ISO_FORMATS) {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            format.setLenient(false);
            try {
                // Each Z becomes +00:00 before parsing, so a UTC suffix is read as an offset. A
                // value with seconds and a zone but no fraction fails the first pattern at the
                // missing dot and matches the second. Values without a zone are read in the
                // device's time zone.
                return format.parse(value.trim().replace("Z", "+00:00"));
            } catch (ParseException ignored) {
            }
        }
        return null;
    }

    public static String formatDate(Date date, DateFormatStyle style) {
        return formatDate(date, style, TimeZone.getDefault());
    }

    public static String formatDate(Date date, DateFormatStyle style, TimeZone timeZone) {
        // A null date gives an empty string, never null.
        if (date == null) {
            return "";
        }
        Locale locale = LocaleUtil.getLocale();
        DateFormat format;
        switch (style) {
            case LONG_MONTH_DATE_YEAR:
                format = DateFormat.getDateInstance(DateFormat.LONG, locale);
                break;
            case MEDIUM_MONTH_DATE_YEAR_HOURS_MINUTES:
                format = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, locale);
                break;
            case MEDIUM_MONTH_DATE_YEAR_HOURS_MINUTES_SECONDS:
                format = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, locale);
                break;
            // MEDIUM_MONTH_DATE_YEAR lands in this default branch: medium date style, with no
            // time.
            default:
                format = DateFormat.getDateInstance(DateFormat.MEDIUM, locale);
        }
        format.setTimeZone(timeZone);
        return format.format(date);
    }

    /** The same calendar day as the date has in UTC, at local midnight. */
    public static Date toLocalDate(Date date) {
        if (date == null) {
            return null;
        }
        // Reads the year, month and day as they are in UTC and sets them on a cleared local
        // calendar, so the time is local midnight. An instant at 02:00 UTC, which is the previous
        // evening in a zone five hours behind, yields midnight of the UTC day, not of the local
        // one.
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        utc.setTime(date);
        Calendar local = Calendar.getInstance();
        local.clear();
        local.set(utc.get(Calendar.YEAR), utc.get(Calendar.MONTH), utc.get(Calendar.DAY_OF_MONTH));
        return local.getTime();
    }

    public static boolean isToday(Date date) {
        if (date == null) {
            return false;
        }
        Calendar today = Calendar.getInstance();
        Calendar other = Calendar.getInstance();
        other.setTime(date);
        // Both the year and the day of year are compared in the device's time zone, because the
        // day of year alone repeats every year.
        return today.get(Calendar.YEAR) == other.get(Calendar.YEAR) && today.get(Calendar.DAY_OF_YEAR) == other.get(Calendar.DAY_OF_YEAR);
    }

    /** Whether the date falls today or on an earlier day. */
    public static boolean isTodayOrPast(Date date) {
        if (date == null) {
            return false;
        }
        Calendar endOfToday = Calendar.getInstance();
        endOfToday.set(Calendar.HOUR_OF_DAY, 23);
        endOfToday.set(Calendar.MINUTE, 59);
        endOfToday.set(Calendar.SECOND, 59);
        endOfToday.set(Calendar.MILLISECOND, 999);
        // Compared with the last millisecond of today, so any time later today counts, as does
        // every earlier instant.
        return !date.after(endOfToday.getTime());
    }
}
