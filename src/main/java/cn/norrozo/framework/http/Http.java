/*
 * Fluent request builder: set the url, method, params and headers, then execute with a CallBack,
 * or cancel a request by tag.
 */
package cn.norrozo.framework.http;

import java.io.File;

public interface Http
{
    Http url(String url);

    Http get();

    Http post();

    Http addParam(String key, String value);

    Http addHeader(String key, String value);

    Http addFile(String key, String path, File file);

    void execute(CallBack callback);
    
    void cancel(String tag);
}
