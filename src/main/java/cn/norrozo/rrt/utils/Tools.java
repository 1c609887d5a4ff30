package cn.norrozo.rrt.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.lidroid.xutils.exception.HttpException;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

import cn.norrozo.rrt.utils.sharedpreferences.ShareValueUtils;

/**
 * Keyboard, package and task helpers of the older screens.
 */
public class Tools {

    public static void hideInputMethod(Activity activity) {
        if (activity == null) {
            return;
        }
        View focus = activity.getCurrentFocus();
        if (focus == null) {
            focus = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
    }

    public static void showInputMethod(Context context, EditText editText) {
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    public static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return new PackageInfo();
        }
    }

    public static int getVersion(Activity activity) {
        return getPackageInfo(activity).versionCode;
    }

    /** Class name of the activity on top of the current task, "" when there is none. */
    public static String getTopActivityName(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (tasks == null || tasks.isEmpty() || tasks.get(0).topActivity == null) {
            return "";
        }
        ComponentName top = tasks.get(0).topActivity;
        return top.getClassName();
    }

    /** True when no activity of this app is in the foreground. */
    public static boolean isBackground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null) {
            return true;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.processName.equals(context.getPackageName())) {
                return process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return true;
    }

    public static boolean isPackageInstalled(String packageName, PackageManager packageManager) {
        try {
            packageManager.getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * When the introduction pages have not been shown for this version, starts them with the
     * screen to go on to (and its bundle) and returns true.
     */
    public static boolean isShowNavigation(Activity activity, Class<?> intentClass, Bundle bundle) {
        if (ShareValueUtils.getShowNavigationCode(activity) >= getPackageInfo(activity).versionCode) {
            return false;
        }
        Intent intent = new Intent().setClassName(activity, "cn.norrozo.rrt.ui.auth.Navigation");
        intent.putExtra("intent_class", intentClass);
        intent.putExtra("bundle", bundle);
        activity.startActivity(intent);
        return true;
    }

    /**
     * The error of a failed request as the JSON the error toast reads ({"Message": ...}): the
     * server's own JSON reply when it sent one, otherwise a text for the failure.
     */
    public static String getErrorMsg(HttpException error) {
        String message = error.getMessage();
        if (message != null && message.trim().startsWith("{")) {
            return message;
        }
        int code = error.getExceptionCode();
        String text;
        if (code == 0) {
            text = "网络连接失败，请检查网络";
        } else if (code >= 500) {
            text = "服务器繁忙，请稍后再试";
        } else {
            text = "请求失败(" + code + ")";
        }
        try {
            return new JSONObject().put("Message", text).toString();
        } catch (JSONException e) {
            return text;
        }
    }
}
