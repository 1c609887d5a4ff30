package cn.norrozo.rrt.data.bean;

import java.io.Serializable;
import java.util.List;

/**
 * @description 班级考勤实体
 */
public class AttendanceClassModel implements Serializable {

    private static final long serialVersionUID = 1L;
    public long ClassId;//	int	班级ID
    public String ClassName;//	string	班级名称
    public long MasterId;//	int	负责人ID
    public String MasterName;// string	负责人名称
    public int zhengchangNum;//	int	正常出勤
    public int zaotuiNum;//	int	早退
    public int cidaoNum;//	int	迟到
    public int noRecordNum;//	int	未录入
    /**
     * mydate is text, though its description calls it a DateTime.
     */
    public String mydate;//	DateTime	日期
    public List<AttendanceStudentModel> UserAttList;

    /**
     * Both wrappers use st as the status code: this one carries a list of classes, while
     * AttendanceClassDayResult carries a single class.
     */
    public class AttendanceClassResult {
        public int st;
        public List<AttendanceClassModel> msg;
    }

    public class AttendanceClassDayResult {
        public int st;
        public AttendanceClassModel msg;
    }
}
