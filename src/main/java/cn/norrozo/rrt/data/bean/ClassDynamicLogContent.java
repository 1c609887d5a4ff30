/*
 * Groups a class activity's comments, praises, attachment strings and main content in one object.
 */
package cn.norrozo.rrt.data.bean;

import java.util.List;

public class ClassDynamicLogContent extends LogItem {
	public ClassDynamicCommentWrap comment;
	public ClassDynamicPraiseWrap praises;
	public List<String> attachments;
	public ClassDynamicContent content;
}
