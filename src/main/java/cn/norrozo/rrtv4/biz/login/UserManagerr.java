/*
 * Reads and writes the signed-in user as JSON text in XmlCache under this class's name plus
 * ".signed_user". getSignedInUser and saveSignedInUser build that key the same way.
 */
package cn.norrozo.rrtv4.biz.login;

import android.text.TextUtils;

import cn.norrozo.rrt.utils.JasonParsons;
import cn.norrozo.rrt.utils.cache.XmlCache;
import cn.norrozo.rrtv4.biz.login.bean.SignedInUser;

public final class UserManagerr {
    private UserManagerr() {
    }

    public static void loginByAccount() {

    }

    public static void loginByQidi() {

    }

    public static void loginByPhone() {

    }

    public static void captcha() {

    }

    public static void usersByPhone() {

    }

    public static SignedInUser getSignedInUser() {
        String key = UserManagerr.class.getName() + ".signed_user";
        String cache = XmlCache.getInstance().getString(key);

        SignedInUser user = null;
        // A missing or empty cache entry returns null without parsing, and SignInActivity treats
        // null as no saved user.
        if (!TextUtils.isEmpty(cache)) {
            user = JasonParsons.parseToObject(cache, SignedInUser.class);
        }

        return user;
    }

    public static void saveSignedInUser(SignedInUser signedInUser) {
        // Must stay identical to the key in getSignedInUser, or a saved user is not found.
        String key = UserManagerr.class.getName() + ".signed_user";
        String cache = JasonParsons.parseToString(signedInUser);
        XmlCache.getInstance().putString(key, cache);
    }
}
