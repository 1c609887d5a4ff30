package cn.norrozo.rrt.data.bean;

/**
 * One shake check-in of a student.
 */
public class ShakeItem extends LogItem {
    public String classAlias;
    public long studentId;
    public String studentName;
    public String time;
    public String date;
    public String dateLabel;
    public boolean lastInBlock;
}
