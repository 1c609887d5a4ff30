package cn.norrozo.rrt.data.bean;

import java.io.Serializable;
import java.util.List;

public class ClassModel implements Serializable {

    private static final long serialVersionUID = 1L;

    public long ClassId;//	long	圈Id
    public long GradeId;//	long	年级Id
    /**
     * ClassLayer is held as a string, although it names an id.
     */
    public String ClassLayer;//	String	分公司Id
    public int ClassType;//	int	圈类型
    public int ClassSubjectType;//	int	圈科目
    public boolean IsOfficial;//	bool	是否是官方认证圈
    public int StatusId;//	int	状态
    public long SchoolId;//	long	圈所在学校
    public long MasterId;//	long	圈主Id
    public String MasterAccount;//	String	圈主账号
    public String ClassAlias;//	String	圈别名
    public String ClassName;//	String	圈名
    public int StudentCount;//	int	圈学生数量
    public int MemberCount;//	int	圈教师成员数量

    /**
     * st is the status code, and msg holds the list of classes.
     */
    public class ClassModelResult {
        public int st;
        public List<ClassModel> msg;
    }


}
