/*
 * Holds one class's details, with identity based on classId alone.
 */
package cn.norrozo.rrt.ui.notice;

import cn.norrozo.rrt.data.bean.LogItem;
import cn.norrozo.rrt.ui.manager.UserManager;

public class ClassInfo extends LogItem {

    public long classId;
    public int classType;
    public String classTypeText;
    public String area;
    public String province;
    public String city;
    public long schoolId;
    public int schoolType;
    public String schoolName;
    public int gradeId;
    public int className;
    public String classAlias;
    public String description;
    public boolean isOfficial;
    public long creatorUserId;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Because of the getClass check, a subclass instance never equals a plain ClassInfo, even
        // with the same classId.
        if (o == null || getClass() != o.getClass()) return false;

        ClassInfo classInfo = (ClassInfo) o;

        return classId == classInfo.classId;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into an int by XORing its high half into the low half, matching
        // equals, which compares only classId.
        return (int) (classId ^ (classId >>> 32));
    }

    public boolean editable(){
        // Editable only for a non-official class created by the current user.
        return !isOfficial && creatorUserId == UserManager.INSTANCE.getMyId();
    }
}
