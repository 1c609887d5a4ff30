package cn.norrozo.rrt.data.bean;

import java.io.Serializable;

/**
 * 聊天界面Intent
 *
 */
public class ChatIntentModel implements Serializable {
    /**
     * Serializable, so the whole model can travel as a single Intent extra.
     */
    private static final long serialVersionUID = 1L;
    public String id;// 	string	用户ID
    public String name;// 	string	用户名
    public String PictureUrl;// 	string	用户头像url
    public String groupType;
    public int unReadNumber;
    public int messageType; // 2//私聊;3//班级;7//公共
}
