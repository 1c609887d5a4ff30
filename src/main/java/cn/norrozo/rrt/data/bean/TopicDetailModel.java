/*
 * Serializable microblog post in a topic, with body, images, counts, praising users, comments and
 * time. TopicDetailResult holds an st code and a TopicDetail page whose list carries the posts
 * with totalCount and count. Images come both as the ImagesUrl list and as the single PictureUrl
 * string.
 */
package cn.norrozo.rrt.data.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 话题model
 */
public class TopicDetailModel implements Serializable{
	private static final long serialVersionUID = 1L;
	
	
	/**用户id*/
	public long UserId;
	/**用户名*/
	public String UserName;
	/**微博id*/
	public long MicroblogId;
	/**body*/
	public String Body;
	/**图片*/
	public List<String> ImagesUrl;
	/**图片*/
	public String PictureUrl;
	/**转发数量*/
	public int ForwardedCount;
	/**评论数量*/
	public int CommentCount;
	/**赞数量*/
	public int PraiseCount;
	/**赞用户集合*/
	public List<PraiseUsers> PraiseUsers;
	/**评论集合*/
	public List<CommentModel> CommentCentent;
	/**创建时间*/
	public String DateTime;
	/**是否赞过*/
	public boolean IsPraise;
	/**来自于*/
	public int From;
	/**收藏*/
	public int FavoriteCount;
	
	public class TopicDetailResult{
		public int st;
		public TopicDetail msg;
	}
	
	public class TopicDetail{
		public int totalCount;
		public int count;
		public List<TopicDetailModel> list;
	}
}
