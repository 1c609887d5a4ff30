/*
 * Holds one student's entry in a class. isValid() is true only when userService is 0. Identity
 * combines studentId and classId, so the same student listed in two classes gives two distinct
 * entries.
 */
package cn.norrozo.rrt.data.bean;

public class NoticeClassMember extends LogItem {
    public long studentId;
    public int userService;
    public String studentName;
    public long classId;
    public String spell;
    public boolean isSubmit;
    public boolean isValid() {
        return userService == 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        NoticeClassMember that = (NoticeClassMember) o;

        return studentId == that.studentId && classId == that.classId;

    }

    @Override
    public int hashCode() {
        // Uses the usual 31-multiplier combination of both ids' folded hashes, keeping it
        // consistent with the two-field equals.
        int result = (int) (studentId ^ (studentId >>> 32));
        result = 31 * result + (int) (classId ^ (classId >>> 32));
        return result;
    }
}
