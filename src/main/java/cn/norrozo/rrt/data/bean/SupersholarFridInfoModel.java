/*
 * Serializable side of a friend comparison, with a user, a score and a challenge summary; the
 * result carries one side for the friend and one for me, with a status.
 */
package cn.norrozo.rrt.data.bean;

import java.io.Serializable;

public class SupersholarFridInfoModel implements Serializable{
	private static final long serialVersionUID = 1L;
	
	public User user;
	public SupersholarScoreModel.Score score;//成绩
	public SupersholarScoreModel.Challenge challenge;//挑战次数
	
	public class SupersholarFridInfoResult{
		public SupersholarFridInfoModel friend;
		public SupersholarFridInfoModel me;
		public int status;
	}
}
