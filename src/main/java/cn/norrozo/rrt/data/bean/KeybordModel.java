/*
 * Serializable holder of three integer ids describing one soft-keyboard key.
 */
package cn.norrozo.rrt.data.bean;

import java.io.Serializable;

/**
 * 软键盘数据model
 */
public class KeybordModel implements Serializable{
	private static final long serialVersionUID = 1L;
	public int keyId;
	public int inputId;
	public int tag;
}
