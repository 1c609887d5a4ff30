/*
 * Key and value pair; SupersholarSmartResult wraps a status, a total and a list of pairs.
 */
package cn.norrozo.rrt.data.bean;

import java.util.List;

public class SupersholarSmartModel {
	public String Key;
	public int Value;
	
	public class SupersholarSmartResult{
		public int status;
		public int total;
		public List<SupersholarSmartModel> list;
	}
}
