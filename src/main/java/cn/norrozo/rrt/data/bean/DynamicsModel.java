package cn.norrozo.rrt.data.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 动态实体
 *
 */
public class DynamicsModel implements Serializable {
	public String ShareUrl;

    private static final long serialVersionUID = 1L;
    public long MicroblogId;//ID
    public int TypeId;//动态类型
    public long UserId;//发起人ID
    public String ObjectId;// 关联资源ID
    public String ExtObjectId;// 拓展关联资源ID
    public String DateTime;//发表时间
    public String Body;//内容文字
    public int ImagesCount;//动态图片数
    /**
     * ImagesCount is stored separately from ImagesUrl.
     */
    public List<String> ImagesUrl;//动态图片URL链接
    public String PictureUrl;//	string	图片资源
    public String LinkUrl;//	string	博客或文章Url，动态类型为博客或文章时是有效
    public int PraiseCount;//赞数
    public List<PraiseUsers> PraiseUsers;//赞起人用户名
    public int ForwardedCount;//转发数
    public int CommentCount;//	int 评论数
    public List<CommentModel> CommentCentent;//评论内容
    public boolean IsForward;//是否转发
    public long ForwardedMicroblogId;//转发ID
    public String UserName;//发起人名称
    public boolean IsFavorited;//	bool	是否收藏
    public long OriginalMicroblogId;//	long	原始动态ID
    public boolean IsPraise;//自己是否赞起
    public String Title;//	string	文章标题
    public String ArchiveId;
    /**
     * ActivityId is boxed, so unlike the other ids it may be null.
     */
    public Long ActivityId;
    public boolean HasPhoto;
    public boolean HasMusic;
    public boolean HasVideo;
    public int CommentPageIndex;
    /**
     * Both flags start false, and CommentPageIndex starts at 0, on every new instance.
     */
    public boolean isHasMoreComment = false;//是否有更多评论未加载
    public boolean isHideMoreCommentButton = false;//是否隐藏显示更多评论按钮

    /**
     * Same st/msg shape as DynamicsLogResult, except that msg.list is a List here.
     */
    public class DynamicsResult {
        public int st;
        public DynamicData msg;
    }

    public class DynamicData {
        public int totalCount;
        public int count;
        public List<DynamicsModel> list;
    }


}
