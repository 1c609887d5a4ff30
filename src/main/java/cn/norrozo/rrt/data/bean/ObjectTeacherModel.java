/*
 * Serializable teacher offered as a notice target, with spelling fields and an isChecked selection
 * flag; ObjectTeacherResult carries a result code and the msg list of teachers.
 */
package cn.norrozo.rrt.data.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 添加学生、教师、家长类-老师
 */
public class ObjectTeacherModel implements Serializable{
	private static final long serialVersionUID = 1L;

	public long TeacherId; 
	public long SchoolId; 
	public String TeacherName; 
	public int TeacherRole; 
	public String Phone;
	public int UserService;
	public String Spell;
	public String FristLetter;
    
    public boolean isChecked;
    
    public class ObjectTeacherResult{
		public int result;
		public List<ObjectTeacherModel> msg;
	}
}
