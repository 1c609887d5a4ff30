/*
 * Integer codes for class stage, grade, class type, target category on the publish page and
 * notice-author type, plus a name and typeId pair for one target option.
 */
package cn.norrozo.rrt.data.bean;

import java.io.Serializable;

/**
 * 通知对象数据model
 */
public class ObjectType implements Serializable{
	private static final long serialVersionUID = 1L;

	/**   阶段****************************** */
	public static int CLASS_STAGE_NO = 10;   //未知
	public static int CLASS_STAGE_MIN = 11;   //小学
	public static int CLASS_STAGE_MIDDLE = 12;   //初中
	public static int CLASS_STAGE_MAX = 13;   //高中
	
	/**   年级****************************** */
	public static int CLASS_GRADE_NO = 20;   //未知
	/**
	 * Grade codes run from 21 to 26 for grades one through six, so the ones digit is the grade
	 * number.
	 */
	public static int CLASS_GRADE_ONE = 21;   //一年级
	public static int CLASS_GRADE_TWO = 22;
	public static int CLASS_GRADE_THREE = 23;
	public static int CLASS_GRADE_FOUR = 24;
	public static int CLASS_GRADE_FIVE = 25;
	public static int CLASS_GRADE_SIX = 26;
	
	/**   班级类型****************************** */
	public static int CLASS_TYPE_NO = 30;   //未知
	
	/**   消息发布页面通知对象数据类别****************************** */
	public static int TYPE_CLASS = 0;   //班级
	public static int TYPE_GROUP = 1;   //组
	public static int TYPE_TEACHER = 2;   //老师
	/**
	 * Each list category has a matching member category, though not in the same order: class 0
	 * pairs with 4, group 1 with 3, and teacher 2 with 5.
	 */
	public static int TYPE_GROUP_MEMBER = 3;   //组用户
	public static int TYPE_CLASS_MEMBER = 4;   //班级用户
	public static int TYPE_TEACHER_MEMBER = 5;   //老师用户
	
	/**
	 * Unlike the codes above, these are final. No 8003 is defined, so class, teacher and group use
	 * 8002, 8004 and 8005.
	 */
	public static final int NOTICE_AUTHOR_TYPE_CLASS = 8002;  // 班级
	public static final int NOTICE_AUTHOR_TYPE_TEACHER = 8004;  // 老师
	public static final int NOTICE_AUTHOR_TYPE_GROUP = 8005;  // 组
	
	public String name;
	public int typeId;
}
