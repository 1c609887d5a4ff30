package cn.norrozo.rrt.data.bean;

/**
 * A text reply to a notice, with who sent it and when.
 */
public class TextResponse extends LogItem {
    public long userId;
    public String userName;
    public int userRole;
    public String className;
    public String recevieTime;
    public String replyContent;

    /**
     * Role label of the sender: 1 student, 2 parent, any other role teacher.
     */
    public String roleName() {
        switch (userRole) {
            case 1:
                return "学生";
            case 2:
                return "家长";
            default:
                return "老师";
        }
    }
}
