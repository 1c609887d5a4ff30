package cn.norrozo.rrt.data.bean;

import java.io.Serializable;
import java.util.List;

/**
 * @description 班级通知实体
 */
public class ClassArticleModel implements Serializable {

    private static final long serialVersionUID = 1L;
    public String ArchiveId;//	String	档案ID
    public String ArchiveTitle;// 	String	档案标题
    public String ArchiveText;// 	String	档案内容
    public String PubTime;// 	String	发布时间
    public int HitCount;// 	Int32	点击数
    public String LinkUrl;// 	String	连接地址
    public boolean IsDelete;// 	boolean	是否被删除
    public String UserName;// 	String	发布用户名称
    public String UserPhoto;//	String	发布用户头像
    public long UserId;// 	long	发布用户ID

    public List<PraiseUsers> Praise;
    public int PraiseCount;// 	int	赞数量
    public boolean IsPraise;// 	bool	TA是否对此评论点了赞

    /**
     * isSelected has no server description, unlike the fields above it.
     */
    public boolean isSelected;


    /**
     * The articles sit one level deeper here, under msg.items.
     */
    public class ClassArticleResult {
        public int result;
        public ClassArticleData msg;
    }

    public class ClassArticleData {
        public int count;
        public int TotalCount;
        public List<ClassArticleModel> items;
    }

    /**
     * Single-article form: the same result code, with the article under detail.
     */
    public class ClassArticleInfoResult {
        public int result;
        public ClassArticleModel detail;
    }
}
