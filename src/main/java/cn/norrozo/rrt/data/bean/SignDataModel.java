/*
 * One day's sign-in state; position starts at -1 until it is assigned. SignDataResult adds a
 * status, a total, the integral and today's flag.
 */
package cn.norrozo.rrt.data.bean;

import java.util.List;

public class SignDataModel {
	public int position = -1;
	
	public String Date;
	public boolean Status;
	public int BoxType;
	public boolean IsAllow;
	public int ReSigninPay;
	
	public class SignDataResult{
		public int status;
		public int total;
		public int integral;
		public boolean today;
		public List<SignDataModel> list;
	}
}
