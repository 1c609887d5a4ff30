/*
 * Summarises the signed-in user's account counters and school details. UserMessageResult wraps it
 * with a status code st, and ContactFunction reads PictureUrl from msg only when st is 0.
 */
package cn.norrozo.rrt.data.bean;

import java.io.Serializable;

public class UserMessageModel implements Serializable {

    private static final long serialVersionUID = 1L;

    public long UserId;
    public String UserName;
    public String PictureUrl;
    public int ContactCount;// 联系人个数
    public int WeiboCount;// 微博个数
    public long ClassId;// 班级id
    public String SchoolName;// 学校名称
    public long SchoolId;// 学校id
    public int Point;// 积分
    public int MsmMessageCount;// 新消息数量
    public String RoleName;
    public int MyMessageCount;// 收到评论数量
    public int BlogCount;// 最新话题数
    public long ExperiencePoints;// 经验值
    public boolean IsUploadPhoto;

    public class UserMessageResult {
        public int st;
        public UserMessageModel msg;
    }

}
