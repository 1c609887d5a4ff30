package cn.norrozo.rrt.utils;

import android.text.TextUtils;

import cn.norrozo.rrt.data.bean.UserModel;
import cn.norrozo.rrt.ui.MyApplication;
import cn.norrozo.rrt.ui.manager.UserManager;
import cn.norrozo.rrt.utils.cache.XmlCache;
import cn.norrozo.rrt.utils.camera.Bucket;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * desp: 简单的管理SP库。
 */
public class SharedPreferences {
    /**
     * Prefixes the current user's id, e.g. user 42 and "_bucket_" give "42__bucket_". These values
     * are per account, so after switching users the old values are not read.
     */
    private static String generateKey(String key) {
        return String.format("%d_%s", UserManager.INSTANCE.getMyId(), key);
    }

    /**
     * 记录首页是否处于活动状态
     *
     * @param b
     */
    public static void writeHomeActive(boolean b) {
        // The key is the package name plus ".Home", shared by all accounts.
        String key = MyApplication.Companion.getInstance().getPackageName() + ".Home";
        XmlCache.getInstance().putBoolean(key, b);
    }


    /**
     * 写未读消息总数。
     *
     * @param size
     */
    public static void writeUnreadMessageCount(int size) {
        String key = generateKey("_unread_count_");
        XmlCache.getInstance().putInt(key, size);
    }

    public static int readUnreadMessageCount() {
        String key = generateKey("_unread_count_");
        return XmlCache.getInstance().getInt(key);
    }

    /**
     * 写新消息id。
     *
     * @param id
     */
    public static void writeNewMessageId(String id) {
        String key = generateKey("_new_message_");
        XmlCache.getInstance().putString(key, id);
    }

    public static String readNewMessageId() {
        String key = generateKey("_new_message_");
        return XmlCache.getInstance().getString(key);
    }

    public static void writeGroupCreateUserId(String groupId, long userId) {
        // Not prefixed with the user id, so the value is shared across accounts.
        String key = String.format(Locale.ENGLISH, "_group_%s_", groupId);
        XmlCache.getInstance().putLong(key, userId);
    }

    public static long readGroupCreateUserId(String groupId) {
        String key = String.format(Locale.ENGLISH, "_group_%s_", groupId);
        return XmlCache.getInstance().getLong(key);
    }

    public static void writeNoticeReceive(int size) {
        String key = generateKey("_notice_receive_count");
        XmlCache.getInstance().putInt(key, size);
    }

    public static int readNoticeReceive() {
        String key = generateKey("_notice_receive_count");
        return XmlCache.getInstance().getInt(key);
    }

    /**
     * 一次性写散列对。
     *
     * @param key
     * @param value
     */
    public static void writePairValue(String key, String value) {
        // The key is used exactly as given, with no user prefix.
        XmlCache.getInstance().putString(key, value);
    }

    public static String readPairValue(String key) {
        return XmlCache.getInstance().getString(key);
    }

    /**
     * 写摇一摇提醒。
     */
    public static void writeShakeNotice() {
        String key = generateKey("_shake_notice_");
        XmlCache.getInstance().putBoolean(key, true);
    }

    public static boolean readShakeNotice() {
        String key = generateKey("_shake_notice_");
        return XmlCache.getInstance().getBoolean(key);
    }

    public static void writeBucket(Bucket bucket) {
        String key = generateKey("_bucket_");
        String value = JasonParsons.parseToString(bucket);
        XmlCache.getInstance().putString(key, value);
    }

    public static Bucket readBucket() {
        Bucket bucket = null;
        String key = generateKey("_bucket_");
        // Returns null when nothing is stored or parsing fails.
        String value = XmlCache.getInstance().getString(key);
        if (!TextUtils.isEmpty(value)) {
            bucket = JasonParsons.parseToObject(value, Bucket.class);
        }
        return bucket;
    }

    /**
     * Stored under a fixed key shared by all accounts.
     */
    public static void writeLoginUsers(List<UserModel> users) {
        String value = JasonParsons.parseToString(users);
        XmlCache.getInstance().putString("_login_users_", value);
    }

    public static List<UserModel> readLoginUsers() {
        String value = XmlCache.getInstance().getString("_login_users_");
        List<UserModel> users = new ArrayList<>();
        if (!TextUtils.isEmpty(value)) {
            // Malformed JSON throws here, because parseToList does not catch syntax errors.
            users.addAll(JasonParsons.parseToList(value, UserModel[].class));
        }
        return users;
    }

    /**
     * 缓存整数形式的version code。
     *
     * @return
     */
    public static int readVersion() {
        // Returns 0 when never written.
        return XmlCache.getInstance().getInt("_version_code_", 0);
    }

    public static void writeVersion(int value) {
        XmlCache.getInstance().putInt("_version_code_", value);
    }

    /**
     * 记录极光推送的tag
     *
     * @return
     */
    public static boolean readJpushTag() {
        return XmlCache.getInstance().getBoolean("_jpush_tag_");
    }

