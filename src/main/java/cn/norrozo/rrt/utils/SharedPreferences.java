/*
 * Typed read and write accessors over the XmlCache key-value store. Most keys go through
 * generateKey, which adds the signed-in user id as a prefix so each account keeps its own values.
 * Some keys are device-wide, such as the version code, push ids, login users and shake sound.
 * Objects are stored as JSON through JasonParsons. Caches that go through jsonKey also carry the
 * app's version name unless isDeveloper is set, so JSON cached under an earlier version name is no
 * longer found.
 */
package cn.norrozo.rrt.utils;

import android.content.Context;
import android.text.TextUtils;

import cn.norrozo.rrt.data.bean.MainInfoModel;
import cn.norrozo.rrt.data.bean.UserModel;
import cn.norrozo.rrt.ui.MyApplication;
import cn.norrozo.rrt.ui.manager.UserManager;
import cn.norrozo.rrt.utils.cache.XmlCache;
import cn.norrozo.rrt.utils.camera.Bucket;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Locale;

/**
 * desp: 简单的管理SP库。
 */
public class SharedPreferences {
    private static String generateKey(String key) {
        // Adds the current user id in front of the key; for example, user 42 and "_bucket_" give
        // "42__bucket_". The id is read on every call, so after an account switch the same call
        // finds a different entry.
        return String.format("%d_%s", UserManager.INSTANCE.getMyId(), key);
    }

    /**
     * 记录首页是否处于活动状态
     *
     * @param b
     */
    public static void writeHomeActive(boolean b) {
        // The key is the package name plus ".Home", with no user prefix. readHomeActive builds the
        // same key.
        String key = MyApplication.Companion.getInstance().getPackageName() + ".Home";
        XmlCache.getInstance().putBoolean(key, b);
    }


    /**
     * 写未读消息总数。
     *
     * @param size
     */
    public static void writeUnreadMessageCount(int size) {
        // Uses the same user-scoped key as readUnreadMessageCount, so the two must stay in step.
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
        // Not user-scoped: the creator id is kept per group id for all accounts. For example,
        // group "g1" uses "_group_g1_".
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
        // The key is stored exactly as given, with no user prefix.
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
        // Only ever sets true. A read before any write returns XmlCache's default.
        XmlCache.getInstance().putBoolean(key, true);
    }

    public static boolean readShakeNotice() {
        String key = generateKey("_shake_notice_");
        return XmlCache.getInstance().getBoolean(key);
    }

    public static void writeBucket(Bucket bucket) {
        String key = generateKey("_bucket_");
        // The bucket is stored as JSON, including its full image list.
        String value = JasonParsons.parseToString(bucket);
        XmlCache.getInstance().putString(key, value);
    }

    public static Bucket readBucket() {
        Bucket bucket = null;
        String key = generateKey("_bucket_");
        String value = XmlCache.getInstance().getString(key);
        // An empty stored value gives null, and malformed JSON also gives null through
        // parseToObject.
        if (!TextUtils.isEmpty(value)) {
            bucket = JasonParsons.parseToObject(value, Bucket.class);
        }
        return bucket;
    }

    public static void writeLoginUsers(List<UserModel> users) {
        String value = JasonParsons.parseToString(users);
        // Device-wide; each call replaces the whole stored list.
        XmlCache.getInstance().putString("_login_users_", value);
    }

