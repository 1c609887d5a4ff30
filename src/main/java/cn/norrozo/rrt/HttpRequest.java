/*
 * Wraps xUtils HttpUtils for GET and POST and keeps a response cache in a local database through
 * DbUtil, keyed on the URL with token parameters removed. get goes to the server when there is
 * network or caching is disabled. It parses the body into class x with JasonParsons, hands it to
 * the RequestResultCallBack with status 200, and stores the raw body. With no network it reads the
 * cache instead. Parse failures report -201 and request failures report -200. Toasts show server
 * messages when isShowMessage is true. post sends only when online and caches under a key built
 * from the body params, but no shown method reads that cache.
 */
package cn.norrozo.rrt;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import cn.norrozo.rrt.data.bean.CacheModel;
import cn.norrozo.rrt.interfaces.RequestResultCallBack;
import cn.norrozo.rrt.utils.DbUtil;
import cn.norrozo.rrt.utils.JasonParsons;
import cn.norrozo.rrt.utils.NetWorkTool;
import cn.norrozo.rrt.utils.Tools;

import com.google.gson.JsonSyntaxException;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p/>
 * 网络请求通用<br>
 * <p/>
 */
public class HttpRequest {
    /**
     * Used for the network check, for DbUtil and for toasts.
     */
    protected Context context;
    /**
     * showErrorMessage checks "Message" first, then "msg", then the literal "message"; only the
     * first key found is shown.
     */
    private final String msgKey = "msg";
    private final String messageKey = "Message";
    /**
     * An empty value skips the charset setting for GET; POST always passes it.
     */
    private String responseCharSet = "UTF-8";

    /**
     * Gates the empty-cache toast, the failure toast and every toast from showErrorMessage.
     */
    private boolean isShowMessage = true;//是否显示错误提示信息

    /**
     * Passed to configCurrentHttpCacheExpiry, for GET only.
     */
    private long configCurrent = 0;//缓存过期时间
    /**
     * Used as both the connect and the socket timeout, for GET only; POST keeps the HttpUtils
     * defaults.
     */
    private int timeout = 20000 ;//请求超时时间

    /**
     * Consulted only when there is no network. When it is false, get goes to the server even while
     * offline.
     */
    protected boolean isLoadingCache = true;//是否读取缓存

    public boolean isLoadingCache() {
        return isLoadingCache;
    }

    public void setLoadingCache(boolean isLoadingCache) {
        this.isLoadingCache = isLoadingCache;
    }

    public boolean isShowMessage() {
        return isShowMessage;
    }

    public void setShowMessage(boolean isShowMessage) {
        this.isShowMessage = isShowMessage;
    }

    public long getConfigCurrent() {
        return configCurrent;
    }

    /**
     * 设置当前缓存
     *
     */
    public void setConfigCurrent(long configCurrent) {
        this.configCurrent = configCurrent;
    }


    public void setResponseCharSet(String responseCharSet) {
        this.responseCharSet = responseCharSet;
    }

    public HttpRequest(Context context) {
        this.context = context;
    }

    /**
     * GET with no params, no target class and no callback. The reply is only checked for a message
     * field to toast, and it is not cached.
     */
    public void get(final String url) {
        get(url, null, null);
    }

    /**
     * Get 请求
     *
     * @param x 返回的对象类型
     */
    public <T> void get(final String url, final Class<?> x, RequestResultCallBack responseResultCallBack) {
        get(url, null, x, responseResultCallBack);
    }

    /**
     * 判断有网络的情况下 不读缓存, 直接访问网络
     * 没网络的情况下 取缓存数据
     */
    public <T> void get(final String url,
                        final RequestParams params,
                        final Class<?> x,
                        RequestResultCallBack responseResultCallBack) {

        // The cache is read only when both conditions hold, offline and isLoadingCache. Any online
        // request goes to the server, even if a cached copy exists.
        if (!NetWorkTool.isNetConnected(context) && isLoadingCache) {
            //1 判断是否有网络
            //2 显示缓存
            Object cached = findFromDB(url, x);

            // Reports 200 even when nothing was cached. In that case cached is null and an empty-data
            // toast has been shown.
            if (responseResultCallBack != null) {
                responseResultCallBack.onResult(200, cached);
            }
        } else {
            requestFromServer(url, params, x, responseResultCallBack);
        }
    }

