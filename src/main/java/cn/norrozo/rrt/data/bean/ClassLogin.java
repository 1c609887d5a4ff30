/*
 * Keeps a class id and alias. Two instances are equal exactly when classId matches, and hashCode
 * XOR-folds that id's high and low 32 bits so it stays consistent with equals.
 */
package cn.norrozo.rrt.data.bean;

import java.io.Serializable;

public class ClassLogin implements Serializable {

    public long classId; // 班级 Id
    public String classAlias;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ClassLogin that = (ClassLogin) o;

        return classId == that.classId;
    }

    @Override
    public int hashCode() {
        return (int) (classId ^ (classId >>> 32));
    }
}
