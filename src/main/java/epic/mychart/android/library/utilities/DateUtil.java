/*
 * Turns the text dates of the web services into Date values and formats dates for display. ISO,
 * server and server-date texts are read with fixed US-locale patterns that reject out-of-range
 * fields; the other types use locale formats from getFormat, which creates a new formatter on each
 * call. Parsing never throws: text that can't be read yields null, and the day helpers work in the
 * default time zone.
 */
package epic.mychart.android.library.utilities;

import android.content.Context;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads and writes the dates of the MyChart web services and formats dates for display.
 */
public final class DateUtil {

    /** The formats dates are read, sent or shown in. */
    public enum DateFormatType {
        /**
         * ISO_8601, SERVER and SERVER_DATE are wire formats; the remaining types are display
         * formats that follow the default locale.
         */
        ISO_8601, SERVER, SERVER_DATE, TIME, DATETIME, MEDIUM, MEDIUM_DATE_AND_TIME, FULL
    }

    /**
     * Reads a text such as 3/14/2021 2:05:09 PM.
     */
    private static final String SERVER_PATTERN = "M/d/yyyy h:mm:ss a";
    private static final String SERVER_DATE_PATTERN = "yyyy-MM-dd";
    /**
     * Tried in order, so a text with an offset matches the first pattern; XXX takes Z or +hh:mm,
     * and the last pattern reads a bare date.
     */
    private static final String[] ISO_PATTERNS = {"yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd'T'HH:mm:ss",
            "yyyy-MM-dd'T'HH:mmXXX", "yyyy-MM-dd'T'HH:mm", "yyyy-MM-dd"};
    /**
     * The offset must end the text and follow a time part after T, so a bare date yields no zone.
     */
    private static final Pattern ISO_OFFSET = Pattern.compile("T.*(Z|[+-]\\d{2}:?\\d{2})$");

    private DateUtil() {
    }

    /** The date in text, or null when it can't be read. */
    public static Date parseDate(String text, DateFormatType type) {
        // Null, empty or blank text gives null.
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        text = text.trim();
        switch (type) {
            case ISO_8601:
                // The patterns have no fraction, so fractional seconds are dropped first:
                // 14:05:09.123Z becomes 14:05:09Z.
                String iso = text.replaceFirst("(:\\d{2})\\.\\d+", "$1");
                for (String pattern : ISO_PATTERNS) {
                    Date date = parse(iso, pattern);
                    if (date != null) {
                        return date;
                    }
                }
                return null;
            case SERVER:
                return parse(text, SERVER_PATTERN);
            case SERVER_DATE:
                return parse(text, SERVER_DATE_PATTERN);
            default:
                // With no context, TIME falls back to the locale's short time format.
                try {
                    return getFormat(null, type).parse(text);
                } catch (ParseException e) {
                    return null;
                }
        }
    }

    public static Date stringToDate(String text, DateFormatType type) {
        return parseDate(text, type);
    }

    /** A server date sent either with its time or as a plain date. */
    public static Date parseServerDate(String text) {
        // A plain date such as 2021-03-14 fails the server pattern and is then read as local
        // midnight of that day.
        Date date = parseDate(text, DateFormatType.SERVER);
        return date != null ? date : parseDate(text, DateFormatType.SERVER_DATE);
    }

    public static Date toDate(String text) {
        return parseServerDate(text);
    }

    /** The time zone of the offset an ISO 8601 text carries, or null if it has none. */
    public static TimeZone parseTimeZone(String text) {
        if (text == null) {
            return null;
        }
        Matcher matcher = ISO_OFFSET.matcher(text.trim());
        if (!matcher.find()) {
            return null;
        }
        String offset = matcher.group(1);
        // Z maps to UTC; an offset such as +05:30 becomes a GMT+05:30 zone.
        return TimeZone.getTimeZone(offset.equals("Z") ? "UTC" : "GMT" + offset);
    }

    public static String formatDate(Context context, Date date, DateFormatType type) {
        // A null date gives an empty string.
        return date == null ? "" : getFormat(context, type).format(date);
    }

    public static String formatDateTime(Context context, Date date, DateFormatType type) {
        return formatDate(context, date, type);
    }

    public static String getDisplayDate(Context context, Date date) {
        return formatDate(context, date, DateFormatType.MEDIUM);
    }

    public static boolean isSameDay(Date first, Date second) {
        if (first == null || second == null) {
            return false;
        }
        // Compares year and day of year in the default zone, so 23:59 and 00:01 of the next day
        // are different days.
        Calendar a = Calendar.getInstance();
        a.setTime(first);
        Calendar b = Calendar.getInstance();
        b.setTime(second);
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    public static Date startOfDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Clearing the fields gives local midnight of the same day.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    public static Date endOfDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(startOfDay(date));
        // The next midnight minus one millisecond; adding a calendar day instead of a fixed 24
        // hours keeps the result right on days when clocks change.
        calendar.add(Calendar.DAY_OF_YEAR, 1);
        calendar.add(Calendar.MILLISECOND, -1);
        return calendar.getTime();
    }

    public static Date getEndOfDay(Date date) {
        return endOfDay(date);
    }

    /** The earliest date a search reaches back to. */
    public static Date getMinimumDate() {
        // The epoch, as the lower bound for searches.
        return new Date(0);
    }

    private static Date parse(String text, String pattern) {
        try {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            // Non-lenient, so 13/40/2021 fails instead of rolling over into a later date.
            format.setLenient(false);
            return format.parse(text);
        } catch (ParseException | IllegalArgumentException e) {
            // Returning null lets parseDate move on to its next ISO pattern.
            return null;
        }
    }

    /**
     * SimpleDateFormat keeps state while it parses, so a new instance per call keeps calls from
     * different threads apart.
     */
    private static DateFormat getFormat(Context context, DateFormatType type) {
        Locale locale = Locale.getDefault();
        switch (type) {
            case ISO_8601:
                return new SimpleDateFormat(ISO_PATTERNS[0], Locale.US);
            case SERVER:
                return new SimpleDateFormat(SERVER_PATTERN, Locale.US);
            case SERVER_DATE:
                return new SimpleDateFormat(SERVER_DATE_PATTERN, Locale.US);
            case TIME:
                // With a context, the time follows the device's 12 or 24 hour setting.
                return context != null ? android.text.format.DateFormat.getTimeFormat(context)
                        : DateFormat.getTimeInstance(DateFormat.SHORT, locale);
            case DATETIME:
                return DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, locale);
            case MEDIUM_DATE_AND_TIME:
                return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, locale);
            case FULL:
                return DateFormat.getDateInstance(DateFormat.FULL, locale);
            default:
                // MEDIUM, and any type not listed above, gives a medium date without time.
                return DateFormat.getDateInstance(DateFormat.MEDIUM, locale);
        }
    }
}
