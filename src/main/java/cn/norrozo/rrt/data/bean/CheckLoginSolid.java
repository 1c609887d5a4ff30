/*
 * Pairs a time string with the login response it accompanies.
 */
package cn.norrozo.rrt.data.bean;

/**
 * 用于证明token有效性的数据模型
 */
public class CheckLoginSolid extends LogItem {
	public String time;
	public LoginResponse info;
}
