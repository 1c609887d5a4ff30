package cn.norrozo.rrt.data.bean;

import java.util.List;

/**
 * class_notice 表数据映射实体
 *
 */
public class ClassNoticeModel {

    public String Id;// String	记录ID
    public String MessageId;// string	信息ID
    public String Title;// string	信息标题
    public String Body;// string	信息内容
    public String CreateTime;// DateTime	创建日期（时间）
    public int MessageType;// int	消息类型
    public String NickName;// string	发送者昵称
    public long SendUserId;// int	发送者ID
    /**
     * IsRead, IsReply and StatusId are int codes, 0 or 1, not booleans.
     */
    public int IsRead;// int	是否阅读（0未读、1已读）
    public int IsReply;// int	是否回复（0未回复、1已回复）
    public int StatusId;// int	状态（0未删除、1已删除）
    /**
     * Images and Voices share ClassNoticeImageModel; FileType on each entry marks its kind.
     */
    public List<ClassNoticeImageModel> Images;
    public List<ClassNoticeImageModel> Voices;
    public int AcceptCount;// 	int	接收人数
    public int NotAcceptCount;// 	int	未接收人数
    public int AcceptType;// 	int	接收类型（0未接收、1已阅读、2未阅读）

    public List<UserModel> ReplyUser;

    /**
     * totalrecords is the overall count, separate from the size of msg.
     */
    public class ClassNoticeResult {
        public int result;
        public List<ClassNoticeModel> msg;
        public int totalrecords;
    }
}