    public static void writeJpushTag(boolean value) {
        XmlCache.getInstance().putBoolean("_jpush_tag_", value);
    }

    public static boolean readNewFriendRequest() {
        String key = generateKey("_friend_request_");
        return XmlCache.getInstance().getBoolean(key, false);
    }


    // isDeveloper 为 false 时键名追加当前版本名
    private static String jsonKey(String key, boolean isDeveloper) {
        // E.g. user 42, key "list", isDeveloper true gives "json_42_list". When false, the version
        // name is appended, so data cached by another app version is not read.
        String aKey = "json_" + generateKey(key);
        return isDeveloper ? aKey : aKey + MyApplication.Companion.getInstance().getVersionName();
    }

    /**
     * 以json形式缓存对象，键名带用户id
     *
     * @param key
     * @param value
     * @param <T>
     */
    public static <T> void writeCache(String key, T value) {
        writeCache(key, value, false);
    }

    public static <T> void writeCache(String key, T value, boolean isDeveloper) {
        String aValue = JasonParsons.parseToString(value);
        // The reader must pass the same isDeveloper flag, or it looks under a different key.
        XmlCache.getInstance().putString(jsonKey(key, isDeveloper), aValue);
    }

    /**
     * 该方法跳过用户判断逻辑，直接写入指定string 缓存。
     *
     * @param key
     * @param value
     * @param <T>
     */
    public static <T> void writeCacheIgnoreUser(String key, T value) {
        String Value = JasonParsons.parseToString(value);
        XmlCache.getInstance().putString(key, Value);
    }

    /**
     * 该方法跳过用户判断逻辑，直接读取指定string 缓存。
     *
     * @param key
     * @param clazz
     * @param <T>
     * @return
     */
    public static <T> T readCacheIgnoreUser(String key, Class<T> clazz) {
        String value = XmlCache.getInstance().getString(key);
        T t = null;
        if (!TextUtils.isEmpty(value)) {
            t = JasonParsons.parseToObject(value, clazz);
        }
        return t;
    }

    /**
     * 该方法跳过用户判断逻辑，直接读取指定string 缓存。
     *
     * @param key
     * @param clazz 元素的数组类型
     * @param <T>
     * @return
     */
    public static <T> List<T> readCacheListIgnoreUser(String key, Class<T[]> clazz) {
        String value = XmlCache.getInstance().getString(key);
        List<T> list = new ArrayList<>();
        if (!TextUtils.isEmpty(value)) {
            // Unlike readCache, there is no check for '[', so a stored non-array value reaches the
            // parser.
            list = JasonParsons.parseToList(value, clazz);
        }
        return list;
    }

    public static <T> List<T> readCache(String key, Class<T[]> clazz) {
        return readCache(key, clazz, false);
    }

    /**
     * 跟上面的写入对应，读取集合类型的缓存。
     *
     * @param key
     * @param clazz 元素的数组类型
     * @param <T>
     * @return
     */
    public static <T> List<T> readCache(String key, Class<T[]> clazz, boolean isDeveloper) {
        String value = XmlCache.getInstance().getString(jsonKey(key, isDeveloper));
        List<T> list = new ArrayList<>();
        // Only values starting with '[' are parsed. A single object cached under the same key
        // yields an empty list instead of a parse error.
        if (!TextUtils.isEmpty(value) && value.startsWith("[")) {
            list.addAll(JasonParsons.parseToList(value, clazz));
        }
        return list;
    }

    public static <T> T readSingleCache(String key, Class<T> t) {
        return readSingleCache(key, t, false);
    }

    public static <T> T readSingleCache(String key, Class<T> t, boolean isDeveloper) {
        String jsonString = XmlCache.getInstance().getString(jsonKey(key, isDeveloper));
        // Returns null when absent or unparsable.
        return !TextUtils.isEmpty(jsonString) ? JasonParsons.parseToObject(jsonString, t) : null;
    }

    /**
     * 摇一摇声音开关。
     *
     * @param open
     */
    public static void setShakeSound(boolean open) {
        XmlCache.getInstance().putBoolean("shake_sound", open);
    }

    public static boolean shakeSoundB() {
        return XmlCache.getInstance().getBoolean("shake_sound");
    }

    public static void writeLoginCancelStatus(boolean cancel) {
        XmlCache.getInstance().putBoolean("loginCancelStatus", cancel);
    }

    public static boolean readLoginCancelStatus() {
        return XmlCache.getInstance().getBoolean("loginCancelStatus");
    }

    public static void clearMe() {
        XmlCache.getInstance().clearMe();
    }

    public static void writePreschoolApps(String body) {
        // The key spelling must match readPreschoolApps exactly.
        XmlCache.getInstance().putString("preshcool_apps",body);
    }

    public static String readPreschoolApps() {
        return XmlCache.getInstance().getString("preshcool_apps");
    }
}
