/*
 * Log item that batches screen-view records under one client time string, following the Items
 * layout in the field comment below.
 */
package cn.norrozo.rrt.data.post;

import cn.norrozo.rrt.data.bean.LogItem;

import java.util.List;

public class ScreenWrap extends LogItem {

    /**
     * ClientTime : string
     * Items : [{"Url":"string","Time":"string","IP":"string","OS":0,"AppVision":"string",
     * "DeviceSerial":"string"}]
     */

    public String clientTime;
    public List<ScreenStat> items;
}
