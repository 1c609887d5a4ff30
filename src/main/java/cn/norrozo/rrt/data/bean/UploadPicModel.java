/*
 * Picture upload reply with the image url, name and message, wrapped by UploadPicResult with an st
 * code.
 */
package cn.norrozo.rrt.data.bean;

import java.io.Serializable;

/**
 * 图片id集合 model
 */
public class UploadPicModel implements Serializable{
	private static final long serialVersionUID = 1L;
	
	public String ImageUrl;
	public String ImageName;
	public String Message;

	public class UploadPicResult{
		public int st;
		public UploadPicModel msg;
	}
}
