/*
 * Holds fields shared by feed dynamics and tags each item with a source string of "User", "Class"
 * or "School". The source methods write the tag and the from methods read it.
 */
package cn.norrozo.rrt.data.bean;

import android.text.TextUtils;

import java.util.List;

public class DynamicItem extends LogItem {
    public String source;

    public long userId;

    public String userName;

    public boolean isPraise;

    public String dateTime;

    public String monthDay;

    public String body_Deputy;

    public List<PraiseUser> praiseUsers;

    public List<String> imagesUrl;

    public List<CommentContent> commentCentent;

    public void sourceUser() {
        source = "User";
    }

    public void sourceClass() {
        source = "Class";
    }

    public void sourceSchool() {
        source = "School";
    }

    public boolean fromUser() {
        // TextUtils.equals accepts null, so an item whose source was never set returns false from
        // all three checks.
        return TextUtils.equals(source, "User");
    }

    public boolean fromClass() {
        return TextUtils.equals(source, "Class");
    }

    public boolean fromSchool() {
        return TextUtils.equals(source, "School");
    }
}
