/*
 * Holds a single photo path for a class activity.
 */
package cn.norrozo.rrt.data.bean;

public class ClassDynamicPhoto extends LogItem {
	public String path;// 照片路径
}
