/*
 * Serializable choice-question option: its answer id, answer text and remark.
 */
package cn.norrozo.rrt.data.bean;

import java.io.Serializable;

/**
 * 选择题选项数据model
 */
public class OptionModel implements Serializable{

	private static final long serialVersionUID = 1L;
	public long AnswerId;
	public String Answer;
	public String Remark;
}
