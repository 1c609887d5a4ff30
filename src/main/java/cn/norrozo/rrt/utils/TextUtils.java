/*
 * Static helpers that check strings with regular expressions (blank, digits, mobile numbers,
 * e-mail, URL prefix, paired HTML tags), reformat and compare date strings, wrap text with emoji
 * spans, and turn a timestamp into a short label. The label path runs from the getDateTimeText
 * overloads, which parse strings into Calendar objects, into compareTo. compareTo picks a format
 * by comparing the target time with the current clock and with a reference time. The methods keep
 * no state apart from the two pattern strings that the date code shares.
 */
package cn.norrozo.rrt.utils;

import android.content.Context;
import android.text.SpannableStringBuilder;

import com.emojicon.EmojiconHandler;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextUtils {
    /**
     * Both patterns are read by the date methods below. FORMAT_DATETIME gives 19-character strings
     * such as "2012-02-22 08:05:30", and the substring offsets in compareTo depend on that fixed
     * layout.
     */
    private static String FORMAT_DATE = "yyyy-MM-dd";
    private static String FORMAT_DATETIME = "yyyy-MM-dd HH:mm:ss";

    /**
     * null、空字符串、"null"、只有空格的字符串
     */
    public static boolean isEmptyString(String str) {
        // The whitespace pattern must match the whole string, so "   " counts as empty while " a "
        // does not. The literal text "null" is treated like a null reference.
        return (str == null || "".equals(str) || "null".equals(str)
                || Pattern.compile("\\s+").matcher(str).matches());
    }

    /**
     * 判断是否为数字
     */
    public static boolean isNumeric(String str) {
        // The pattern allows zero digits, so matches() returns true for "" as well as for "0123".
        // Signs and decimal points make it false.
        Pattern pattern = Pattern.compile("[0-9]*");
        return pattern.matcher(str).matches();
    }

    /**
     * 判断手机合法性
     */
    public static boolean matcherMobileNum(String mobileNum) {
        boolean flag;
        // The string must be exactly 11 digits: 13, 14, 17 or 18 plus any digit, or 15 followed by
        // any digit except 4, then eight more digits. For example, "13800000000" passes and
        // "15412345678" fails.
        Pattern p = Pattern.compile("^((1[3478][0-9])|(15[^4,\\D]))\\d{8}$");
        Matcher m = p.matcher(mobileNum);
        flag = m.matches();
        return flag;
    }

    /**
     * 判断html开始标签是否有结束标签
     */
    public static boolean matcherHtmlLable(String htmlLable) {
        boolean flag;
        // Only tags made entirely of lowercase or entirely of uppercase letters are collected, so
        // "<b>" and "<DIV>" are found but "<Div>" and "<p class=x>" are not.
        Pattern p = Pattern.compile("<[a-z]*>|<[A-Z]*>");
        Matcher m = p.matcher(htmlLable);
        List<String> result = new ArrayList<String>();
        while (m.find()) {
            result.add(m.group());
        }
        for (String r : result) {
            // Each collected tag such as "<b>" becomes the pattern "</b>". The method returns true
            // as soon as any one closing form appears anywhere in the input; if no tags were
            // found, the loop is skipped and the result is false.
            r = r.replace("<", "</");
            p = Pattern.compile(r);
            m = p.matcher(htmlLable);
            if (m.find()) {
                flag = true;
                return flag;
            }
        }
        flag = false;
        return flag;
    }

    // 判断邮箱是否合法
    public static boolean matcherEmail(String email) {
        Pattern pattern = Pattern.compile("[\\w\\.\\-]+@([\\w\\-]+\\.)+[\\w\\-]+", Pattern.CASE_INSENSITIVE);
        Matcher m = pattern.matcher(email);
        return m.matches();
    }

    /**
     * 判断url是否合法：支持http https ftp协议的url地址
     */
    public static boolean isMatchUrl(String url) {
        if (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("ftp://")) {
            return true;
        }
        return false;
    }

    // 将2012/02/22 00:00:00格式时间转为2012年02月22日格式时间
    public static String getDate(String datetime) {
        // Keeps the text before the first space and splits it on slashes, so "2012/02/22 00:00:00"
        // becomes "2012年02月22日". Input without a space makes substring throw, and fewer than three
        // slash parts make the array access throw.
        String date = datetime.substring(0, datetime.indexOf(" "));
        String[] strs = date.split("/");
        if (strs != null && strs.length != 0) {
            return strs[0] + "年" + strs[1] + "月" + strs[2] + "日";
        }
        return "";
    }


    /**
     * 判断前一个日期是否在后一个日期之后
     */
    public static boolean compareDate(String datetime1, String datetime2) {
        // Both strings are parsed as yyyy-MM-dd, and parse ignores any time text after the date.
        // The result is true only when the first date is strictly later, e.g. "2012-03-01" against
        // "2012-02-28". Equal dates, or an unparsable string (after its stack trace is printed),
        // give false.
        SimpleDateFormat formatDate = new SimpleDateFormat(FORMAT_DATE);
        try {
            Date date1 = formatDate.parse(datetime1);
            Date date2 = formatDate.parse(datetime2);
            if (compareDate(date1, date2) > 0) {
                return true;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns what Calendar.compareTo reports on the two instants: negative, zero or positive when
     * date1 is earlier than, equal to or later than date2.
     */
    private static int compareDate(Date date1, Date date2) {
        Calendar c1 = Calendar.getInstance();
        Calendar c2 = Calendar.getInstance();
        c1.setTime(date1);
        c2.setTime(date2);
        return c1.compareTo(c2);
    }

    /**
     * 将ASCII字符串转化为表情
     */
    public static SpannableStringBuilder strToEmoji(Context context, String content,
                                                    int mEmojiconSize) {
        // The emoji size arrives in sp and goes through DipAndPx.sp2px before EmojiconHandler adds
        // its spans to the builder that is returned.
        SpannableStringBuilder spannable = new SpannableStringBuilder(content);
        EmojiconHandler.addEmojis(context, spannable,
                DipAndPx.sp2px(context, mEmojiconSize));
        return spannable;
    }

    /**
     * 当string为空时返回"",否则返回string
     */
    public static CharSequence getText(String string) {
        // Blank strings, whitespace-only strings and the text "null" all come back as "", so the
        // result is never null.
        return isEmptyString(string) ? "" : string;
    }

    /**
     * 如果string为空返回默认string,否则返回string
     */
    public static CharSequence getText(String str, String defaultStr) {
        // defaultStr is returned as given, so it may itself be null or blank.
        return !isEmptyString(str) ? str : defaultStr;
    }

    /**
     * 根据当前时间和指定时间返回特定的格式化时间
     */
    public static String getDateTimeText(String datetime1, String datetime2) {
        // Delegates with FORMAT_DATETIME, so both strings are expected in the yyyy-MM-dd HH:mm:ss
        // layout.
        return getDateTimeText(datetime1, datetime2, FORMAT_DATETIME);
    }

    /**
     * 当前时间格式化
     */
    public static String getDateTimeText(String datetime) {
        // An empty input is returned unchanged, so the caller may get null or whitespace back
        // rather than "".
        if (isEmptyString(datetime)) {
            return datetime;
        }
        /** 时间格式化 **/
        Calendar newCalendar = Calendar.getInstance();
        Date date = DateUtil.formatStringToDate(datetime,
                TextUtils.FORMAT_DATETIME);
        newCalendar.setTime(date);

        Calendar oldCalendar = Calendar.getInstance();
        // The reference time is fixed at the start of 1970, far before any recent datetime. For
        // such a datetime, the label then depends on how it relates to the current clock.
        date = DateUtil.formatStringToDate("1970-01-01 00:00:00",
                TextUtils.FORMAT_DATETIME);
        oldCalendar.setTime(date);

        return compareTo(oldCalendar, newCalendar, datetime);
    }

    /**
     * 根据当前时间和指定时间返回特定的格式化时间
     */
    public static String getDateTimeText(String datetime1, String datetime2, String format) {
        // A missing first time falls back to the one-argument form, which parses datetime2 with
        // FORMAT_DATETIME whatever format was given. A missing datetime2 is returned as it came.
        if (isEmptyString(datetime1)) {
            return getDateTimeText(datetime2);
        } else if (!isEmptyString(datetime2)) {
            /** 时间格式化 **/
            Calendar oldCalendar = Calendar.getInstance();
            Date date = DateUtil.formatStringToDate(datetime1, format);
            oldCalendar.setTime(date);
            Calendar newCalendar = Calendar.getInstance();
            date = DateUtil.formatStringToDate(datetime2, format);
            newCalendar.setTime(date);
            // datetime2 supplies the text that compareTo cuts up, so it needs the 19-character
            // layout even when a different format was used to parse it.
            return compareTo(oldCalendar, newCalendar, datetime2);
        }
        return datetime2;
    }

    /**
     * @param oldCalendar 以前的时间
     * @param newCalendar 当前的时间
     * @param datetime2 需要格式化的时间
     * @return 格式化后的时间
     **/
    private static String compareTo(Calendar oldCalendar, Calendar newCalendar, String datetime2) {

        String dateTime = "";

        // The branch is chosen by comparing the new time with the current clock from coarse to
        // fine: year, then month, then day of month. The old time only decides the blank label for
        // a gap of 0 or 1 minute.
        Calendar currentCalendar = Calendar.getInstance();
        // 获取当前时间毫秒数
        currentCalendar.setTimeInMillis(System.currentTimeMillis());

        // When the year differs from now, the full date and time are kept without seconds, e.g.
        // "2012-02-22 08:05:30" becomes "2012-02-22 08:05".
        if (currentCalendar.get(Calendar.YEAR) != newCalendar.get(Calendar.YEAR)) {
            // Here the blank case also needs old and new in the same year and month, with new's
            // day of month not after old's.
            if (oldCalendar.get(Calendar.YEAR) == newCalendar.get(Calendar.YEAR)) {
                // 同一年
                if (newCalendar.get(Calendar.MONTH) == oldCalendar
                        .get(Calendar.MONTH)
                        && newCalendar.get(Calendar.DATE)
                        - oldCalendar.get(Calendar.DATE) <= 0) {
                    // 同一个月同一天 并且是之前包括当前一分钟的不显示时间
                    int minute = (newCalendar.get(Calendar.HOUR_OF_DAY)
                            - oldCalendar.get(Calendar.HOUR_OF_DAY)) * 60
                            + newCalendar.get(Calendar.MINUTE)
                            - oldCalendar.get(Calendar.MINUTE);
                    // Hours and minutes are compared. A difference of 0 or 1 minute yields "".
                    if (minute <= 1 && minute >= 0) {
                        dateTime = "";
                    } else {
                        dateTime = datetime2.substring(0,
                                datetime2.length() - 3);
                    }
                } else {
                    dateTime = datetime2.substring(0, datetime2.length() - 3);
                }
            } else {
                dateTime = datetime2.substring(0, datetime2.length() - 3);
            }
        } else {
            // 同年
            if (currentCalendar.get(Calendar.MONTH) != newCalendar
                    .get(Calendar.MONTH)) {
                // In the same year but a different month, the year is dropped, giving "02-22
                // 08:05", unless the blank case applies.
                if (newCalendar.get(Calendar.MONTH) == oldCalendar
                        .get(Calendar.MONTH)
                        && newCalendar.get(Calendar.DATE)
                        - oldCalendar.get(Calendar.DATE) <= 0) {
                    // 同一个月同一天 并且是之前包括当前一分钟的不显示时间
                    int minute = (int) (newCalendar.getTimeInMillis() / 60000
                            - oldCalendar.getTimeInMillis() / 60000);
                    // The gap floors each time to whole minutes before subtracting. Old 10:00:10
                    // and new 10:01:50 give 1 and an empty label, while a new time before the old
                    // one gives a negative gap and keeps the text.
                    if (minute <= 1 && minute >= 0) {
                        dateTime = "";
                    } else {
                        dateTime = datetime2.substring(5,
                                datetime2.length() - 3);
                    }
                } else {
                    dateTime = datetime2.substring(5, datetime2.length() - 3);
                }
            } else {
                // 同月
                int other = currentCalendar.get(Calendar.DATE)
                        - newCalendar.get(Calendar.DATE);
                // other is today's day of month minus the target's. Zero or negative, which
                // includes a later day this month, shows only "08:05". A value of 1 or 2 adds the
                // yesterday or day-before prefix, so with today the 23rd, a target on the 22nd
                // gives "昨天 08:05". Larger gaps show "02-22 08:05".
                if (other <= 0) {
                    // 同一天 并且是之前包括当前一分钟的不显示时间
                    int minute = (int) (newCalendar.getTimeInMillis() / 60000
                            - oldCalendar.getTimeInMillis() / 60000);
                    if (minute <= 1 && minute >= 0) {
                        dateTime = "";
                    } else {
                        dateTime = datetime2.substring(11,
                                datetime2.length() - 3);
                    }
                } else if (other == 1) {
                    // 昨天
                    int minute = (int) (newCalendar.getTimeInMillis() / 60000
                            - oldCalendar.getTimeInMillis() / 60000);
                    if (minute <= 1 && minute >= 0) {
                        dateTime = "";
                    } else {
                        dateTime = "昨天 "
                                + datetime2.substring(11,
                                datetime2.length() - 3);
                    }

                } else if (other == 2) {
                    // 前天
                    int minute = (int) (newCalendar.getTimeInMillis() / 60000
                            - oldCalendar.getTimeInMillis() / 60000);
                    if (minute <= 1 && minute >= 0) {
                        dateTime = "";
                    } else {
                        dateTime = "前天 "
                                + datetime2.substring(11,
                                datetime2.length() - 3);
                    }

                } else {
                    int minute = (int) (newCalendar.getTimeInMillis() / 60000
                            - oldCalendar.getTimeInMillis() / 60000);
                    if (minute <= 1 && minute >= 0) {
                        dateTime = "";
                    } else {
                        dateTime = datetime2.substring(5,
                                datetime2.length() - 3);
                    }
                }

            }
        }
        return dateTime;
    }
}
