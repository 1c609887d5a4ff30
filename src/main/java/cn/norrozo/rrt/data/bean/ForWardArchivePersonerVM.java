/*
 * The personal-side counterpart of ForWardArchiveClassVM. Here someUsers is a list of user ids
 * that starts empty, so ids can be added without a null check.
 */
package cn.norrozo.rrt.data.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ForWardArchivePersonerVM implements Serializable {
    public String subject;
    public String privacyStatusType_Personer;
    public List<Long> someUsers = new ArrayList<>();
    public String body;
    public List<String> attachments;
    public long categoryId;
}
