package cn.norrozo.rrt.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Time formats of the app. Format A, "yyyy-MM-dd HH:mm:ss", is the one the server sends and
 * receives; getTimeMili also reads the ISO form with a 'T' between date and time.
 */
public class TimeUtils {

    public static final String FORMAT_A = "yyyy-MM-dd HH:mm:ss";
    private static final String FORMAT_E = "yyyy-MM-dd";
    private static final String[] WEEKDAYS = {"周一", "周二", "周三", "周四", "周五", "周六", "周日"};

    public static long now() {
        return System.currentTimeMillis();
    }

    /** Log time stamp with milliseconds. */
    public static String bugTime(long time) {
        return format("yyyy-MM-dd HH:mm:ss.SSS", time);
    }

    /** Milliseconds of a format-A string, 0 when it cannot be read. */
    public static long getTimeMiliA(String time) {
        return parse(FORMAT_A, time);
    }

    /** Milliseconds of a format-A or ISO ("yyyy-MM-ddTHH:mm:ss") string, 0 when it cannot be read. */
    public static long getTimeMili(String time) {
        return parse(FORMAT_A, time == null ? null : time.replace('T', ' '));
    }

    public static String formatA(long time) {
        return format(FORMAT_A, time);
    }

    public static String nowFormatA() {
        return formatA(now());
    }

    /** The date alone, "yyyy-MM-dd". */
    public static String formatE(long time) {
        return format(FORMAT_E, time);
    }

    /** "MM-dd 周X": the day and its weekday. */
    public static String formatWeekB(long time) {
        return format("MM-dd ", time) + WEEKDAYS[weekIndex(time)];
    }

    /** Today "今天 HH:mm"; this year "MM-dd HH:mm"; earlier "yyyy-MM-dd HH:mm". */
    public static String formatShowToday(long time) {
        if (isToday(time)) {
            return "今天 " + format("HH:mm", time);
        }
        return isThisYear(time) ? format("MM-dd HH:mm", time) : format("yyyy-MM-dd HH:mm", time);
    }

    /** As formatShowToday, with seconds. */
    public static String formatShowTodaySecond(long time) {
        if (isToday(time)) {
            return "今天 " + format("HH:mm:ss", time);
        }
        return isThisYear(time) ? format("MM-dd HH:mm:ss", time) : format("yyyy-MM-dd HH:mm:ss", time);
    }

    /** Today just "HH:mm"; this year "MM-dd HH:mm"; earlier "yyyy-MM-dd HH:mm". */
    public static String formatNotShowToday(long time) {
        if (isToday(time)) {
            return format("HH:mm", time);
        }
        return isThisYear(time) ? format("MM-dd HH:mm", time) : format("yyyy-MM-dd HH:mm", time);
    }

    /** True when the time lies in the past. */
    public static boolean isExpired(long time) {
        return time < now();
    }

    public static boolean isToday(long time) {
        return format(FORMAT_E, time).equals(format(FORMAT_E, now()));
    }

    /** Monday 00:00 of the current week. */
    public static long monday() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.add(Calendar.DAY_OF_MONTH, -weekIndex(calendar.getTimeInMillis()));
        return calendar.getTimeInMillis();
    }

    /** Name of the weekday, 0 = Monday to 6 = Sunday. */
    public static String weekday(int index) {
        return WEEKDAYS[index];
    }

    /** The date part ("yyyy-MM-dd") of a date-time string. */
    public static String onlyDate(String time) {
        if (time == null || time.length() < FORMAT_E.length()) {
            return time;
        }
        return time.substring(0, FORMAT_E.length());
    }

    private static int weekIndex(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        return (calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7;
    }

    private static boolean isThisYear(long time) {
        return format("yyyy", time).equals(format("yyyy", now()));
    }

    private static String format(String pattern, long time) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time));
    }

    private static long parse(String pattern, String time) {
        if (time == null) {
            return 0;
        }
        try {
            return new SimpleDateFormat(pattern, Locale.CHINA).parse(time).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }
}
