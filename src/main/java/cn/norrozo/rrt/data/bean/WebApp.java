/*
 * One app tile with its id, urls, grid position and size, notices and expiry time. Calling
 * status() turns endTime into off, warn or on for isOff, isWarn and isOn to read; before that call
 * status stays 0, so isOff is true. The id -1 marks a placeholder and Integer.MAX_VALUE a more
 * tile, and equality and hashing use applicationId only.
 */
package cn.norrozo.rrt.data.bean;

import android.text.TextUtils;

import cn.norrozo.rrt.utils.ListUtils;
import cn.norrozo.rrt.utils.StringUtils;
import cn.norrozo.rrt.utils.TimeUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class WebApp extends LogItem {

    public static final int status_off = 0;
    private static final int status_warn = 1;
    private static final int status_on = 2;

    private static final int warn_day = 7; // 7天以内算将到期

    /**
     * The sortId that marks a home tile; every other sortId counts as a school tile.
     */
    private static final int sort_home = 1;

    public long applicationId;
    public String name;
    public String endTime;
    public String logo;
    public String startUrl;
    public String noticeInfo;
    public String androidUrl;
    public boolean isSupportPhone;
    public String phoneUrl;
    public double left;
    public double top;
    public double right;
    public double bottom;
    public int locationX;
    public int locationY;
    public boolean directUrl;
    public boolean available;
    public int sizeX;
    public int sizeY;
    public int sortId;
    public List<String> noticeWords;
    public List<String> noticeImages;
    public int localLogo;

    public boolean yaxuetangMore;
    public boolean hasHeader;// 是否有title

    public boolean guest;
    private int status;
    public boolean hotMore;
    public boolean hasNew;
    public boolean disabled;

    public boolean hidden;// 现在不显示的

    public String color;

    public WebApp() {
    }

    /**
     * Joins noticeWords with newlines and no trailing one, so ["a","b"] becomes "a\nb"; a null or
     * empty list gives an empty string.
     */
    public String wrapNoticeWords() {
        StringBuilder sb = new StringBuilder();
        if (ListUtils.isNotEmpty(noticeWords)) {
            boolean first = true;
            for (String s : noticeWords) {
                if (!first) sb.append("\n");
                first = false;
                sb.append(s);
            }
        }
        return sb.toString();
    }

    public WebApp(long appId, String appName, String androidUrl) {
        this.applicationId = appId;
        this.name = appName;
        this.androidUrl = androidUrl;
    }

    public WebApp(long appId, String appName, int resID, String url) {
        this.applicationId = appId;
        this.name = appName;
        localLogo = resID;
        this.androidUrl = url;
    }

    /**
     * Only this constructor sets hasHeader; tiles built by the others keep it false.
     */
    public WebApp(long appId, String appName, String url, int lx, int ly, int sx, int sy,
                  int sort, int status, String color) {
        hasHeader = true;
        this.applicationId = appId;
        this.name = appName;
        this.androidUrl = url;
        locationX = lx;
        locationY = ly;
        sizeX = sx;
        sizeY = sy;
        this.color = color;
    }

    /**
     * Gives this tile the sentinel id -1; because equals compares ids, all placeholders compare
     * equal.
     */
    public void setPlaceHolder() {
        this.applicationId = -1;
    }

    public boolean isPlaceHolder() {
        return applicationId == -1;
    }

    public boolean forHome() {
        return sortId == sort_home;
    }

    public boolean forSchool() {
        return !forHome();
    }

    public boolean isWeb() {
        return StringUtils.isLink(androidUrl);
    }

    public long deadline() {
        return TimeUtils.getTimeMiliA(endTime);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        WebApp webApp = (WebApp) o;

        return applicationId == webApp.applicationId;

    }

    @Override
    public int hashCode() {
        return (int) (applicationId ^ (applicationId >>> 32));
    }

    public boolean isOff() {
        return status == status_off;
    }

    public boolean isWarn() {
        return status == status_warn;
    }

    public boolean isOn() {
        return status == status_on;
    }

    /**
     * An empty or null endTime gives on, a deadline already past gives off, and fewer than seven
     * whole days left gives warn. For example, 3 days 20 hours left truncates to 3 and gives warn,
     * while exactly 7 days left gives on.
     */
    public void status() {
        if (TextUtils.isEmpty(endTime)) {
            status = status_on;// 永久开通
        } else {
            long ms = TimeUtils.getTimeMiliA(endTime);
            if (System.currentTimeMillis() > ms) {
                status = status_off;
            } else if (within7Days()) {
                status = status_warn;
            } else {
                status = status_on;
            }
        }
    }

    /**
     * Month and day of endTime with the 月 and 日 suffixes; if endTime does not parse, today's date
     * is shown.
     */
    public String date() {
        SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日");
        return sdf.format(dateFromStr());
    }

    /**
     * Expects yyyy-MM-dd HH:mm:ss in the device's default time zone; on a ParseException it prints
     * the stack trace and returns the current time.
     */
    private Date dateFromStr() {
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            date = sdf.parse(endTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * TimeUnit.convert truncates toward zero, so partial days drop, and a past deadline gives a
     * negative count that also passes; status() checks the past case first.
     */
    private boolean within7Days() {
        long endTime = dateFromStr().getTime();
        long now = System.currentTimeMillis();

        return TimeUnit.DAYS.convert(endTime - now, TimeUnit.MILLISECONDS) < warn_day;
    }

    /**
     * Integer.MAX_VALUE is widened to long before the comparison.
     */
    public boolean isMore() {
        return applicationId == Integer.MAX_VALUE;
    }
}
