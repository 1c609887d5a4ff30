package cn.norrozo.rrt.data.bean;

/**
 * Content of a user dynamic as the server renders it; filelist holds image urls joined by commas.
 */
public class TemplateData extends LogItem {
    public String albumname;
    public String author;
    public String filelist;
    public String image;
    public String number;
    public long ownerId;
    public int photocount;
    public String summary;
    public String title;
}
