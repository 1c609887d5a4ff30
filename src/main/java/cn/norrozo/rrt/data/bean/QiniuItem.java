package cn.norrozo.rrt.data.bean;

import android.text.TextUtils;

/**
 * Where and how to upload one file to cloud storage: the file's key and the upload token.
 */
public class QiniuItem extends LogItem {
    public String key;
    public String token;

    public boolean valid() {
        return !TextUtils.isEmpty(key) && !TextUtils.isEmpty(token);
    }
}
