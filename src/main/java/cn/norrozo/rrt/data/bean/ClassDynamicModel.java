/*
 * Describes one class activity entry, which is either a blog article or an album picture post as
 * set by LogTypeId, with its content, praises and comments nested in LogContent. isArticle and
 * isPic compare LogTypeId against the two type constants, so any other type value makes both
 * return false. ClassDynamicResult wraps a result code and a page of entries.
 */
package cn.norrozo.rrt.data.bean;

import java.io.Serializable;
import java.util.List;

/**
 * @description 班级动态实体
 */
public class ClassDynamicModel implements Serializable {
	public String ShareUrl;

    private static int TYPE_ARTICLE = 1; //博客文章
    private static int TYPE_PIC = 2; //相册图片

    public long LogId;
    public long ClassId;
    public String ClassName;
    public long UserId;
    public String UserName;

    public int LogTypeId;// 动态类型，1：博客文章；2：相册图片
    public String LogTypeName; // 动态类型名称
    public String LogTime;// 日志发布时间
    public ClassDynamicLogContent LogContent;

    /**
     * Returns true only when LogTypeId equals TYPE_ARTICLE, which holds 1.
     */
    public boolean isArticle() {
        return LogTypeId == TYPE_ARTICLE;
    }

    public boolean isPic() {
        return LogTypeId == TYPE_PIC;
    }

    /**
     * The nested types are inner classes and keep a reference to their enclosing
     * ClassDynamicModel, so building one directly needs an outer instance.
     */
    public class ClassDynamicLogContent implements Serializable {
        public ClassDynamicContent Content;
        public ClassDynamicPraises Praises;
        public ClassDynamicComment Comment;

    }

    public class ClassDynamicContent implements Serializable {
        public String Id;
        public String Title;
        public String Url; //通知、文章链接
        public String Summary;//摘要
        public String BlogUrl;
        public String ClassUrl;
        public String AblumId;
        public String Ablumname;//相册名称
        public String UserName;
        public String UserFace;
        public int Count; //相册图片数
        public List<ClassDynamicContentPhotos> Photos;
    }

    public class ClassDynamicContentPhotos implements Serializable {
        public String Id;
        public String Path; //图片路径
    }

    public class ClassDynamicPraises implements Serializable {
        public List<PraiseUsers> List;
        public int Count;
        public boolean IsPraise;
    }

    public class ClassDynamicComment implements Serializable {
        public List<CommentModel> List;
        public int Count;
    }

    public class ClassDynamicResult {
        public int result;
        public int count;
        public int TotalCount;
        public List<ClassDynamicModel> items;
    }

}
