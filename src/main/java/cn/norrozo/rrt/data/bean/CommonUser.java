/*
 * Normalises users from four source types into one triple of id, name and avatar.
 */
package cn.norrozo.rrt.data.bean;

import cn.norrozo.rrt.data.transfer.User;
import cn.norrozo.rrt.utils.StringUtils;

// 表示我家校园赞的那种形式
public class CommonUser extends LogItem {
    public long userId;
    public String userName;
    public String avatar;

    public CommonUser() {
    }

    /**
     * Each constructor copies the id and name and derives the avatar from the user id through
     * StringUtils.getAvatar. Any face the source carries is ignored, such as
     * ClassPhotoPraise.newUserFace.
     */
    public CommonUser(User user) {
        this.userId = user.userId;
        this.userName = user.userName;
        this.avatar = StringUtils.getAvatar(user.userId);
    }

    public CommonUser(PraiseUser praiseUser) {
        this.userId = praiseUser.userId;
        this.userName = praiseUser.userName;
        this.avatar = StringUtils.getAvatar(praiseUser.userId);
    }

    public CommonUser(ClassPhotoPraise praiseUser) {
        this.userId = praiseUser.userId;
        this.userName = praiseUser.userName;
        this.avatar = StringUtils.getAvatar(praiseUser.userId);
    }

    public CommonUser(SchoolActivityUser user) {
        this.userId = user.userId;
        this.userName = user.userName;
        this.avatar = StringUtils.getAvatar(user.userId);
    }
}
