/*
 * Serializable custom group offered as a notice target, with an isChecked selection flag;
 * ObjectGroupResult carries a result code and the msg list of groups directly.
 */
package cn.norrozo.rrt.data.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 添加学生、教师、家长类-自定义组
 */
public class ObjectGroupModel implements Serializable{
	private static final long serialVersionUID = 1L;

	public long GroupId; 
	public long SchoolId; 
	public int CreaterType; 
	public long CreaterId; 
	public String GroupName; 
	public int GroupType;  //类群组类别 110=>部门  113=>群组
	public String CreateBy;
	public String CreateTime;
    
    public boolean isChecked;
    
    public class ObjectGroupResult{
		public int result;
		public List<ObjectGroupModel> msg;
	}
}
