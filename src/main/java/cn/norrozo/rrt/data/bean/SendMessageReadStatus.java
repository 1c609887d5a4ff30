/*
 * One recipient's read state for a sent message (name, id, read flag, avatar, role); Root wraps a
 * result code, a count and a list of them.
 */
package cn.norrozo.rrt.data.bean;

import java.io.Serializable;
import java.util.List;

public class SendMessageReadStatus  implements Serializable{
	
	public static class Root implements Serializable{
		public int result;
		public int count;
		public List<SendMessageReadStatus> list;
	}
	public String UserName;
	public long UserId;
	public int IsRead;
	public String  avatar;
	public int UserRole;

}
