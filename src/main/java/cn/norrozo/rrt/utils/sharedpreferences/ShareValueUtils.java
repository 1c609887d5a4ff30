/*
 * Typed getters and setters over StoreShareValue that pin each setting to a fixed key and one of
 * the store names below, so callers never handle keys themselves. Each getter supplies its own
 * default for an absent entry: an empty string for user name, password, APK path and update text;
 * null for version URL and APK name; 0 for codes, badge and times; true for the first-launch flag;
 * false for the other flags. The getter and setter of a setting share one key and store, so
 * changing either means changing both.
 */
package cn.norrozo.rrt.utils.sharedpreferences;

import android.content.Context;

import java.util.Map;

public class ShareValueUtils {

    /**
     * Store names passed as the last argument: OTHER holds launch, install, badge and time values,
     * USER the account and login values, NOTICE the unsent notice, and VERSION the update details.
     */
    private final static String OTHER = "other";
    private final static String USER = "user";
    private final static String ACCOUNT = "account";
    private final static String NOTICE = "notice";
    private final static String VERSION = "version";


    //放入未发通知数据
    public static void putSendNoticeData(Context context, Object noticeData) {
        StoreShareValue.putObject("send_notice", noticeData, context, NOTICE);
    }

    //获取未发通知数据
    public static Object getSendNoticeData(Context context) {
        return StoreShareValue.getObject("send_notice", NOTICE, context);
    }

    //清空
    public static void clearSendNoticeData(Context context) {
        // Clears the whole NOTICE store, not just send_notice, so any other key later put there is
        // cleared as well.
        StoreShareValue.clearAll(context, NOTICE);
    }

    //获取account的所有值

    public static Map<String, String> getAccount(Context context) {
        // Returns every entry of the USER store, including username, password, is_login and any
        // key written through putAccountInfo.
        return StoreShareValue.getAll(context, USER);
    }

    //放入账号信息到shareperfences
    public static void putAccountInfo(Context context, String key, String value) {
        // The caller chooses the key in the USER store, so passing username, password or is_login
        // overwrites those settings.
        StoreShareValue.putString(key, value, context, USER);
    }

    //读取用户名
    public static String getUserName(Context context) {
        return StoreShareValue.getString("username", "", context, USER);
    }

    //读取密码
    public static String getPassword(Context context) {
        return StoreShareValue.getString("password", "", context, USER);
    }

    //放入密码
    public static void putPassword(Context context, String password) {
        StoreShareValue.putString("password", password, context, USER);
    }

    //放入用户名
    public static void putUserName(Context context, String username) {
        StoreShareValue.putString("username", username, context, USER);
    }

    //放入版本号
    public static void putShowNavigationCode(Context context, int nowVersoonCode) {
        // old_code and install_code are separate keys, so these two codes can differ; both read as
        // 0 until first written.
        StoreShareValue.putInt("old_code", nowVersoonCode, context, OTHER);
    }

    //获取版本号
    public static int getShowNavigationCode(Context context) {
        return StoreShareValue.getInt("old_code", 0, context, OTHER);
    }

    //是不是第一次启动
    public static void putFirst(Context context, boolean isFirst) {
        StoreShareValue.putBoolean("first", isFirst, context, OTHER);
    }

    public static boolean getFirst(Context context) {
        // Defaults to true, so a fresh install reads as a first launch until putFirst(context,
        // false) is called.
        return StoreShareValue.getBoolean("first", true, context, OTHER);
    }

    //当前版本号
    public static void putInstallCode(Context context, int installCode) {
        StoreShareValue.putInt("install_code", installCode, context, OTHER);
    }

    public static int getInstallCode(Context context) {
        return StoreShareValue.getInt("install_code", 0, context, OTHER);
    }
    //存储apk的路径

    public static void putAPKPath(Context context, String apk_path) {
        StoreShareValue.putString("apk_path", apk_path, context, VERSION);
    }

    public static String getAPKPath(Context context) {
        return StoreShareValue.getString("apk_path", "", context, VERSION);
    }

    //更新apk的地址
    public static void putVersionUrl(Context context, String versionUrl) {
        // Underscores become %5f, their percent-encoded form, e.g. app_v2.apk is stored as
        // app%5fv2.apk. Trimming runs only when an underscore was found, and a null versionUrl
        // throws NullPointerException at contains.
        if (versionUrl.contains("_")) {
            versionUrl = versionUrl.replaceAll("_", "%5f");
            versionUrl = versionUrl.trim();
        }
        StoreShareValue.putString("versionUrl", versionUrl, context, VERSION);
    }

    public static String getVersionUrl(Context context) {
        // The default is null, unlike the empty string of getAPKPath, so callers must null-check
        // the result.
        return StoreShareValue.getString("versionUrl", null, context, VERSION);
    }

    //apk的名字
    public static void putApkName(Context context, String apkName) {
        StoreShareValue.putString("apk_name", apkName, context, VERSION);
    }

    public static String getApkName(Context context) {
        return StoreShareValue.getString("apk_name", null, context, VERSION);
    }

    //是不是新版本
    public static void putIsNewVersion(Context context, Boolean newVersion) {
        StoreShareValue.putBoolean("newVersion", newVersion, context, VERSION);
    }

    public static boolean getIsNewVersion(Context context) {
        // Both update flags default to false, so with nothing stored the app sees neither a new
        // version nor a forced upgrade.
        return StoreShareValue.getBoolean("newVersion", false, context, VERSION);
    }

    //是不是强制升级
    public static void putMandatoryUpgrade(Context context, Boolean mandatoryUpgrade) {
        StoreShareValue.putBoolean("mandatoryUpgrade", mandatoryUpgrade, context, VERSION);
    }

    public static boolean getMandatoryUpgrade(Context context) {
        return StoreShareValue.getBoolean("mandatoryUpgrade", false, context, VERSION);
    }

    //升级内容

    public static String getVersionUpdateContent(Context context) {
        return StoreShareValue.getString("update_content", "", context, VERSION);
    }

    public static void putVersionUpdateContent(Context context, String updateContent) {
        StoreShareValue.putString("update_content", updateContent, context, VERSION);
    }

    //记录是否已登录

    public static void putLogin(Context context, boolean isLogin) {
        StoreShareValue.putBoolean("is_login", isLogin, context, USER);
    }

    public static boolean getIsLogin(Context context) {
        return StoreShareValue.getBoolean("is_login", false, context, USER);
    }

    //记录当时的物理时间
    public static void putNowTime(Context context, String key, long nowTime) {
        // The caller's key shares the OTHER store with old_code, first, install_code and
        // badge_count, so reusing one of those names overwrites it. A missing time reads as 0.
        StoreShareValue.putLong(key, nowTime, context, OTHER);
    }

    public static long getNowTime(String key, Context context) {
        return StoreShareValue.getLong(key, 0L, context, OTHER);
    }

    //设置徽章数字
    public static void setBadgeCount(Context context, int badgeCount) {
        StoreShareValue.putInt("badge_count", badgeCount, context, OTHER);
    }

    //获得徽章数字
    public static int getBadgeCount(Context context) {
        return StoreShareValue.getInt("badge_count", 0, context, OTHER);
    }
}
