package cn.norrozo.framework.http;

import java.io.File;

/**
 * Enum singleton that forwards every call to the one shared OkHttpImpl instance. Each builder
 * method returns whatever the delegate returns, so a chain that starts at HttpProvider.instance
 * continues on OkHttpImpl itself. The enum keeps no state of its own: the url, method, params and
 * headers all live in that shared delegate. Callers in different places therefore build on the
 * same pending request.
 */
public enum HttpProvider implements Http
{
    instance;

    /**
     * Fixed once, when the enum constant is created; every forwarded call goes to this object.
     */
    private final Http http = OkHttpImpl.getInstance();

    @Override
    public Http url(String url)
    {
        return http.url(url);
    }

    @Override
    public Http get()
    {
        return http.get();
    }

    @Override
    public Http post()
    {
        return http.post();
    }

    @Override
    public Http addParam(String key, String value)
    {
        return http.addParam(key, value);
    }

    @Override
    public Http addHeader(String key, String value)
    {
        return http.addHeader(key, value);
    }

    @Override
    public Http addFile(String key, String path, File file)
    {
        return http.addFile(key, path, file);
    }

    @Override
    public void execute(CallBack callback)
    {
        http.execute(callback);
    }
    
    @Override
    public void cancel(String tag)
    {
        http.cancel(tag);
    }
}
