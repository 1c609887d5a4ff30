/*
 * Serializable record of a student, teacher and class, compared only by student id.
 */
package cn.norrozo.rrt.ui.notice;

import java.io.Serializable;

public class ShakeUser implements Serializable {
    public long studentId, teacherId, classId;
    public String teacherName, studentName, classAlias;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ShakeUser user = (ShakeUser) o;

        // Teacher and class fields are ignored, so two users with the same studentId are equal.
        return studentId == user.studentId;

    }

    @Override
    public int hashCode() {
        return (int) (studentId ^ (studentId >>> 32));
    }

}