    /**
     * 网络请求数据
     */
    private <T> void requestFromServer(final String url,
                                       final RequestParams params,
                                       final Class<?> x,
                                       final RequestResultCallBack responseResultCallBack) {

        // A new HttpUtils is created per request, so the settings below apply only to this one
        // call.
        HttpUtils http = new HttpUtils();
        if (!TextUtils.isEmpty(responseCharSet)) {
            http.configResponseTextCharset(responseCharSet);//设置请求数据的编码格式
        }


        http.configCurrentHttpCacheExpiry(configCurrent);// 设置缓存过期时间
        http.configTimeout(timeout);
        http.configSoTimeout(timeout);

        // 发送web请求
        http.send(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.GET, url, params,
                new RequestCallBack<String>() {

                    @Override
                    public void onLoading(long total, long current,
                                          boolean isUploading) {

                    }

                    // 返回（响应）成功
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {

                        // With no callback, the body is only scanned for a message to toast, and
                        // nothing is cached.
                        if (responseResultCallBack == null) {
                            showErrorMessage(responseInfo.result + "", url);
                            return;
                        }

                        // With no target class, the raw response string itself is the result.
                        if (x == null) {
                            responseResultCallBack.onResult(200,
                                    responseInfo.result);

                            // getNewUrl only strips the token from the query string. The
                            // RequestParams are not part of the key, so GETs to the same url with
                            // different params share one cache entry.
                            saveCache(getNewUrl(url),
                                    responseInfo.result + "");

                            return;
                        }

                        try {

                            Object result = JasonParsons.parseToObject(responseInfo.result + "",
                                    x);

                            // If parsing yields null, neither the callback nor the cache write
                            // happens.
                            if (result != null) {
                                responseResultCallBack.onResult(200,
                                        result);

                                saveCache(getNewUrl(url),
                                        responseInfo.result + "");
                            }
                        } catch (JsonSyntaxException e) {

                            // A JSON syntax error and any other exception are handled the same
                            // way, except that only the latter prints a stack trace.
                            responseResultCallBack.onResult(
                                    -201, null);
                            showErrorMessage(
                                    responseInfo.result + "", url);

                        } catch (Exception e) {

                            responseResultCallBack.onResult(-201, null);
                            showErrorMessage(
                                    responseInfo.result + "", url);
                            e.printStackTrace();
                        }
                    }

                    // 开始
                    @Override
                    public void onStart() {

                    }

                    // 失败
                    @Override
                    public void onFailure(HttpException error, String msg) {

                        // Tools.getErrorMsg turns the HttpException into the toast text.
                        if (isShowMessage) {
                            showErrorMessage(Tools.getErrorMsg(error),
                                    url);
                        }

                        if (responseResultCallBack != null) {
                            responseResultCallBack.onResult(
                                    -200, null);
                        }
                    }
                });

    }

