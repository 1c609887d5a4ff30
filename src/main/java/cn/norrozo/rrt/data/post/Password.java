package cn.norrozo.rrt.data.post;

/**
 * Password change request; userId is text, unlike the numeric ids elsewhere.
 */
public class Password {

    /**
     * UserId : string
     * OldPassword : string
     * NewPassword : string
     */

    public String userId;
    public String oldPassword;
    public String newPassword;
}
