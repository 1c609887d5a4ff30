/*
 * Serializable class record offered as a notice target, with an isChecked flag that keeps the
 * selection state beside the class fields. ObjectClassResult nests one level deeper than its
 * sibling types: msg is a ClassData, and its t list holds the classes.
 */
package cn.norrozo.rrt.data.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 添加学生、教师、家长类;
 */
public class ObjectClassModel implements Serializable{
	private static final long serialVersionUID = 1L;

    public long ClassId; 
    public long MasterId; 
    public long SchoolId; 
    public String ClassAlias; 
    public int ClassType;  //班级类别
    public int ClassSubjectType;  //学科类别 1 => 语文； 2 => 数学； 3 => 英语
    public int GradeId;  //年级
    public int StudentCount;  //班级人数
    public String masterAccount; //班级管理教号
    
    public boolean isChecked;
    
    public class ObjectClassResult{
		public int result;
		public ClassData msg;
	}
    
    public class ClassData {
    	public List<ObjectClassModel> t;
    }
}
