/*
 * Plain holder for a recommended link: picture url, target url and description.
 */
package cn.norrozo.rrt.data.bean;

/**
 * 推送model
 */
public class RecommendModel {
	public String UrlPicture;
	public String Url;
	public String UrlDescription;
}
