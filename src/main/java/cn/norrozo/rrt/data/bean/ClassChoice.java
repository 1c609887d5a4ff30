/*
 * Integer value paired with a display text.
 */
package cn.norrozo.rrt.data.bean;

public class ClassChoice extends LogItem {
	public int value;
	public String text;
}
