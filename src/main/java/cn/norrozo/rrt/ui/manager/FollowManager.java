/*
 * Keeps a locally cached list of followed users under a key built from the class name. followUser
 * toggles a user by reading, changing and writing back the whole list. followed builds a User
 * holding only userId, so it finds a match only if User.equals compares by that id.
 */
package cn.norrozo.rrt.ui.manager;

import cn.norrozo.rrt.data.transfer.User;
import cn.norrozo.rrt.utils.SharedPreferences;
import cn.norrozo.rrt.utils.StringUtils;

import java.util.List;

public class FollowManager {

    private static String className = FollowManager.class.getName();
    private static String key_user = StringUtils.format("%s_%s", className, "user");
    private static String key_log = StringUtils.format("%s_%s", className, "log");

    public static void followUser(User user) {
        List<User> followedUsers = followedUsers();
        if (followedUsers.contains(user)) {
            followedUsers.remove(user);
        } else {
            followedUsers.add(user);
        }

        SharedPreferences.writeCache(key_user, followedUsers, true);
    }

    public static boolean followed(long userId) {
        List<User> followedUsers = followedUsers();
        User user = new User();
        user.userId = userId;
        return followedUsers.contains(user);
    }

    public static List<User> followedUsers() {
        return SharedPreferences.readCache(key_user, User[].class, true);
    }
}
