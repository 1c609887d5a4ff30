/*
 * Turns the shared builder state (url, method, headers, params) into an OkHttp Request, enqueues
 * it, and reports the outcome through CallBack. A transport failure becomes onFailure(-1, ...). A
 * non-2xx reply becomes onFailure with its status code. A 2xx body is parsed as ApiResult and
 * routed to onSuccess or onError. Calls still in flight are kept in callList, so cancel can find
 * them by URL. The CallBack methods run on OkHttp's worker threads, not on the caller's thread.
 */
package cn.norrozo.framework.http;

import cn.norrozo.rrt.utils.Log;

import com.alibaba.fastjson.JSON;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * One process-wide instance. execute sends the params and headers added since the last execute,
 * then clears them.
 */
class OkHttpImpl implements Http
{
    public static final MediaType  MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=utf-8");
    
    private static final String ENCODING_UTF8 = "UTF-8";

    private static final String METHOD_GET = "GET";

    private static final String METHOD_POST = "POST";
    
    /**
     * Built once in getInstance, with 30-second connect and read timeouts, and shared by every
     * request.
     */
    private OkHttpClient           client;

    private static OkHttpImpl      okHttp;

    private final Map<String, String> params = new HashMap<String, String>();

    private final Map<String, String> headers = new HashMap<String, String>();

    /**
     * Holds calls that have been enqueued and have not finished yet. Code locks on the list itself
     * because the enqueue callbacks and cancel reach it from different threads.
     */
    private List<Call>                callList;

    /**
     * Unlike params and headers, the method and url below are not cleared by execute, so the next
     * request reuses them unless they are set again.
     */
    private String                    httpMethod;

    private String                    url;

    private OkHttpImpl()
    {

    }

    /**
     * Lazily creates the single instance. The client and callList are assigned here rather than in
     * the constructor.
     */
    public static OkHttpImpl getInstance()
    {
        if (okHttp == null)
        {
            okHttp = new OkHttpImpl();
            okHttp.client = new OkHttpClient.Builder().connectTimeout(30, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS).build();
            okHttp.callList = new ArrayList<Call>();
        }

        return okHttp;
    }

    @Override
    public Http url(String url)
    {
        this.url = url;
        return this;
    }

    @Override
    public Http get()
    {
        this.httpMethod = METHOD_GET;
        return this;
    }

    @Override
    public Http post()
    {
        this.httpMethod = METHOD_POST;
        return this;
    }

    @Override
    public Http addParam(String key, String value)
    {
        params.put(key, value);
        return this;
    }

    @Override
    public Http addHeader(String key, String value)
    {
        headers.put(key, value);
        return this;
    }

    @Override
    public Http addFile(String key, String path, File file)
    {
        return null;
    }

    /**
     * Precondition: get() or post() has been called at least once; otherwise httpMethod is null
     * and this throws NullPointerException. Any casing of "POST" counts as POST.
     */
    private boolean isPost()
    {
        return httpMethod.equalsIgnoreCase(METHOD_POST);
    }

