/*
 * Doodle-board brush style: a stroke width and a color int.
 */
package cn.norrozo.rrt.data.bean;

/**
 * 涂鸦板，画笔风格
 */
public class TuyaStyle extends LogItem {

    public int strokeWidth;
    public int color;
}
