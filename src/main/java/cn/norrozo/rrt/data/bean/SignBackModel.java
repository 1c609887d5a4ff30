/*
 * Sign-in reward made of integral points and a prop list; SignBaclResult wraps it with a status
 * and a message, and RankModel records a change of rank from one value to another.
 */
package cn.norrozo.rrt.data.bean;

import java.util.List;

public class SignBackModel {
	public int integral;
	public List<PropModel> prop;
	
	public class PropModel{
		public String Name;
		public int Count;
		public String ImageUrl;
	}
	
	public class SignBaclResult{
		public int status;
		public SignBackModel box;
		public String msg;
	}
	
	public class RankModel{
		public boolean change;
		public String from;
		public String to;
	}
}
