/*
 * Serializable set of editable profile fields; it can be built empty, copied field by field from
 * another input, or flattened from a UserProfileOutput's criteria.
 */
package cn.norrozo.rrt.data.bean;

import java.io.Serializable;

public class UserProfileInput implements Serializable {

    public long userId;
    public int gender;
    public String email;
    public String birthday;
    public String qq;
    public String wechat;
    public String sign;
    public String nowAreaCode;

    public UserProfileInput() {
    }

    /**
     * Copy constructor; assigning each field gives a separate object, so later edits to the copy
     * leave the source unchanged.
     */
    public UserProfileInput(UserProfileInput input) {
        this.userId = input.userId;
        this.gender = input.gender;
        this.email = input.email;
        this.birthday = input.birthday;
        this.qq = input.qq;
        this.wechat = input.wechat;
        this.sign = input.sign;
        this.nowAreaCode = input.nowAreaCode;
    }

    public UserProfileInput(UserProfileOutput output) {
        userId = output.getUserId();
        // Every field but userId comes from this criteria object, which must be non-null; its sex
        // value becomes gender.
        Criteria c = output.getCriteria();
        gender = c.getSex();
        email = c.getEmail();
        birthday = c.getBirthday();
        qq = c.getQq();
        wechat = c.getWechat();
        sign = c.getSign();
        nowAreaCode = c.getNowAreaCode();
    }
}
