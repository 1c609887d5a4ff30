/*
 * Upload reply payload with the stored file path and play time, wrapped by UploadFileResult with a
 * result code.
 */
package cn.norrozo.rrt.data.bean;

import java.io.Serializable;

/**
 * 上传文件、图片、录音返回model
 */
public class UploadFileModel implements Serializable{
	private static final long serialVersionUID = 1L;
	
	public String filePath;
	public String playTime;

	public class UploadFileResult{
		public int result;
		public UploadFileModel msg;
	}
}
