/*
 * Records one saved message with its id, save time, owning account and the talker's name and head
 * image.
 */
package cn.norrozo.rrt.data.bean;

import java.io.Serializable;

/**
 * 收藏内容实体
 *
 */
public class Collection implements Serializable {
	public static final long serialVersionUID = -1876904968550883042L;
	public long id;
	public long msgId;
	public long collectionTime;
	public long account;
	public String talkerName;
	public String talkerHeadImage;
}
