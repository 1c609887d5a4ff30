/*
 * Log item describing a teacher, valid only with a positive id and a non-empty name.
 */
package cn.norrozo.rrt.data.bean;

import android.text.TextUtils;

public class XunkeTeacher extends LogItem {
    public long teacherId;
    public String teacherName;

    public boolean isValid() {
        return teacherId > 0 && !TextUtils.isEmpty(teacherName);
    }

    /**
     * Equality compares teacherId only, ignoring the name and the inherited LogItem fields.
     * hashCode folds the long id to match.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        XunkeTeacher that = (XunkeTeacher) o;
        return teacherId == that.teacherId;
    }

    @Override
    public int hashCode() {
        return (int) (teacherId ^ (teacherId >>> 32));
    }
}
