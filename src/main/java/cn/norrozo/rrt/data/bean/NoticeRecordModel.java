package cn.norrozo.rrt.data.bean;

import android.text.TextUtils;

import cn.norrozo.rrt.enums.UserType;

import java.io.Serializable;
import java.util.List;

/**
 * 消息通知记录(家长或老师发送)
 */
public class NoticeRecordModel extends BaseNoticeRecord implements Serializable{
	private static final long serialVersionUID = 1L;
	public long DetailId; //消息详细Id
	public int MsgCount; //消息包含的消息数量
	public String BatchId; //批次Id
	public long ObjectId; //类群组Id
	public int SourceType; //数据来源
	public int PhoneType; //平台
	public String Phone; //设备
	public int SendType; //发送类别
	public String SendTime; //发送时间
	public String Serial; //流水号
	public int SyncStatusId; //状态
	public String CatchTime; //捕捉时间
	public String CatchBatchId; //截取批次Id
	public String CreateBy; //创建者
	public String CreateTime; //创建时间
	public String CreateTimeFormat; //创建时间（格式化）
	public int StatusId; //状态
	public long PubUserId; //发布人用户Id
	public String PubUserName; //发布人用户姓名
	public int UserRole; //用户角色
	public long UserId; //用户信息Id
	public String UserName; //用户名
	public int MsgType; //消息数据类型
	public String ToGateWay; //网关地址
	public long SchoolId; // 学校id
	public String RefDetailId; //引用的DetailId  如果不为空  则引用指定的消息
	//消息图片
	public String Pictures;
	//消息录音
	public String Audioes;
	//消息文件
	public String Files;
	//消息内容
	public String MsgContent;
	
	public String PubTime;
	public int IsRead;
	
    /**
     * 判断非空
     */
    public boolean isEmpty(String strValue)
    {
    	// Null, "", and the literal texts "null" and "(null)" all count as empty.
    	return TextUtils.isEmpty(strValue) || "null".equals(strValue) || "(null)".equals(strValue);
    }
    
    /**
     * 获取发布者名字
     */
    public String getUserName() 
	{
    	// Stays "" when the name is empty or UserRole matches none of the three roles.
    	String userName = "";
    	if(!isEmpty(UserName))
    	{
    		// Appends a role suffix to the name; a teacher named "X" gives "X(老师)".
    		if (UserRole == UserType.Teacher.getValue()) {
    			userName = UserName + "(老师)";
    		} 
    		else if (UserRole == UserType.Parent.getValue()) {
    			userName = UserName + "(家长)";
    		} else if (UserRole == UserType.Student.getValue()) {
    			userName = UserName + "(学生)";
    		}
    	}

		return userName;
	}
    
	/**
	 * MsgContent is the body shown for this record.
	 */
	@Override
	public String getContent() {
		return MsgContent;
	}

	/**
	 * Returns the formatted creation time, not SendTime or PubTime.
	 */
	@Override
	public String getTime() {
		return CreateTimeFormat;
	}

	/**
	 * Always empty: this record type carries no guid.
	 */
	@Override
	public String getGuid() {
		return "";
	}

	@Override
	public int getMsgType() {
		return MsgType;
	}

	/**
	 * Always 0: this record type carries no line id.
	 */
	@Override
	public long getLineId() {
		return 0;
	}
	
	public class NoticeRecordResult{
		public int result;
		public int totalrecords;
		public List<NoticeRecordModel> msg;
	}

	/** Just the status of a notice-record reply, read before the records themselves. */
	public class Wrap {
		public int result;
	}
}
