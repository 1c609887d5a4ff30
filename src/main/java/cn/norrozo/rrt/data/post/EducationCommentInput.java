/*
 * Log item carrying only the text content of an education comment.
 */
package cn.norrozo.rrt.data.post;

import cn.norrozo.rrt.data.bean.LogItem;

public class EducationCommentInput extends LogItem {

    /**
     * Content : string
     */

    public String content;
}