    @Override
    public void execute(final CallBack callBack)
    {
        Request.Builder builder = new Request.Builder();
        // Headers are applied the same way for both methods.
        for (Map.Entry<String, String> header : headers.entrySet())
        {
            builder.addHeader(header.getKey(), header.getValue());
        }

        // POST sends the params as a form body to the url unchanged; GET appends them to the query
        // string.
        if (isPost())
        {
            builder.url(url);
            FormBody.Builder formBodyBuilder = new FormBody.Builder();
            for (String key : params.keySet())
            {
                // addEncoded takes the key and value as already percent-encoded, while the GET
                // branch encodes them with URLEncoder.
                formBodyBuilder.addEncoded(key, params.get(key));
            }
            RequestBody body = formBodyBuilder.build();
            builder.post(body);
        }
        else
        {
            StringBuilder sb = new StringBuilder(url);
            if (params.size() > 0)
            {
                sb.append(url.contains("?") ? "&" : "?");
                int i = 0;
                int size = params.size();
                for (Map.Entry<String, String> entry : params.entrySet())
                {
                    try
                    {
                        // The ++i == size test leaves off the & after the final pair.
                        sb.append(URLEncoder.encode(entry.getKey(), ENCODING_UTF8)).append("=").append(URLEncoder.encode(entry.getValue(), ENCODING_UTF8)).append(++i == size ? "" : "&");
                    }
                    catch (UnsupportedEncodingException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
            builder.url(sb.toString());
        }

        Request request = builder.build();
        // The Request has already been built from the params and headers, so clearing them now
        // only affects the next execute.
        params.clear();
        headers.clear();
        execute(request,callBack);
    }
    
    /**
     * Public overload that takes a prebuilt Request and ignores the shared url, method, params and
     * headers.
     */
    public void execute(Request request, final CallBack callBack)
    {
        // 发起请求，传入callback
        Call call = client.newCall(request);
        synchronized (callList)
        {
            // Registered before enqueue, so a cancel issued right after execute can still find the
            // call.
            callList.add(call);
        }
        call.enqueue(new Callback()
        {
            @Override
            public void onFailure(Call call, IOException e)
            {
                synchronized (callList)
                {
                    // Both completion paths remove the call, so the list only holds calls still in
                    // flight.
                    callList.remove(call);
                }
                Log.napi(url(call));
                Log.napi("failure: ok http failure");
                // The message is fixed text; the IOException's detail is logged nowhere and is not
                // passed to the caller.
                callBack.onFailure(-1, "ok http failure");
            }
            
            @Override
            public void onResponse(Call call, Response response) throws IOException
            {
                
                // 一般来说,我们应该判断http status code 和 headers 的信息
                // 应为已经在onFailure方法里处理了网络请求失败的问题
                
                // 获取响应的头部例子
                response.headers();
                
                // 获取响应的body例子
                // 1. string() 返回body的字符串形式
                // 2. byte[]() 返回body的字节数组
                // 3. charStream() 以流的方式返回body字符
                // 4. byteStream() 以流的方式返回body字节
                final String responseString = response.body().string();
                
                // Logs the request URL and the raw body for every reply, whatever its status.
                Log.napi(url(call));
                Log.napi(responseString);
                
                synchronized (callList)
                {
                    callList.remove(call);
                }
                
                response.request().tag();
                
                if (response.isSuccessful())
                {
                    // On a 2xx reply the body is expected to be a JSON object carrying ErrorCode,
                    // Message and Result, which fill the public fields of ApiResult.
                    final ApiResult apiResult = JSON.parseObject(responseString, ApiResult.class);
                    if (apiResult.isSuccess())
                    {
                        callBack.onSuccess(apiResult);
                    }
                    else
                    {
                        Log.napi("error: " + apiResult.Message);
                        // Passes the ErrorCode and Message from the body, not the HTTP status.
                        callBack.onError(apiResult.ErrorCode, apiResult.Message);
                    }
                }
                else
                {
                    Log.napi("failure: " + response.message());
                    // For a non-2xx reply, passes the HTTP status code and reason phrase.
                    callBack.onFailure(response.code(), response.message());
                }
            }
        });
    }

    /**
     * Returns the full request URL, query included. It is used both for logging and as the key
     * that cancel matches against.
     */
    private String url(Call call)
    {
        return call.request().url().toString();
    }
    
    /**
     * The tag must equal the full request URL string. If several in-flight calls share that URL,
     * only the last match in the list is cancelled and the others keep running; if none match,
     * nothing happens. A cancelled enqueued call normally reports through onFailure, so its
     * CallBack still gets onFailure(-1, ...).
     */
    @Override
    public void cancel(String tag)
    {
        Call result = null ;
        
        synchronized (callList)
        {
            for (Call call : callList)
            {
                if (tag.equals(url(call)))
                {
                    result = call ;
                }
            }
            
            if (result != null)
            {
                result.cancel();
                callList.remove(result);
            }
        }
    }
}
