/*
 * Groups a school log's content, praise summary and comment list, with the nested Content and
 * Comments types holding the title, summaries, photos and comments.
 */
package cn.norrozo.rrt.data.bean;

import java.util.List;

/**
 * Body of a school log: its content, praises and comments.
 */
public class SchoolLogLogContent extends LogItem {
    public Content content;
    public SchoolLogPraiseWrap praises;
    public Comments comment;

    public static class Content extends LogItem {
        public String title;
        public String summary;
        public String summary_Deputy;
        public List<SchoolLogPhoto> photos;
    }

    public static class Comments extends LogItem {
        public List<SchoolLogComment> list;
    }
}
