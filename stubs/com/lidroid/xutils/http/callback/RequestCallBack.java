// Stand-in for xUtils 2's com.lidroid.xutils.http.callback.RequestCallBack (not served by any registry):
// callers subclass it; HttpUtils calls onStart, onLoading (bytes sent or received), then onSuccess or
// onFailure on the main thread.
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

public abstract class RequestCallBack<T> {

    public void onStart() {
    }

    public void onLoading(long total, long current, boolean isUploading) {
    }

    public abstract void onSuccess(ResponseInfo<T> responseInfo);

    public abstract void onFailure(HttpException error, String msg);
}
