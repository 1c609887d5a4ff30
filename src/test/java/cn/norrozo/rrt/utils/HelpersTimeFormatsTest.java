/*
 * Checks the date helpers TimeUtils, DateUtil, TextUtils and TextUtil against expected strings and
 * millisecond values. Fixed instants come from at(), which builds them in the default time zone,
 * so the expected values hold in any zone. Tests that depend on the current day build their inputs
 * from today's date.
 */
package cn.norrozo.rrt.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The time texts the lists show and the server formats they read. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HelpersTimeFormatsTest {

    /**
     * The month is 1-based here and converted to Calendar's 0-based month. clear() zeroes the
     * seconds and milliseconds, so the result is an exact minute.
     */
    private static long at(int year, int month, int day, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, day, hour, minute);
        return c.getTimeInMillis();
    }

    @Test
    public void serverTimesAreReadInBothFormsAndBadTextCountsAsExpired() {
        long t = at(2026, 3, 7, 9, 5);
        assertEquals(t, TimeUtils.getTimeMiliA("2026-03-07 09:05:00"));
        // The T-separated form is expected to drop the fraction of a second: .123 still gives the
        // same millis as 09:05:00.
        assertEquals(t, TimeUtils.getTimeMili("2026-03-07T09:05:00.123"));
        assertEquals(t, TimeUtils.getTimeMili("2026-03-07 09:05:00"));
        assertEquals("2026-03-07 09:05:00", TimeUtils.formatA(t));
        // Text that does not parse is expected to give 0, which isExpired then treats as already
        // past.
        assertEquals(0, TimeUtils.getTimeMiliA("soon"));
        assertTrue(TimeUtils.isExpired(TimeUtils.getTimeMiliA("soon")));
        assertFalse(TimeUtils.isExpired(TimeUtils.now() + 60_000));
        assertEquals("2026-03-07", TimeUtils.onlyDate("2026-03-07 09:05:00"));
    }

    @Test
    public void todayShowsTheTimeThisYearTheDayEarlierYearsTheYear() {
        Calendar now = Calendar.getInstance();
        // Only the hour and minute are set; seconds and millis keep their current values, which
        // the minute-level formats do not show.
        now.set(Calendar.HOUR_OF_DAY, 8);
        now.set(Calendar.MINUTE, 30);
        long today = now.getTimeInMillis();
        assertEquals("08:30", TimeUtils.formatNotShowToday(today));
        assertEquals("今天 08:30", TimeUtils.formatShowToday(today));

        long lastYear = at(now.get(Calendar.YEAR) - 1, 12, 31, 23, 59);
        assertEquals((now.get(Calendar.YEAR) - 1) + "-12-31 23:59", TimeUtils.formatNotShowToday(lastYear));
    }

    @Test
    public void weekStartsOnMondayAtMidnight() {
        Calendar monday = Calendar.getInstance();
        monday.setTimeInMillis(TimeUtils.monday());
        assertEquals(Calendar.MONDAY, monday.get(Calendar.DAY_OF_WEEK));
        assertEquals(0, monday.get(Calendar.HOUR_OF_DAY));
        // 7 March 2026 is a Saturday, so 周六 follows the month and day.
        assertEquals("03-07 周六", TimeUtils.formatWeekB(at(2026, 3, 7, 10, 0)));
        // Index 6 is expected to give Sunday, the last day of a week that starts on Monday.
        assertEquals("周日", TimeUtils.weekday(6));
    }

    @Test
    public void olderScreensReadMonthsByShapeAndShowDurations() {
        assertEquals("2026年3月", DateUtil.formatDateToString("2026/03", "yyyy/MM", "yyyy年M月"));
        // Each month text is read by its own shape, so a slash form and a dash form naming the
        // same month compare equal.
        assertTrue(DateUtil.isNowYearMonth("2026/03", "2026-03"));
        assertFalse(DateUtil.isNowYearMonth("2026/03", "2026/04"));
        assertNull(DateUtil.formatStringToDate("not a date", null));
        // 65 000 ms is one minute and five seconds, shown as minutes and seconds.
        assertEquals("01:05", DateUtil.formatToTime(65_000));
        // 00:01 and 23:59 on the same calendar day count as the same day.
        assertTrue(DateUtil.isNowYearMonthDay(at(2026, 3, 7, 0, 1), at(2026, 3, 7, 23, 59)));
    }

    @Test
    public void chatTimeShowsTodaysMidnightAndHidesAMessageAMinuteLater() {
        String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
        assertEquals("00:00", TextUtils.getDateTimeText(today + " 00:00:00"));
        // A second message one minute after the first is expected to show no time at all, giving
        // an empty string.
        assertEquals("", TextUtils.getDateTimeText(today + " 00:00:00", today + " 00:01:00"));
    }

    @Test
    public void oldChatTimeShowsTodaysMidnightAndHidesAMessageAMinuteLater() {
        String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
        // TextUtil is expected to give the same results as TextUtils for the same inputs.
        assertEquals("00:00", TextUtil.getDateTimeText(today + " 00:00:00"));
        assertEquals("", TextUtil.getDateTimeText(today + " 00:00:00", today + " 00:01:00"));
    }
}
