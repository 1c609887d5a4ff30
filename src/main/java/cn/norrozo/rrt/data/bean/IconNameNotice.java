/*
 * Serializable holder pairing a drawable id and name with an unread count and the alias role code.
 */
package cn.norrozo.rrt.data.bean;

import java.io.Serializable;

public class IconNameNotice implements Serializable{
	private static final long serialVersionUID = 1L;
	   public int drawable ;   
	   public String name ;
	   public int unReadNum ;   
	   public int alias ;  //alias  0=>既是老师也是家长或者学生的老师  1=>其他老师  2=>家长  3=>学生
}
