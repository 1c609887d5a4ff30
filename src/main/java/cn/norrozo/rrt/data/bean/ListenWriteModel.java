/*
 * Holder for one listen-and-write word: spelling, pronunciation, meaning and three sound strings,
 * plus an inner result listing such words.
 */
package cn.norrozo.rrt.data.bean;

import java.util.List;

public class ListenWriteModel{
	public long WordIdId;
	public String Spelling;
	public String Pronunciation;
	public String Means;
	public String ManSound;
	public String WomanSound;
	public String ChildrenSound;
	
	public class ListenWriteModelResult{
		public int status;
		public int total;
		public List<ListenWriteModel> list;
	}
}
