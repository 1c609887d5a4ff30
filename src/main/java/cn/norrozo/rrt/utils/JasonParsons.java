/*
 * Gson wrappers that convert between JSON and the app's models; the preference cache, asset
 * reading and login parsing use them. Each call builds a fresh Gson with HTML escaping turned off,
 * so characters such as < and = stay literal in stored strings. Parsing a single object logs and
 * returns null on malformed JSON. Parsing a list wraps the array result in a mutable ArrayList.
 */
package cn.norrozo.rrt.utils;

import android.content.Context;

import cn.norrozo.rrt.data.bean.BaseImageTextResult;
import cn.norrozo.rrt.data.bean.UserModel;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

public class JasonParsons {

    /**
     * Builds a new instance on every call, so no Gson state is shared between threads or callers.
     */
    private static Gson gson() {
        return new GsonBuilder()
                .disableHtmlEscaping()
                .create();
    }

    /**
     * 转成模型，解析失败时返回null
     *
     * @param json
     * @param clazz
     * @param <T>
     * @return
     */
    public static synchronized <T> T parseToObject(String json, Class<T> clazz) {
        T t = null;
        try {
            // Only JsonSyntaxException is caught. Gson returns null for null or empty input, so
            // the result is null in those cases as well.
            t = gson().fromJson(json, clazz);
        } catch (JsonSyntaxException ex) {
            Echo.INSTANCE.rrte("json: " + json);
            Echo.INSTANCE.rrte("json parse error: " + ex.toString());
        }
        return t;
    }

    /**
     * 转成json字符串
     *
     * @param object
     * @return
     */
    public static String parseToString(Object object) {
        // A null object serializes to the string "null", which parseToObject later reads back as
        // null.
        return gson().toJson(object);
    }

    /**
     * 转成模型的list对象
     *
     * @param json
     * @param clazz 元素的数组类型
     * @param <T>
     * @return
     */
    public static synchronized <T> List<T> parseToList(String json, Class<T[]> clazz) {
        // There is no catch here, so malformed JSON throws JsonSyntaxException to the caller. A
        // null array result gives an empty list. "[{...},{...}]" gives a two-element ArrayList
        // that the caller may modify.
        T[] arr = gson().fromJson(json, clazz);
        List<T> list = new ArrayList<>();
        if (arr != null) {
            list.addAll(Arrays.asList(arr));
        }
        return list;
    }

    /**
     * 读取assets的json文件
     *
     * @return
     */
    public static String parseAsset(Context context, String name) {
        String result = "";
        try {
            InputStream is = context.getAssets().open(name);
            // The \A delimiter makes next() return the whole stream as one token. An empty asset
            // gives "" through the hasNext check.
            Scanner scanner = new Scanner(is).useDelimiter("\\A");
            result = scanner.hasNext() ? scanner.next() : "";
            is.close();
        } catch (IOException e) {
            // A missing or unreadable asset leaves the result as "", so the typed overload then
            // returns null.
            e.printStackTrace();
        }
        return result;

    }

    /**
     * 读取assets的json文件并转成模型
     */
    public static <T> T parseAsset(Context context, String name, Class<T> clazz) {
        return parseToObject(parseAsset(context, name), clazz);
    }

    /**
     * The signed-in user from the "msg" JSON of a login or profile reply; null when it cannot be read.
     */
    public static UserModel getCurrentUser(String json) {
        return parseToObject(json, UserModel.class);
    }

    public static UserModel getCurrentUser(Context context, String json) {
        // Ignores context and parses the JSON the same way as the one-argument overload.
        return getCurrentUser(json);
    }

    /**
     * The desk icon defaults (cached app-defaults reply).
     */
    public static BaseImageTextResult parseToBaseTextResult(String json) {
        return parseToObject(json, BaseImageTextResult.class);
    }
}
