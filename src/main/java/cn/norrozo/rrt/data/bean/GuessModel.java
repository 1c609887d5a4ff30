/*
 * Plain holder for one guess-and-spell record, with an inner result type that carries a status, a
 * total and a list of such records.
 */
package cn.norrozo.rrt.data.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 猜拼记录 model
 */
public class GuessModel implements Serializable{
	private static final long serialVersionUID = 1L;
	public long WordId;
	public long QuestionId;
	public long Type;
	public String Descrition;
	public String NewDescrition;
	public String Question;
	public String Answer;
	
	public class GuessResult{
		public int status;
		public int total;
		public List<GuessModel> list;
	}
}
