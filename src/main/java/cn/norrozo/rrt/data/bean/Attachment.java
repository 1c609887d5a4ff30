/*
 * Url and name pair; its only constructor takes both values.
 */
package cn.norrozo.rrt.data.bean;

public class Attachment extends LogItem {
	public String url;
	public String name;

	public Attachment(String url, String name) {
		this.url = url;
		this.name = name;
	}
}
