/*
 * Converts between Date, milliseconds and strings with SimpleDateFormat in the China locale, and
 * compares two dates by chosen Calendar fields in the device's time zone. Every string reader goes
 * through formatStringToDate, which returns null instead of throwing. The isNow... methods parse
 * both strings, then compare only the listed fields.
 */
package cn.norrozo.rrt.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date helpers of the older screens. Strings default to "yyyy-MM-dd HH:mm:ss"; with no pattern
 * given, the month form "yyyy-MM"/"yyyy/MM" and the date form "yyyy-MM-dd" are read by their shape.
 */
public class DateUtil {

    public static final String DEFAULT_FORMAT = "yyyy-MM-dd HH:mm:ss";

    public static String formatDateToString(Date date, String format) {
        // SimpleDateFormat is not thread-safe, so a new one is built on each call.
        return new SimpleDateFormat(format, Locale.CHINA).format(date);
    }

    /** Re-formats a default-format date string; null when it cannot be read. */
    public static String formatDateToString(String date, String format) {
        // A null source format makes formatStringToDate pick the pattern from the string's length,
        // not from DEFAULT_FORMAT.
        return formatDateToString(date, null, format);
    }

    public static String formatDateToString(String date, String fromFormat, String toFormat) {
        Date d = formatStringToDate(date, fromFormat);
        // An unreadable string yields null here, never an exception.
        return d == null ? null : formatDateToString(d, toFormat);
    }

    public static Date formatStringToDate(String date, String format) {
        if (date == null) {
            return null;
        }
        try {
            // parse(String) may stop before the end of the text, so a string that merely begins
            // with a matching date is accepted.
            return new SimpleDateFormat(format != null ? format : patternOf(date), Locale.CHINA).parse(date);
        } catch (ParseException e) {
            // A ParseException is swallowed, so callers must check for null.
            return null;
        }
    }

    /** Milliseconds of a default-format string, 0 when it cannot be read. */
    public static long formatStringToDateLong(String date) {
        Date d = formatStringToDate(date, DEFAULT_FORMAT);
        // 0 marks an unreadable string and cannot be told apart from the epoch itself.
        return d == null ? 0 : d.getTime();
    }

    public static String getDate() {
        return getDate(System.currentTimeMillis());
    }

    public static String getDate(long time) {
        return formatDateToString(new Date(time), DEFAULT_FORMAT);
    }

    /** Today moved by dayOffset days, in the given format. */
    public static String getDayTime(String format, int dayOffset) {
        Calendar calendar = Calendar.getInstance();
        // Calendar.add rolls over month and year, so offset -1 on the first of a month gives the
        // last day of the previous month.
        calendar.add(Calendar.DAY_OF_MONTH, dayOffset);
        return formatDateToString(calendar.getTime(), format != null ? format : DEFAULT_FORMAT);
    }

    public static boolean isNowYear(String now, String date, String format) {
        return same(now, date, format, Calendar.YEAR);
    }

    public static boolean isNowYearMonth(String now, String date) {
        return isNowYearMonth(now, date, null);
    }

    public static boolean isNowYearMonth(String now, String date, String format) {
        return same(now, date, format, Calendar.YEAR, Calendar.MONTH);
    }

    public static boolean isNowYearMonthDay(String now, String date, String format) {
        // YEAR together with DAY_OF_YEAR pins one calendar day, so the month needs no check.
        return same(now, date, format, Calendar.YEAR, Calendar.DAY_OF_YEAR);
    }

    public static boolean isNowYearMonthDay(long now, long time) {
        return same(new Date(now), new Date(time), Calendar.YEAR, Calendar.DAY_OF_YEAR);
    }

    /** A duration as "mm:ss". */
    public static String formatToTime(long millis) {
        long seconds = millis / 1000;
        // Minutes are not wrapped into hours: 3,725,000 ms is 3725 s, shown as "62:05".
        return String.format(Locale.CHINA, "%02d:%02d", seconds / 60, seconds % 60);
    }

    private static boolean same(String a, String b, String format, int... fields) {
        Date da = formatStringToDate(a, format);
        Date db = formatStringToDate(b, format);
        // If either string cannot be read, the dates count as different.
        return da != null && db != null && same(da, db, fields);
    }

    private static boolean same(Date a, Date b, int... fields) {
        Calendar ca = Calendar.getInstance();
        ca.setTime(a);
        Calendar cb = Calendar.getInstance();
        cb.setTime(b);
        for (int field : fields) {
            if (ca.get(field) != cb.get(field)) {
                return false;
            }
        }
        return true;
    }

    private static String patternOf(String date) {
        // A length of 7 is read as year-month with '/' or '-' as separator, and a length of 10 as
        // a date. Any other length falls back to DEFAULT_FORMAT, so a 16-character "yyyy-MM-dd
        // HH:mm" value fails and gives null.
        if (date.length() == 7) {
            return date.contains("/") ? "yyyy/MM" : "yyyy-MM";
        }
        if (date.length() == 10) {
            return "yyyy-MM-dd";
        }
        return DEFAULT_FORMAT;
    }
}
