/*
 * Plain data for one image folder: its cover path, its name and its image count. An empty name
 * marks the "all images" entry.
 */
package cn.norrozo.rrt.utils.camera;

import java.io.Serializable;

/**
 * 文件夹相关信息
 */
public class BucketDisplay implements Serializable{
	private static final long serialVersionUID = 1L;

	/**
	 * 文件夹封面
	 */
	public String firstUrl;

	/**
	 * 文件夹名
	 */
	public String name;

	/**
	 * 文件夹中照片数量
	 */
	public int count;

}
