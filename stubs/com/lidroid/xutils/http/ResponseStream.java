// Stand-in for xUtils 2's com.lidroid.xutils.http.ResponseStream (not served by any registry):
// the answer of HttpUtils.sendSync, read as text by readString().
package com.lidroid.xutils.http;

import java.io.IOException;
import java.nio.charset.Charset;

import okhttp3.Response;

public final class ResponseStream {

    private final Response response;
    private final String charset;

    public ResponseStream(Response response, String charset) {
        this.response = response;
        this.charset = charset;
    }

    /** Reads the whole body as text in the configured charset and closes the answer. */
    public String readString() throws IOException {
        try {
            return new String(response.body().bytes(), Charset.forName(charset));
        } finally {
            response.close();
        }
    }
}
