/*
 * Models one member of a class as returned by the member list request, with a join-request status,
 * a role code and the fields shown on the member screens. Identity is the userId alone, so equals,
 * hashCode and list lookups match any two objects with the same id. A userId of -1 marks a
 * synthetic header row that carries only an unread count.
 */
package cn.norrozo.rrt.ui.notice;

import android.text.TextUtils;

import cn.norrozo.rrt.data.bean.HttpResponse;
import cn.norrozo.rrt.data.bean.LogItem;
import cn.norrozo.rrt.utils.StringUtils;

import java.util.List;

public class ClassMember extends LogItem {

    public long logId;
    public long userId;
    public String userName;
    public int userRole;
    public int status;
    public String studentNumber;
    public String phone;
    public String classAlias;
    public String pinYin;
    public boolean isSubmit;
    // 标题attrs
    public int unread;

    public int readCount;
    public int rank;

    /**
     * Join-request states held in status; setAgreed and setRefused move a pending request into one
     * of the other two.
     */
    private static final int user_status_request = 0;
    private static final int user_status_agreed = 1;
    private static final int user_status_refused = 2;

    public ClassMember() {
    }

    /**
     * Builds a placeholder with a generated name, e.g. id 42 gives "student_42".
     */
    public ClassMember(long aLong) {
        userId = aLong;
        userName = StringUtils.format("student_%d", aLong);
        isSubmit = false;
    }

    public boolean isRequest() {
        return status == user_status_request;
    }

    public boolean isAgreed() {
        return status == user_status_agreed;
    }

    public boolean isRefused() {
        return status == user_status_refused;
    }

    public void setAgreed() {
        status = user_status_agreed;
    }

    public void setRefused() {
        status = user_status_refused;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ClassMember that = (ClassMember) o;

        return userId == that.userId;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into an int the same way Long.hashCode does, which keeps it
        // consistent with equals.
        return (int) (userId ^ (userId >>> 32));
    }

    public boolean isHeader() {
        return userId == -1;
    }

    /**
     * Every header uses id -1, so headers are equal to one another, and removing a fresh header
     * from a list drops the stored one.
     */
    public static ClassMember header(int unread) {
        ClassMember classMember = new ClassMember();
        classMember.unread = unread;
        classMember.userId = -1;
        return classMember;
    }

    public String getStudentNumber() {
        // A stored "0" counts as no number.
        if (TextUtils.isEmpty(studentNumber) || "0".equals(studentNumber)) {
            return "";
        } else {
            return studentNumber;
        }
    }

    /**
     * Role codes here: 1 student, 2 parent, 3 and above teacher.
     */
    public boolean isTeacher() {
        return userRole >= 3;
    }

    public boolean isParent() {
        return userRole == 2;
    }

    public boolean isStudent() {
        return userRole == 1;
    }

    public static class ClassUserWrap extends HttpResponse {
        public List<ClassMember> data;
    }
}
