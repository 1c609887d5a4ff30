/*
 * Thin static wrappers over android.util.Log under fixed tags. String.valueOf turns a null message
 * into "null", so Log never receives null.
 */
package cn.norrozo.rrt.utils;

/**
 * Static log helpers of the older code, under the same tags as Echo.
 */
public class Log {

    public static void rrt(String s) {
        android.util.Log.d("rrt", String.valueOf(s));
    }

    public static void rrte(String s) {
        android.util.Log.e("rrt", String.valueOf(s));
    }

    public static void api(String s) {
        android.util.Log.d("api", String.valueOf(s));
    }

    public static void napi(String s) {
        android.util.Log.d("rrt_api", String.valueOf(s));
    }

    public static void web(String s) {
        android.util.Log.d("web", String.valueOf(s));
    }

    /**
     * Logs under the same tag as web.
     */
    public static void web_url(String s) {
        android.util.Log.d("web", String.valueOf(s));
    }
}
