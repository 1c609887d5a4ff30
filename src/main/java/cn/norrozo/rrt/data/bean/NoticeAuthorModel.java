/*
 * Serializable record of one feature, with its type, module, url and status; NoticeAuthorResult
 * carries a result code and the msg list.
 */
package cn.norrozo.rrt.data.bean;

import java.io.Serializable;
import java.util.List;

public class NoticeAuthorModel implements Serializable{
	private static final long serialVersionUID = 1L;

	public long FeatureId;
	public String FeatureName;
	public int FeatureType;
	public int ModuleId;
	public String Url;
	public int StatusId;
	
	public class NoticeAuthorResult{
		public int result;
		public List<NoticeAuthorModel> msg;
	}
}
