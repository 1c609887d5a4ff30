/*
 * Pairs a weekday with a lesson serial; it is valid only when the serial, which must be non-null,
 * has non-empty text.
 */
package cn.norrozo.rrt.data.bean;

import android.text.TextUtils;

import java.io.Serializable;

public class XunkeCurrentSerial implements Serializable {
    public Weekday weekDay;
    public XunkeSerial serial;

    public boolean isValid() {
        return !TextUtils.isEmpty(serial.text);
    }
}
