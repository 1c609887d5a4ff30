package cn.norrozo.rrt.data.bean;

/**
 * A grade of the school, offered as a class filter.
 */
public class GradeModel extends LogItem {
    public int gradeId;
    public String gradeName;
}
