/*
 * Serializable topic entry with a name, description, image, date and post count; isHot starts
 * false. TopicListResult holds an st code and a TopicList page of entries with totalCount and
 * count.
 */
package cn.norrozo.rrt.data.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 话题model
 */
public class TopicListModel implements Serializable{
	private static final long serialVersionUID = 1L;
	
	/**话题id*/
	public long TagId;
	/**话题名称*/
	public String TagName;
	/**话题描述*/
	public String Description;
	/**话题图片*/
	public String FeaturedImage;
	/**创建日期*/
	public String DateCreated;
	/**图片loading地址*/
	public String ImagePath;
	/**是否热门话题*/
	public boolean isHot = false;
	
	/**微博数*/
	public int ItemCount;
	
	public class TopicListResult{
		public int st;
		public TopicList msg;
	}
	
	public class TopicList{
		public int totalCount;
		public int count;
		public List<TopicListModel> list;
	}
}
