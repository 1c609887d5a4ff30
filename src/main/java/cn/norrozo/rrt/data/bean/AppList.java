/*
 * Serializable holder for two AppIcon lists, top and other, plus a numeric id.
 */
package cn.norrozo.rrt.data.bean;

import cn.norrozo.rrt.enums.AppIcon;

import java.io.Serializable;
import java.util.List;

public class AppList implements Serializable{
	public List<AppIcon> top;
	public List<AppIcon> other;
	public long id;
}
