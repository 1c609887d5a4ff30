package cn.norrozo.rrt.data.bean;

import java.io.Serializable;

public class EducationInfoModel implements Serializable {

    private static final long serialVersionUID = 1L;
    public String userId;
    public String title;//	string	标题
    public String path;//	string	跳话
    public String time;//	string	发表时间
    /**
     * praiseCount is text, so parse it before doing any arithmetic.
     */
    public String praiseCount;//	string	点赞数量
    public String content;// 	string	内容
    public int unRead;

}
