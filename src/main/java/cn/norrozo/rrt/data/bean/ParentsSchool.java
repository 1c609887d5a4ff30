package cn.norrozo.rrt.data.bean;

/**
 * An article of the parents' school. The list endpoint sends the lower-case fields; the older
 * detail page reads the capitalised ones.
 */
public class ParentsSchool extends LogItem {
    public String title;
    public String lead;
    public String image;
    public String createTime;
    public String shareUrl;
    public String Title;
    public String Lead;
    public String Body;
    public String CreateTime;
    public String Image;
}
