package cn.norrozo.rrt.data.bean;

import java.util.List;

/**
 * Body posted to create a notice or homework. The is* flags are 1/0 except
 * isAppendTeacherSuffix; sendType 2 is a notification, 1 homework.
 */
public class NoticeInput extends LogItem {
    public long subjectId;
    public String subjectName;
    public String message;
    public List<Long> classId;
    public List<Long> objectIdList;
    public int messageType;
    public int isSendName;
    public int isPublishToClassMaster;
    public boolean isAppendTeacherSuffix;
    public String audioes;
    public String pictures;
    public int sendType;
    public int feedbackType;
    public String files;
}
