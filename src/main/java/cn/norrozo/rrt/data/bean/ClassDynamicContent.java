/*
 * Body of a class activity: texts, album name and photo list.
 */
package cn.norrozo.rrt.data.bean;

import java.util.List;

public class ClassDynamicContent extends LogItem {
	public String summary;
	public String title;
	public String description;
	public String ablumname;
	public List<ClassDynamicPhoto> photos;
}
