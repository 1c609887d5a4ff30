// Stand-in for xUtils 2's com.lidroid.xutils.http.ResponseInfo (not served by any registry):
// the answer handed to RequestCallBack.onSuccess; callers read the public field result
// (the body text for send(), the written file for download()).
package com.lidroid.xutils.http;

public final class ResponseInfo<T> {

    public final T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
