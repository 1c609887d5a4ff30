/*
 * Describes a forwarded archive aimed at a class, with its title, text, privacy status,
 * attachments and category.
 */
package cn.norrozo.rrt.data.bean;

import java.io.Serializable;
import java.util.List;

public class ForWardArchiveClassVM implements Serializable {
    public String archiveTitle;
    public String someUsers;

    public String archiveText;
    public String privacyStatusType_Class;
    public List<String> attachments;
    public long classId;
    public long categoryId;

    public ForWardArchiveClassVM(long classId) {
        // someUsers starts as an empty string rather than null.
        this.classId = classId;
        this.someUsers = "";
    }
}
