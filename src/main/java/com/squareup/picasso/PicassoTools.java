/*
 * Wraps one Picasso instance bound to the application context, and keeps per-user profile data in
 * XmlCache under keys made from this class's name plus the user id. User records are stored as
 * JSON, while names and avatar values are stored as plain strings. Writing an avatar also
 * broadcasts an intent so listeners can refresh. Display helpers load a stored avatar, a path, or
 * a link-or-file into an ImageView with a placeholder.
 */
package com.squareup.picasso;

import android.content.Intent;
import android.text.TextUtils;
import android.widget.ImageView;

import cn.norrozo.rrt.data.bean.UserInfoModel;
import cn.norrozo.rrt.ui.MyApplication;
import cn.norrozo.rrt.utils.JasonParsons;
import cn.norrozo.rrt.utils.StringUtils;
import cn.norrozo.rrt.utils.cache.XmlCache;
import cn.norrozo.v1.ui.R;

import java.io.File;

public class PicassoTools {
    /**
     * Intent action broadcast by writeAvatar; receivers filter on this string.
     */
    public static final String Action_Avatar_Change = "avatar_change";

    /** Picasso对象 */
    public static Picasso instance() {
        return Picasso.with(MyApplication.getInstance());
    }

    /** 清除内存数据 */
    public static void clearCache() {
        // Reads Picasso's package-level cache field, which this class can reach because it sits in
        // Picasso's package.
        instance().cache.clear();
    }

    public static UserInfoModel readUserInfo(long userId) {

        UserInfoModel tempUser = null;

        // No separator before the id, so for user 42 the key is the class name followed by "42",
        // unlike the "_avatar_" and "_username_" keys.
        String key = PicassoTools.class.getName() + userId;
        String json = XmlCache.getInstance().getString(key);
        if (!TextUtils.isEmpty(json)) {
            tempUser = JasonParsons.parseToObject(json, UserInfoModel.class);
        }

        // Stays null when no JSON is stored for this user.
        return tempUser;
    }

    public static void writeUserInfo(UserInfoModel temp) {
        String json = JasonParsons.parseToString(temp);
        // temp must be non-null, and the key must match the one built in readUserInfo.
        String key = PicassoTools.class.getName() + temp.UserId;
        XmlCache.getInstance().putString(key, json);
    }

    public static void writeAvatar(long userId, String avatar) {

        String key = PicassoTools.class.getName() + "_avatar_" + userId;
        XmlCache.getInstance().putString(key, avatar);

        // notify app avatar
        MyApplication.getInstance().sendBroadcast(new Intent(Action_Avatar_Change));
    }

    public static void writeUserName(long userId, String userName) {

        String key = PicassoTools.class.getName() + "_username_" + userId;
        XmlCache.getInstance().putString(key, userName);
    }

    public static String readUserName(long userId) {

        String key = PicassoTools.class.getName() + "_username_" + userId;
        return XmlCache.getInstance().getString(key);
    }

    public static String readAvatar(long userId) {

        String key = PicassoTools.class.getName() + "_avatar_" + userId;

        String avatar = XmlCache.getInstance().getString(key);
        // An absent or non-image stored value falls back to the avatar that StringUtils builds
        // from the user id.
        if (!StringUtils.isImage(avatar)) {
            avatar = StringUtils.getAvatar(userId);
        }

        return avatar;
    }


    public static void showAvatar(long userId, ImageView imageView) {
        String url = readAvatar(userId);
        instance().load(url).placeholder(R.drawable.avatar_default).fit().into(imageView);
    }

    public static void showAvatar(String path, ImageView imageView) {
        instance().load(path).placeholder(R.drawable.avatar_default).fit().into(imageView);
    }

	public static void crop(String url, ImageView imageView, int size) {

        RequestCreator creator;
		// Anything that is not a link is loaded as a local file path.
		if (StringUtils.isLink(url)) {
            creator = instance().load(url);
        } else {
            creator = instance().load(new File(url));
        }

        // Scales to a size-by-size square, with centerCrop filling it without distortion.
        creator.placeholder(R.drawable.image_download_fail_icon).centerCrop().resize(size, size).into(imageView);
    }

    public static void show(String url, ImageView imageView, int placeHolder) {
        instance().load(url).placeholder(placeHolder).into(imageView);
    }

}
