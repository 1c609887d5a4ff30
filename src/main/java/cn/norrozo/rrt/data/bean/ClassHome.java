/*
 * Bundles three lists, of photos, class logs and class sources, into one object.
 */
package cn.norrozo.rrt.data.bean;

import java.util.List;

public class ClassHome extends LogItem {
    public List<UserSpacePhoto> photos;
    public List<ClassLog> archives;
    public List<ClassSource> sources;
}
