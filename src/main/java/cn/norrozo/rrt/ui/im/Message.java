/*
 * A serializable record of one chat or push message, held in public fields that callers read and
 * write directly: ids, sender and receiver, group details, text, send and receive times, send
 * state, error text and media links. The static constants name two direction values and three
 * media kinds.
 */
package cn.norrozo.rrt.ui.im;

import java.io.Serializable;

public class Message implements Serializable {
    /**
     * Kept fixed so stored serialized messages stay readable after fields change; a new value
     * makes older serialized instances fail to load.
     */
    private static final long serialVersionUID = 1L;
    /**
     * 自增加ID
     */
    public long autoId;
    public String objectId;
    public String guid;//消息的唯一ID
    public String userId;
    public String to;
    public String receiver;//接受者
    public String sender;//发送者
    public String groupId;//组ID
    public String groupType;//组类别
    public String groupName;//组的名称
    public String content;//消息内容
    public String sendtime;//时间+日期
    public String receivetime;//收到消息的时间+日期
    public String from;
    public String error;//消息错误
    public int state;//消息发送的状态,0已经发送的消息,1未发送消息

    public int type;

    public String url;
    public String urlDescription;
    public String urlPicture;
    public String audioUri;//通告语音
    public String pictureUri;//通告图片图片
    public String fileUri;//推送消息中上传下来的媒体路径
    public static final int COME = 1;//别人发来的信息
    public static final int TO = 2;//自己发送的信息
    public static final int MSG_VOICE_TYPE = 1;//语音跟文本
    public static final int MSG_PIC_TYPE = 2;//图文
    public static final int MSG_VIDEO_TYPE = 3;

    public int pushMsgType;//0:普通消息;1：通知
    public int msgBodyType;//0:接受内容为普通文本;1:接受内容为json串(后台notePad通知);2:(freemover存储到个人网盘)
    
    public int msgType;//0:认证消息;1:心跳消息;2:聊天消息;3:推送消息;4:推送回馈消息;5:已离线消息;
}
