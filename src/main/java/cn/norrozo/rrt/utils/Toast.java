/*
 * Thin static wrappers over android.widget.Toast that build a message from a string or string
 * resource, with a short, long or caller-chosen duration, and show it at once. showToast instead
 * shows a view built by the caller, using the application context.
 */
package cn.norrozo.rrt.utils;

import android.content.Context;
import android.view.View;

import cn.norrozo.rrt.ui.MyApplication;

public class Toast {
    public static void toast(Context context, String content) {
        showShortToast(context, content);
    }

    public static void showShortToast(Context context, String content) {
        android.widget.Toast.makeText(context, content,
                android.widget.Toast.LENGTH_SHORT).show();
    }

    public static void showShortToast(Context context, int resID) {
        android.widget.Toast.makeText(context, resID,
                android.widget.Toast.LENGTH_SHORT).show();
    }

    public static void showLongToast(Context context, String content) {
        android.widget.Toast.makeText(context, content,
                android.widget.Toast.LENGTH_LONG).show();
    }

    public static void showLongToast(Context context, int resID) {
        android.widget.Toast.makeText(context, resID,
                android.widget.Toast.LENGTH_LONG).show();
    }

    public static void showCustomToast(Context context, String content,
                                       int duration) {
        // duration is passed through unchanged, so values other than LENGTH_SHORT or LENGTH_LONG
        // are left to the platform to interpret.
        android.widget.Toast.makeText(context, content, duration).show();
    }

    public static void showCustomToast(Context context, int resID, int duration) {
        android.widget.Toast.makeText(context, resID, duration).show();
    }

    public static void showToast(View view) {
        // This method takes no Context and uses the static MyApplication.context instead, so that
        // field must be set before it runs.
        android.widget.Toast toast = new android.widget.Toast(MyApplication.context);
        toast.setDuration(android.widget.Toast.LENGTH_SHORT);
        toast.setView(view);
        toast.show();
    }
}
