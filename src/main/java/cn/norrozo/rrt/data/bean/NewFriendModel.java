/*
 * Serializable record of one friend invitation, from a sender to the receiving user. The reply
 * nests twice: NewFriendResult holds the st code and a NewFriend page, whose list carries the
 * records alongside totalCount and count.
 */
package cn.norrozo.rrt.data.bean;

import java.io.Serializable;
import java.util.List;

public class NewFriendModel implements Serializable{
	private static final long serialVersionUID = 1L;
	public long InvitationId;
	public long UserId;
	public String UserName;
	public String SenderUserId;
	public String SenderUserName;
	public String SenderPictureUrl;
	public int TypeId;
	public String DateTime;
	public boolean IsFollows;
	public String Remark;
	public String PictureUrl;
	public String Body;
	public boolean isHandle;//是否被加为好友
	
	public class NewFriendResult{
		public int st;
		public NewFriend msg;
	}
	
	public class NewFriend{
		public int totalCount;
		public int count;
		public List<NewFriendModel> list;
	}
}
