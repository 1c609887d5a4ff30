/*
 * A stage and its grades, plus StudySectionGradeResult, which wraps a result code and the list of
 * stages in msg.
 */
package cn.norrozo.rrt.data.bean;

import java.util.List;

/**
 * A study stage (primary, junior, senior...) with its grades.
 */
public class StudySectionGradeModel extends LogItem {
    public int sectionId;
    public String sectionName;
    public List<GradeModel> grades;

    /**
     * Returns the held list itself, not a copy.
     */
    public List<GradeModel> getGradeData() {
        return grades;
    }

    public static class StudySectionGradeResult extends LogItem {
        public int result;
        public List<StudySectionGradeModel> msg;
    }
}