    public static List<UserModel> readLoginUsers() {
        String value = XmlCache.getInstance().getString("_login_users_");
        List<UserModel> users = new ArrayList<>();
        if (!TextUtils.isEmpty(value)) {
            // parseToList does not catch errors, so a malformed stored value throws here instead
            // of giving an empty list.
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
        // Returns 0 when no version code has been stored.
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
        // Defaults to false; this file has no writer for this key.
        return XmlCache.getInstance().getBoolean(key, false);
    }


    // isDeveloper 为 false 时键名追加当前版本名
    private static String jsonKey(String key, boolean isDeveloper) {
        // For example, user 42 and key "news" give "json_42_news". When isDeveloper is false, the
        // version name is appended directly after that.
        String userKey = "json_" + generateKey(key);
        return isDeveloper ? userKey : userKey + MyApplication.Companion.getInstance().getVersionName();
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
        String json = JasonParsons.parseToString(value);
        // writeCache and readCache/readSingleCache must use the same isDeveloper flag, or they
        // build different keys.
        XmlCache.getInstance().putString(jsonKey(key, isDeveloper), json);
    }

    /**
     * 该方法跳过用户判断逻辑，直接写入指定string 缓存。
     *
     * @param key
     * @param value
     * @param <T>
     */
    public static <T> void writeCacheIgnoreUser(String key, T value) {
        String json = JasonParsons.parseToString(value);
        // Uses the raw key with no user id and no version name; readCacheIgnoreUser and
        // readCacheListIgnoreUser read it back.
        XmlCache.getInstance().putString(key, json);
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
            // A malformed value throws from parseToList, and an empty value gives an empty list.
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
        // Only values that start with "[" are parsed as a list. An object or any other JSON under
        // the key gives an empty list instead of a parse error.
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
        // Returns null for an absent, empty or malformed value.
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
        // The key's spelling is what is stored on disk; changing it would leave existing data
        // unread.
        XmlCache.getInstance().putString("preshcool_apps",body);
    }

    public static String readPreschoolApps() {
        return XmlCache.getInstance().getString("preshcool_apps");
    }

    //---------------------------<older screens>---------------------------
    // Values of one account are kept under its key (generateKey); the Context parameters of the
    // older callers are not needed by XmlCache.

    public static void addChaceMainInfo(Context context, String key, String value) {
        // The context is ignored. The key is "_main_info_" plus the given key, behind the user
        // prefix.
        XmlCache.getInstance().putString(generateKey("_main_info_" + key), value);
    }

    public static String getChaceMainInfo(Context context, String key) {
        return XmlCache.getInstance().getString(generateKey("_main_info_" + key));
    }

    /**
     * The cached rows of the home list: "0" school messages, "1" education news, "2" community,
     * "3" class dynamics, "4" resources; rows never cached are absent.
     */
    public static Map<String, MainInfoModel> getMainCache(Context context) {
        Map<String, MainInfoModel> cache = new HashMap<>();
        // Each row is read through readHomeMessage, so a row that is missing or unparsable is
        // simply left out of the map.
        putIfPresent(cache, "0", retrieveHomeSchoolMessage());
        putIfPresent(cache, "1", retrieveHomeEducationMessage());
        putIfPresent(cache, "2", retrieveHomeCommunityMessage());
        putIfPresent(cache, "3", retrieveHomeClassMessage());
        putIfPresent(cache, "4", retrieveHomeResourceMessage());
        return cache;
    }

    private static void putIfPresent(Map<String, MainInfoModel> cache, String key, MainInfoModel model) {
        if (model != null) {
            cache.put(key, model);
        }
    }

    /** Remembers a pushed message to open when the home screen starts: its type and JSON. */
    public static void addStartToActivity(Context context, int type, String json) {
        // Stored as the type, a bar, then the JSON. For example, type 3 with {"a":1} gives
        // 3|{"a":1}.
        XmlCache.getInstance().putString(generateKey("_start_to_"), type + "|" + json);
    }

    /** {type, json} of the pushed message to open, or null. */
    public static String[] getStartToActivity(Context context) {
        String value = XmlCache.getInstance().getString(generateKey("_start_to_"));
        if (TextUtils.isEmpty(value) || !value.contains("|")) {
            return null;
        }
        // Splits at the first bar only, so bars inside the JSON survive. For example,
        // 3|{"x":"a|b"} splits into "3" and {"x":"a|b"}.
        int bar = value.indexOf('|');
        return new String[]{value.substring(0, bar), value.substring(bar + 1)};
    }

    public static void clearStartToActivity(Context context) {
        // Clearing writes "", which getStartToActivity treats as absent.
        XmlCache.getInstance().putString(generateKey("_start_to_"), "");
    }

    /** Marks an advertisement as waiting to be shown (-1) on the home screen. */
    public static void addUnReadAdv(Context context) {
        // getUnReadAdv reads any user-scoped key with a default of 0. getUnReadAdv(ctx, "advShow")
        // therefore returns -1 after this call and 0 if nothing was ever written.
        XmlCache.getInstance().putInt(generateKey("advShow"), -1);
    }

    public static int getUnReadAdv(Context context, String key) {
        return XmlCache.getInstance().getInt(generateKey(key), 0);
    }

    public static void blockGroup(long userId, String groupId, boolean blocked) {
        // The key is built from an explicit user id rather than generateKey, and Locale.ROOT keeps
        // the digits ASCII. For example, user 7 and group "g" give "7__block_g".
        XmlCache.getInstance().putBoolean(String.format(Locale.ROOT, "%d__block_%s", userId, groupId), blocked);
    }

    public static boolean isGroupBlocked(long userId, String groupId) {
        return XmlCache.getInstance().getBoolean(String.format(Locale.ROOT, "%d__block_%s", userId, groupId));
    }

    /** Whether the chat with this item (a user or group id) is muted. */
    public static boolean isSingleBlocked(String itemId) {
        // generateKey gives the same form as blockGroup for the current user: user 7 and item "g"
        // give "7__block_g".
        return XmlCache.getInstance().getBoolean(generateKey("_block_" + itemId));
    }

    public static void writeSimpleString(Context context, String key, String value) {
        XmlCache.getInstance().putString(key, value);
    }

    public static void clearSimpleString(Context context, String key) {
        // Clears the value by writing "" under the raw key, not by removing the key.
        XmlCache.getInstance().putString(key, "");
    }

    public static String getAppDefaults() {
        return XmlCache.getInstance().getString(generateKey("_app_defaults_"));
    }

    public static String getAppDefaults(Context context) {
        return getAppDefaults();
    }

    public static void writeAppDefaults(String json) {
        XmlCache.getInstance().putString(generateKey("_app_defaults_"), json);
    }

    public static void writeAppDefaults(Context context, String json) {
        writeAppDefaults(json);
    }

    /** {push token, channel id} of this device, or null before the push service registered. */
    public static String[] getPushChannelId(Context context) {
        String channel = XmlCache.getInstance().getString("_push_channel_id_");
        String user = XmlCache.getInstance().getString("_push_user_id_");
        // Returns null only when both values are empty. Otherwise the array holds the channel
        // value first and the user value second, as writePushChannelId stored them.
        if (TextUtils.isEmpty(channel) && TextUtils.isEmpty(user)) {
            return null;
        }
        return new String[]{channel, user};
    }

    public static void writePushChannelId(Context context, String channelId, String userId) {
        XmlCache.getInstance().putString("_push_channel_id_", channelId);
        XmlCache.getInstance().putString("_push_user_id_", userId);
    }

    public static String getVersionOld(Context context) {
        String version = XmlCache.getInstance().getString("_version_old_");
        // A stored null is turned into "", so callers never get null.
        return version == null ? "" : version;
    }

    public static void writeVersioOld(Context context, String content) {
        XmlCache.getInstance().putString("_version_old_", content);
    }

    public static String getVersionUpdate(Context context) {
        return XmlCache.getInstance().getString("_version_update_");
    }

    public static void writeVersioUpdate(Context context, String content) {
        XmlCache.getInstance().putString("_version_update_", content);
    }

    public static boolean readHomeActive() {
        String key = MyApplication.Companion.getInstance().getPackageName() + ".Home";
        // Reads the same device-wide key that writeHomeActive writes.
        return XmlCache.getInstance().getBoolean(key);
    }

    public static long readLatestCommunityDynamicId() {
        return XmlCache.getInstance().getLong(generateKey("_latest_community_dynamic_"));
    }

    public static String readLatestResourceId() {
        return XmlCache.getInstance().getString(generateKey("_latest_resource_"));
    }

    public static String readUserAppService(Context context) {
        return XmlCache.getInstance().getString(generateKey("_user_app_service_"));
    }

    public static void writeUserAppService(Context context, String json) {
        XmlCache.getInstance().putString(generateKey("_user_app_service_"), json);
    }

    public static MainInfoModel retrieveHomeSchoolMessage() {
        return readHomeMessage("_home_school_");
    }

    public static void writeHomeSchoolMessage(MainInfoModel model) {
        writeHomeMessage("_home_school_", model);
    }

    public static MainInfoModel retrieveHomeSchoolMessageRead() {
        return readHomeMessage("_home_school_read_");
    }

    public static void writeHomeSchoolMessageRead(MainInfoModel model) {
        writeHomeMessage("_home_school_read_", model);
    }

    public static MainInfoModel retrieveHomeEducationMessage() {
        return readHomeMessage("_home_education_");
    }

    public static void writeHomeEducationMessage(MainInfoModel model) {
        writeHomeMessage("_home_education_", model);
    }

    public static MainInfoModel retrieveHomeClassMessage() {
        return readHomeMessage("_home_class_");
    }

    public static void writeHomeClassMessage(MainInfoModel model) {
        writeHomeMessage("_home_class_", model);
    }

    public static MainInfoModel retrieveHomeCommunityMessage() {
        return readHomeMessage("_home_community_");
    }

    public static MainInfoModel retrieveHomeResourceMessage() {
        return readHomeMessage("_home_resource_");
    }

    private static MainInfoModel readHomeMessage(String key) {
        String value = XmlCache.getInstance().getString(generateKey(key));
        // Shared by every home-row reader: an empty value gives null, and malformed JSON also
        // gives null.
        return TextUtils.isEmpty(value) ? null : JasonParsons.parseToObject(value, MainInfoModel.class);
    }

    private static void writeHomeMessage(String key, MainInfoModel model) {
        // A null model is stored as the string "null", which readHomeMessage reads back as null.
        XmlCache.getInstance().putString(generateKey(key), JasonParsons.parseToString(model));
    }

    /** Publication time of the newest school message a student has seen. */
    public static void writeHomeSchoolStudentUnReadMsg(Context context, String pubTime) {
        XmlCache.getInstance().putString(generateKey("_home_school_student_read_"), pubTime);
    }

    /** Line id of the newest home-school notice seen. */
    public static void writeHomeSchoolUnReadLineId(Context context, long lineId) {
        XmlCache.getInstance().putLong(generateKey("_home_school_line_id_"), lineId);
    }

    public static void writeIMServices(Context context, String json) {
        // Device-wide; the server list is not tied to a user.
        XmlCache.getInstance().putString("_im_services_", json);
    }

    /** The IM server list writeIMServices kept, or null. */
    public static String getIMServices(Context context) {
        return XmlCache.getInstance().getString("_im_services_");
    }

    /** When the chat session's cache was last filled (0 to start over). */
    public static void writeSessionTime(Context context, long time) {
        // User-scoped, so every account keeps its own session fill time.
        XmlCache.getInstance().putLong(generateKey("_session_time_"), time);
    }
}
