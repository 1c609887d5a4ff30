/*
 * Holds one class's identity, names, subject and member list. Equality and hashing use classId
 * alone, so two items with different names but the same id count as the same class in sets and
 * maps.
 */
package cn.norrozo.rrt.data.bean;

import java.util.List;

public class ClassItem extends LogItem {
    private static final long serialVersionUID = 1L;
    public long classId;
    public String className;
    public String slogan;
    public String classAlias;
    public String subjectName;
    public int subjectId;
    public long gradeId;
    public String classFace;
    public boolean lastOne;
    public List<NoticeClassMember> students;
    public int classType;

    public ClassItem() {
    }

    /**
     * Copies only the id, name and class type from the GradeItem; every other field keeps its
     * default, so students stays null and subjectId stays 0.
     */
    public ClassItem(GradeItem grade) {
        this.classId = grade.getGradeId();
        this.classAlias = grade.getGradeName();
        this.classType = grade.getClassType();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ClassItem classItem = (ClassItem) o;

        return classId == classItem.classId;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits by XOR of its high and low halves, the same result as
        // Long.hashCode; for example, classId 1 gives 1.
        return (int) (classId ^ (classId >>> 32));
    }
}
