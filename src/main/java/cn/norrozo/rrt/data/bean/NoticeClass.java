/*
 * Holds a class with its members and subjects. Identity rests on classId alone, so two copies with
 * different member or subject lists still compare equal.
 */
package cn.norrozo.rrt.data.bean;

import java.util.List;

public class NoticeClass extends LogItem {
    public long classId;
    public String classAlias;
    public List<NoticeClassMember> classMembers;
    public List<Subject> subjects;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        NoticeClass that = (NoticeClass) o;

        return classId == that.classId;
    }

    @Override
    public int hashCode() {
        return (int) (classId ^ (classId >>> 32));
    }
}
