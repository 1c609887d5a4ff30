/*
 * Log item that carries the editable fields of a class.
 */
package cn.norrozo.rrt.data.post;

import cn.norrozo.rrt.data.bean.LogItem;
import cn.norrozo.rrt.ui.notice.ClassInfo;

public class ClassModify extends LogItem {

    /**
     * SchoolId : 0
     * ClassType : 1
     * ClassName : 1
     * ClassAlias : string
     * gradeId : 0
     * Description : string
     */

    public long schoolId;
    public String classType;
    public int className;
    public String classAlias;
    public int gradeId;
    public String description;

    /**
     * Copies each field from a ClassInfo. classType becomes text by appending an empty string, so
     * 1 turns into "1", while className stays an int.
     */
    public ClassModify(ClassInfo info) {
        schoolId = info.schoolId;
        classType = info.classType + "";
        className = info.className;
        classAlias = info.classAlias;
        gradeId = info.gradeId;
        description = info.description;
    }
}
