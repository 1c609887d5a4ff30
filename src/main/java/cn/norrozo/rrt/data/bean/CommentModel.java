/*
 * Holds one comment with its author, target user, text and flags, plus child comments whose type
 * is left as Object. CommentResult wraps a status and a Comment page; AlbumCommentResult carries
 * the same page fields flat, with result, count and total beside the list.
 */
package cn.norrozo.rrt.data.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 评论实体
 *
 */
public class CommentModel implements Serializable {

    private static final long serialVersionUID = 1L;
    public String CommentedObjectId;//	评论类型Id
    public String TenantTypeId;//	评论类型
    public String DateCreated;//	评论时间
    public long ToUserId;//	转到用户ID
    public String ToUserDisplayName;//	转到用户名称
    public boolean IsPrivate;//	bool	是否私有
    public boolean IsAnonymous;// 	bool	是否匿名
    public String Body;// 	String	评论文本
    public long Id;//	Int64	评论ID
    public String Author;//	:	发布用户名
    public long UserId;//	Int64	发布用户ID
    public long CommenId;
    /**
     * Typed as Object, so callers must cast or convert it before use.
     */
    public Object ChildCommentList;//		子评论集合
    public int ChildCount;

    public long ParentId;
    public long OwnerId;
    
    public class CommentResult{
    	public int st;
    	public Comment msg;
    }
    
    public class Comment{
    	public int count;
    	public int totalCount;
    	public List<CommentModel> list;
    }
    
    public class AlbumCommentResult{
    	public int result;
    	public int count;
    	public int TotalCount;
    	public List<CommentModel> items;
    }
}
