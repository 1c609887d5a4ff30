/*
 * Serializable notice received by the user, with publisher, group, receiver and media lists. It
 * fills the BaseNoticeRecord getters from its own fields: MessageContent as content, PubTime as
 * time, MessageId as guid, HeadType as message type, and LineId. PubRecieveUser is a static nested
 * type, so it can be created without an enclosing record, unlike ReceiveNoticeRecordResult.
 */
package cn.norrozo.rrt.data.bean;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

/**
 * 消息通知记录(老师发送通知)
 */
public class ReceiveNoticeRecordModel extends BaseNoticeRecord implements Serializable{
	private static final long serialVersionUID = 1L;
	
	/** 类型  1=>接收的老师通知 */
	public int Type;
	/** 老师通知 */
	public String Url;
	/** 老师通知描述 */
	public String UrlDescription;
	/** 老师通知图片 */
	public String UrlPicture;
	/** 发布者 */
	public PubRecieveUser PubUser;
	/** 群组信息 */
	public String GroupId;
	/** 群组信息 */
	public String GroupName;
	/** 群组类别  */
	public int GroupType;
	/** 接收者  */
	public PubRecieveUser RecieveUser;
	/** 消息类别  102=>分享直播间  103=>分享成绩报告 */
	public int HeadType;
	/** 消息类别  102=>分享直播内容  103=>分享成绩报告内容 */
	public int BodyType;
	/** 批次号 */
	public String MessageId;
	/** lineId */
	public long LineId;
	/** 消息内容 */
	public String MessageContent;
	/** 发布时间 */
	public String PubTime;
	/** 状态  2=>已读，1=>未读 */
	public int StatusId;
	/** 消息图片 */
	public List<String> Pic;
	/** 消息录音 */
	public List<String> Audio;
	/** 消息文件 */
	public List<String> File;
	/** 流水号 */
	public int DefaultSerial;
	
	/**
     * 判断非空
     */
    public boolean isEmpty(List<String> strValue)
    {
    	// Only the first entry decides. A null or empty list counts as empty; otherwise the list
    	// is empty when get(0) is empty, "null" or "(null)". For example, ["", "a.jpg"] counts as
    	// empty, but ["a.jpg", ""] does not.
    	if(strValue!=null&&strValue.size()!=0){
    		return TextUtils.isEmpty(strValue.get(0)) || "null".equals(strValue.get(0)) || "(null)".equals(strValue.get(0));
    	}else{
    		return true;
    	}
    }

	@Override
	public String getContent() {
		return MessageContent;
	}
	
	@Override
	public String getTime() {
		return PubTime;
	}

	@Override
	public String getGuid() {
		return MessageId;
	}

	@Override
	public int getMsgType() {
		return HeadType;
	}

	@Override
	public long getLineId() {
		return LineId;
	}
	
	public class ReceiveNoticeRecordResult{
		public String result;
		public long count;
		public List<ReceiveNoticeRecordModel> messages;
	}
	
	public static class PubRecieveUser implements Serializable{
		private static final long serialVersionUID = 1L;
		public long UserId;
		public String UserName;
	}
}
