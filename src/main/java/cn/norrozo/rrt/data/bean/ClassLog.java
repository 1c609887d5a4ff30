package cn.norrozo.rrt.data.bean;

import java.util.List;

/**
 * A class article of the class space.
 */
public class ClassLog extends LogItem {
    public String title;
    public String pubTime;
    public List<String> imagesUrl;
    public String extObjectId;
}
