/*
 * Serializable weekday option pairing display text with an int value.
 */
package cn.norrozo.rrt.data.bean;

import java.io.Serializable;

public class Weekday implements Serializable {
    public String text;
    public int value;
}
