/*
 * Serializable per-subject score. The result bundles min, max, average, total, the score and
 * challenge summaries, the user and a list.
 */
package cn.norrozo.rrt.data.bean;

import java.io.Serializable;
import java.util.List;

public class SupersholarScoreModel implements Serializable{
	private static final long serialVersionUID = 1L;
	public String SubjectName;
	private double Score;
	
	/**
	 * Scores of zero or below read as 1, so a score of 0 or -3 yields 1.0 while 72.5 stays 72.5;
	 * this getter never returns a value of zero or less.
	 */
	public double getScore(){
		if (Score<=0) {
			return 1;
		}
		return Score;
	}
	
	public class SupersholarScoreModelResult{
		public int status;
		public SupersholarScoreModel min;
		public SupersholarScoreModel max;
		public double average;
		public int total;
		public Score score;
		public Challenge challenge;
		public User user;
		public List<SupersholarScoreModel> list;
	}
	
	public class Challenge{
		public double Odds;
		public int Ranking;
		public int Success;
		public int Fail;
	}
	
	public class Score{
		public int Total;
		public SupersholarScoreModel Min;
		public SupersholarScoreModel Max;
		public List<SupersholarScoreModel> List;
	}
}
