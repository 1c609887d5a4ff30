/*
 * Screen-view log record built from a cached view plus app version, device serial and IP. Two
 * records with the same formatted time count as equal.
 */
package cn.norrozo.rrt.data.post;

import cn.norrozo.rrt.data.bean.LogItem;
import cn.norrozo.rrt.data.bean.ScreenStatCache;
import cn.norrozo.rrt.utils.TimeUtils;

public class ScreenStat extends LogItem {

    /**
     * Url : string
     * Time : string
     * IP : string
     * OS : 0
     * AppVision : string
     * DeviceSerial : string
     */

    public String pageUrl;
    public String time;
    public String ip;
    public int os;
    public String appVision;
    public String deviceSerial;

    public ScreenStat() {

    }

    /**
     * Copies the cached url, formats the cached time with TimeUtils.formatA, and sets os to 1.
     */
    public ScreenStat(ScreenStatCache cache, String vision, String serial, String ip) {
        pageUrl = cache.url;
        time = TimeUtils.formatA(cache.time);
        this.ip = ip;
        os = 1;
        appVision = vision;
        deviceSerial = serial;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ScreenStat that = (ScreenStat) o;

        // Only time is compared, with null handled, so views of different pages at the same
        // formatted time are equal.
        return time != null ? time.equals(that.time) : that.time == null;

    }

    @Override
    public int hashCode() {
        return time != null ? time.hashCode() : 0;
    }
}
