/*
 * Holds a list of class activity comments under the field name list.
 */
package cn.norrozo.rrt.data.bean;

import java.util.List;

public class ClassDynamicCommentWrap extends LogItem {
	public List<ClassDynamicComment> list;
}
