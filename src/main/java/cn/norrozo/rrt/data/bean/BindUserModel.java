package cn.norrozo.rrt.data.bean;

import java.io.Serializable;
import java.util.List;

public class BindUserModel implements Serializable {

    private static final long serialVersionUID = 1L;
    public String UserName;//	string	研请用户名称
    public long UserId;// 	long	用户ID
    public String UserAccount;// 	string	研请用户账号
    public String Phone;// 	string	手机号
    public String Photo;// 	string	头像地址
    /**
     * The role code is a string, so compare it as text, for example "2" rather than 2.
     */
    public String UserRole;// 	string	用户角色（1：管理员、2：家长、3：老师、4：学生）

    public class BindUserResult {
        public int st;
        public List<BindUserModel> msg;
    }
}