    /**
     * 查找缓存
     *
     * @param x 返回的对象类型
     */
    public <T> Object findFromDB(final String url, final Class<T> x) {

        // Looks up by the token-stripped url, the same key the GET path saves under. A missing or
        // empty entry returns null and shows a toast when isShowMessage is true. A parse failure
        // returns null and toasts any message field found in the cached text.
        DbUtil dbUtil = new DbUtil(context);
        CacheModel cacheModel = dbUtil.find(getNewUrl(url));
        Object result = null;
        try {
            if (cacheModel == null || TextUtils.isEmpty(cacheModel.data)) {
                if (isShowMessage) {
                    Toast.makeText(context, "没有数据", 3000).show();
                }
            } else {
                result = JasonParsons.parseToObject(
                        cacheModel.data, x);
            }
        } catch (Exception e) {
            showErrorMessage(cacheModel.data, url);
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Post请求
     */
    public void post(final String url, final RequestParams params) {
        // POST with no callback, so a successful body is cached and then only scanned for a
        // message to toast.
        post(url, params, null);
    }

    /**
     * Post请求
     */
    public <T> void post(final String url, final RequestParams params,
                         final RequestResultCallBack responseResultCallBack) {

        // Without network no request is made and nothing is cached.
        if (!NetWorkTool.isNetConnected(context)) {//判断是否有网络
            if (responseResultCallBack != null)
                responseResultCallBack.onResult(200, null);
        } else {
            // Only the charset is configured here; there is no timeout or cache-expiry setting as
            // in GET.
            HttpUtils http = new HttpUtils();
            http.configResponseTextCharset(responseCharSet);

            // 发送web请求
            http.send(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST, url, params,
                    new RequestCallBack<JSONObject>() {

                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onLoading(long total, long current,
                                              boolean isUploading) {

                        }

                        // 返回（响应）
                        @Override
                        public void onSuccess(ResponseInfo<JSONObject> responseInfo) {
                            // Saved before the callback check, so the reply is cached even when
                            // there is no callback. The key comes from getNewUrl(url, params).
                            saveCache(url,
                                    params, responseInfo.result + "");

                            if (responseResultCallBack == null) {
                                showErrorMessage(responseInfo.result + "",
                                        url);
                                return;
                            }

                            // Passes the JSONObject as delivered, not an object of a target class.
                            responseResultCallBack.onResult(200,
                                    responseInfo.result);
                        }

                        // 失败
                        @Override
                        public void onFailure(HttpException error, String msg) {

                            if (responseResultCallBack != null) {
                                responseResultCallBack.onResult(
                                        -200, null);
                            }
                        }
                    });
        }

    }

    /**
     * Holds the spelling of the token parameter matched last. It only matters inside getNewUrl.
     */
    private String token = "toKen";

    /**
     * 获取到处理后的url 专为与save和find方法结合
     * 去掉url里面每次都会变化的参数 token
     */
    private String getNewUrl(String url) {

        // The spellings are tried in this order and the first one found wins. Matching is a
        // case-sensitive substring test, so a longer name containing the spelling also matches.
        if (url.contains("token")) {
            token = "token";
        } else if (url.contains("Token")) {
            token = "Token";
        } else if (url.contains("ToKen")) {
            token = "ToKen";
        } else if (url.contains("toKen")) {
            token = "toKen";
        }

        if (url.contains(token)) {
            String tempStr = "";
            String[] newUrls;

            int startInt = url.indexOf(token);
            tempStr = url.substring(startInt);

            newUrls = tempStr.split("&");

            if (newUrls != null && newUrls.length > 0) {

                if (newUrls.length == 1) {
                    url = url.replace(newUrls[0], "");
                } else {
                    url = url.replace(newUrls[0] + "&", "");
                }
            }
        }
        return url;
    }

    /**
     * 获取到处理后的url 专为与save和find方法结合
     * 去掉参数里面每次都会变化的参数 token
     */
    private String getNewUrl(String url, RequestParams params) {
        String newUrlParam = "?";

        if (params != null) {
            List<NameValuePair> entityParams = params.getBodyParams();
            if (entityParams != null && entityParams.size() > 0) {
                String param = "";
                for (int i = 0; i < entityParams.size(); i++) {
                    param = entityParams.get(i).getName();
                    if (param.contains("token") ||
                            param.contains("Token") ||
                            param.contains("ToKen") ||
                            param.contains("toKen")) {
                    } else {
                        // The first kept pair goes straight after ?; every later pair is prefixed
                        // with &.
                        if ("?".equals(newUrlParam)) {
                            newUrlParam += entityParams.get(i).getName() + "=" + entityParams.get(i).getValue();
                        } else {
                            newUrlParam += "&" + entityParams.get(i).getName() + "=" + entityParams.get(i).getValue();
                        }
                    }
                }
            }
        }

        return url + newUrlParam;
    }

    /**
     * 保存数据缓存到数据库
     */
    private void saveCache(String url, String dataString) {
        CacheModel cacheModel;
        DbUtil dbUtil = new DbUtil(context);

        // Reuses the CacheModel that find returns for this key, if any, and otherwise creates a
        // new one. Then it sets url and data and saves it.
        cacheModel = dbUtil.find(url);
        if (cacheModel == null) {
            cacheModel = new CacheModel();
        }
        cacheModel.url = url;
        cacheModel.data = dataString;
        dbUtil.save(cacheModel);
    }

    /**
     * 保存数据缓存到数据库
     */
    private void saveCache(String url, RequestParams params, String dataString) {
        // Keys the entry on the url plus its non-token body params.
        saveCache(getNewUrl(url, params), dataString);
    }

    /**
     * 错误提示信息,显示请求失败的信息
     */
    private void showErrorMessage(String resulString, String url) {
        if (isShowMessage) {
            try {
                // Input that is not a JSON object is caught and printed, and no toast is shown.
                JSONObject jsonObject = new JSONObject(resulString);
                if (jsonObject != null && jsonObject.has(messageKey)) {
                    Toast.makeText(context, "" + jsonObject.getString(messageKey), 3000).show();
                } else if (jsonObject != null && jsonObject.has(msgKey)) {
                    Toast.makeText(context, "" + jsonObject.getString(msgKey), 3000).show();
                } else if (jsonObject != null && jsonObject.has("message")) {
                    Toast.makeText(context, "" + jsonObject.getString("message"), 3000).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
