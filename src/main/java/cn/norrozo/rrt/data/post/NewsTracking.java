/*
 * Log item carrying a business type and a utm_source value for news tracking.
 */
package cn.norrozo.rrt.data.post;

import cn.norrozo.rrt.data.bean.LogItem;

public class NewsTracking extends LogItem {

    /**
     * bizType : string
     * utm_source : string
     */

    public String bizType;
    public String utm_source;
}
