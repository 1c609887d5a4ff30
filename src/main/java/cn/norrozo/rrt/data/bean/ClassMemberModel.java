package cn.norrozo.rrt.data.bean;

import java.io.Serializable;
import java.util.List;

public class ClassMemberModel implements Serializable{
	private static final long serialVersionUID = 1L;
	public long ClassId; //int	班级ID
	public String StudentNumber; // string	学生编号
	public String StudentName;//	string	学生名称
	public long StudentId;// int	学生ID
	public String Phone;// string	手机号
	public String Email;// 	string	Email
	public String Spell;//	string	拼音
	public String CardNumber;// 	string	4G卡编号
	public boolean IsOnCampus;// 	bool	是否住校
	/**
	 * SchoolId is a long, even though its description says String.
	 */
	public long SchoolId;//		String	学校ID
	public int UserService;//	int	用户来源
	
	/**
	 * Members arrive under msg, with result as the status code.
	 */
	public class ClassMemberResult{
		public int result; //状态码
		public List<ClassMemberModel> msg;//用户数据
	}
}
