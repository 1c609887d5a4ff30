/*
 * Plain album record for a class: ids, name, description, view setting and cover path, with no
 * equality override.
 */
package cn.norrozo.rrt.data.bean;

public class ClassAlbumOutput extends LogItem {
	/**
	 * 班级ID
	 */
	public long classId;
	/**
	 * 相册ID
	 */
	public long ablumId;
	/**
	 * 相册名称
	 */
	public String ablumName;
	/**
	 * 相册描述
	 */
	public String description;
	/**
	 * 默认相册查看权限
	 */
	public int viewType;
	/**
	 * 默认相册封面照片地址
	 */
	public String defaultPhotoUrl;
}
