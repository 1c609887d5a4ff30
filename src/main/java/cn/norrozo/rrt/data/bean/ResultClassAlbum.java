/*
 * Upload reply with an error code, message, id, file name and url.
 */
package cn.norrozo.rrt.data.bean;

/**
 * 图片id集合 model
 */
public class ResultClassAlbum {
	public int error;
	public String Message;
	public String id;
	public String filename;
	public String url;
}
