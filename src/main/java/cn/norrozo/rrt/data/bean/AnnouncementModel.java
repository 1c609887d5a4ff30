package cn.norrozo.rrt.data.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 公告实体
 *
 */
public class AnnouncementModel implements Serializable {

	private static final long serialVersionUID = 1L;
	public String ArchiveId;//System.String	档案ID
	public String ArchiveTitle;//	System.String	档案标题
	public String ArchiveText;//	System.String	档案内容
	/**
	 * PubTime is text, so any date ordering must parse it first.
	 */
	public String PubTime;//	System.String	发布时间
	public int HitCount;// 	System.Int32	点击数
	public String UserName;// 	System.String	发布人名称
	public String UserPhoto;// 	System.String	发布人图像
	public boolean isSelected;

	/**
	 * Non-static inner class; each instance needs an enclosing AnnouncementModel.
	 */
	public class AnnouncementResult {
		public int result;
		public int count;
		public int TotalCount;
		public List<AnnouncementModel> items;
	}
}
