/*
 * Bundles followed contacts, system-set groups and discussion groups into one serializable value.
 */
package cn.norrozo.rrt.data.bean;

import cn.norrozo.rrt.ui.im.ContactModel;

import java.io.Serializable;
import java.util.List;

public class ContactSolid implements Serializable {
    public List<ContactModel> userFollows;
    public List<SystemGroup> systemSettedGroups;
    public List<DiscussionGroup> discussionGroups;
}
