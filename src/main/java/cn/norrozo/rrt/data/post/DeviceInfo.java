/*
 * Holds device details and joins them into one pipe-separated string.
 */
package cn.norrozo.rrt.data.post;

import cn.norrozo.rrt.utils.StringUtils;

import java.io.Serializable;

public class DeviceInfo implements Serializable {

    public String DeviceSerial;
    public String AppVersion;
    public String DeviceType;
    public String OS;

    /**
     * The order is serial, app version, device type, then OS, for example "abc|1.0|phone|android".
     */
    public String api() {
        return StringUtils.format("%s|%s|%s|%s", DeviceSerial, AppVersion, DeviceType, OS);
    }
}
