/*
 * Holds one attendance card swipe: who swiped (user id, name and type), in which school and class,
 * with which card number and at what time. Unlike most beans here, its fields are private and are
 * reached through plain getters and setters. CardRecordResult wraps a status code and a list of
 * these records, and is itself Serializable.
 */
package cn.norrozo.rrt.data.bean;

import java.io.Serializable;
import java.util.List;

/**
 * @description 考勤：考勤记录实体
 */
public class CardRecord implements Serializable {


    private static final long serialVersionUID = 1L;

    private long LineId;// : String	跳话Id
    private long SchoolId;// : int	学校ID
    private long ClassId;// : int	班级ID
    private long UserId;// : int	用户ID
    private String UserName;// : string	用户名称
    private int UserType;// : int	用户身份类别
    private String usertypename;// : string	用户身份类别名称
    private String cardnumber;// : string	考勤
    /**
     * The swipe time is kept as the raw string, with no parsing here.
     */
    private String swingtime;// : DateTime	打卡时间


    /**
     * Each getter and setter only reads or writes its field; none of them check or convert values.
     */
    public long getLineId() {
        return LineId;
    }

    public void setLineId(long lineId) {
        LineId = lineId;
    }

    public long getSchoolId() {
        return SchoolId;
    }

    public void setSchoolId(long schoolId) {
        SchoolId = schoolId;
    }

    public long getClassId() {
        return ClassId;
    }

    public void setClassId(long classId) {
        ClassId = classId;
    }

    public long getUserId() {
        return UserId;
    }

    public void setUserId(long userId) {
        UserId = userId;
    }

    public String getUserName() {
        return UserName;
    }

    public void setUserName(String userName) {
        UserName = userName;
    }

    public int getUserType() {
        return UserType;
    }

    public void setUserType(int userType) {
        UserType = userType;
    }

    public String getUsertypename() {
        return usertypename;
    }

    public void setUsertypename(String usertypename) {
        this.usertypename = usertypename;
    }

    public String getCardnumber() {
        return cardnumber;
    }

    public void setCardnumber(String cardnumber) {
        this.cardnumber = cardnumber;
    }

    public String getSwingtime() {
        return swingtime;
    }

    public void setSwingtime(String swingtime) {
        this.swingtime = swingtime;
    }

    /**
     * This is an inner, non-static class, so building one directly needs an enclosing CardRecord
     * instance.
     */
    public class CardRecordResult implements Serializable {
        private static final long serialVersionUID = 1L;
        public int st;
        public List<CardRecord> msg;
    }
}
