/*
 * Serializable news article made of text fields; NewsResult wraps a result code and the items list
 * of articles.
 */
package cn.norrozo.rrt.data.bean;

import java.io.Serializable;
import java.util.List;

public class NewsModel implements Serializable{
	private static final long serialVersionUID = 1L;
	public long NewsId;
	public String Author;
	public String Title;
	public String Brief;
	public String Describe;
	public String PublishDate;
	public String KeyWords;
	public String Detail;
	
	public class NewsResult{
		public int result;
		public List<NewsModel> items;
	}
}
