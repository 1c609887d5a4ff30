/*
 * Serializable school message record with sender, batch and status fields. getTypeName maps a
 * category code to its display label, and getPubUserName returns the publisher name unchanged. Two
 * reply shapes wrap the records: SmsRecordResult holds them directly in msg with a total, while
 * SchoolMessageResult nests them inside a SchoolMessage page that has totalCount and count.
 */
package cn.norrozo.rrt.data.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 学校消息model
 */
public class SchoolMessageModel implements Serializable{
	private static final long serialVersionUID = 1L;
	public long DetailId; //明细Id
	public long ObjectId; //类群组
	public int SourceType; //数据来源
	public int PhoneType; //平台
	public String Phone; //手机设备标识
	public int SendType; //发送类别
	public String SendTime; //发生时间
	public String RefDetailId; //引用的DetailId
	public String MsgContent; //消息内容
	public int Serial; //流水号
	public String BatchId; //批次号
	public String CatchTime; //捕获时间
	public String CatchBatchId; //捕获的批次号
	public String IsRead; //是否已读
	public String CreateBy;
	public String CreateTime;
	public String CreateTimeFormat; //创建时间（格式化）
	public int StatusId; //状态
	public long SchoolId; // 学校id
	public long PubUserId; //发布人用户标示
	public String PubUserName; //发布人名称
	public String PubTime;
	public int UserRole;
	public long UserId;//用户ID
	public String UserName;//用户名
	public int MsgType;//消息类型
	public int peta_rn;//序号
	public String ToGateWay;
	
	

	
	/**
	 * 通过代码获取类型名称
	 * @param code
	 * @return
	 */
	public static String getTypeName(int code) {
		
		/** 类别：0=>全部  2=>成绩 6=>小纸条 8=>新作业 10=>课堂表现 11=>通知 */
		int TYPE_ALL = 0;
		int TYPE_SCORE = 2;
		int TYPE_PAPER = 6;
		int TYPE_HOMEWORK = 8;
		int TYPE_PERFORMANCE = 10;
		int TYPE_NOTICE = 11;
		
		// Codes are checked in turn against the locals above. Any other code, such as 4, falls
		// through to an empty string, and 0 gives the all-categories label.
		if (code == TYPE_ALL) {
			return "全部";
		} else if (code == TYPE_SCORE) {
			return "成绩";
		} else if (code == TYPE_PAPER) {
			return "小纸条";
		} else if (code == TYPE_HOMEWORK) {
			return "作业";
		} else if (code == TYPE_PERFORMANCE) {
			return "表现";
		} else if (code == TYPE_NOTICE) {
			return "通知";
		}
		return "";
	}
	
	
    /**
     * 获取发布者名字
     */
    public String getPubUserName() 
	{
		// Returns the raw field with no role suffix added, so a null name comes back as null.
		return PubUserName;
	}
    
    public class SmsRecordResult{
		public int result;
		public int totalrecords;
		public List<SchoolMessageModel> msg;
	}
    
    public class SchoolMessageResult{
   		public int st;
   		public SchoolMessage msg;
   	}
    
    public class SchoolMessage{
    	public int totalCount;
   		public int count;
   		public List<SchoolMessageModel> list;
   	}
}
