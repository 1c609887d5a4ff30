/*
 * Serializable version record whose getDescription replaces every "</ br>" marker in the
 * description with two newlines.
 */
package cn.norrozo.rrt.data.bean;

import java.io.Serializable;

public class AppInfo implements Serializable{
	public int versioncode;
	public String version;
	public String description;
	public String url;
	
	public String getDescription() {
		return description.replaceAll("</ br>", "\n\n");
	}
}
