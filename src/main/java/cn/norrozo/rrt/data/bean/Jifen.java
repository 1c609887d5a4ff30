/*
 * Wraps a single integer value and has no behavior.
 */
package cn.norrozo.rrt.data.bean;

public class Jifen {

    public int value;
}
