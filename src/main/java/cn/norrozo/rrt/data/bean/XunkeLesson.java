/*
 * Lesson made of a teacher and a subject, valid only when both are non-null and valid.
 */
package cn.norrozo.rrt.data.bean;

import java.io.Serializable;

public class XunkeLesson implements Serializable {
    public XunkeTeacher teacher;
    public XunkeSubject subject;

    public boolean isValid() {
        return teacher.isValid() && subject.isValid();
    }
}
