// Stand-in for xUtils 2's com.lidroid.xutils.http.client.HttpRequest (not served by any registry):
// only the nested HttpMethod enum that callers name (GET and POST).
package com.lidroid.xutils.http.client;

public final class HttpRequest {

    private HttpRequest() {
    }

    public enum HttpMethod {
        GET, POST
    }
}
