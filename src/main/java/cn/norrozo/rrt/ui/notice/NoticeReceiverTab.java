/*
 * Names each receiver group a notice can target, pairing every constant with a fixed cacheKey
 * string.
 */
package cn.norrozo.rrt.ui.notice;

public enum NoticeReceiverTab {
    student("notice_student"),
    student_group("notice_group_student"),
    teacher("notice_teacher"),
    teacher_group("notice_group_teacher"),
    classes("notice_classes");
    ;
    public String cacheKey;

    NoticeReceiverTab(String cacheKey) {
        this.cacheKey = cacheKey;
    }
}
