/*
 * Names one user who praised a class photo. Praises compare equal by userId alone, so
 * deduplicating them in a HashSet keeps one entry per user.
 */
package cn.norrozo.rrt.data.bean;

import java.io.Serializable;

public class ClassPhotoPraise implements Serializable {
    public long userId;
    public String userName;
    public String newUserFace; // 新的头像

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ClassPhotoPraise that = (ClassPhotoPraise) o;

        return userId == that.userId;
    }

    @Override
    public int hashCode() {
        return (int) (userId ^ (userId >>> 32));
    }
}
