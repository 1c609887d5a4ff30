/*
 * Serializable lesson slot holding a day section, a display text and an integer value.
 */
package cn.norrozo.rrt.data.bean;

import java.io.Serializable;

public class XunkeSerial implements Serializable {

    public String daySection;

    public String text;

    public int value;
}
