/*
 * Player profile with level, score, wealth and delay settings; SuperSholarUserResult wraps it as
 * detail with a status.
 */
package cn.norrozo.rrt.data.bean;

public class SuperSholarUserModel {
	public String Account;
	public String Level;
	public int GradeId;
	public int DelayDisplay;
	public int DelaySpell;
	public long Disparity;
	public long Score;
	public long Wealth;
	public String WealthIcon;
	public long UserId;
	public String UserName;
	public String ThirdAccount;
	public String UserFace;
	public int Integral;
	public int SoundType;
	
	/**
	 * Sound choice codes for SoundType: 1 for the man's voice, 2 for the woman's.
	 */
	public static int SOUND_MAN = 1;
	public static int SOUND_WOMAN = 2;
	
	public class SuperSholarUserResult{
		public SuperSholarUserModel detail;
		public int status;
	}
}
