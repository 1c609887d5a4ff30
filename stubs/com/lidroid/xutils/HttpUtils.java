// Stand-in for xUtils 2's com.lidroid.xutils.HttpUtils (not served by any registry): a working
// replacement that hands requests, uploads and downloads on to OkHttp 3 (which follows the JVM's
// http.proxyHost/http.proxyPort settings) and reports to the caller's RequestCallBack on the main thread.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Dispatcher;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

public class HttpUtils {

    /** Calls run on daemon threads, so a finished program is not held open by idle ones. */
    private static final OkHttpClient BASE_CLIENT = new OkHttpClient.Builder()
            .dispatcher(new Dispatcher(Executors.newCachedThreadPool(r -> {
                Thread thread = new Thread(r, "HttpUtils");
                thread.setDaemon(true);
                return thread;
            })))
            .build();
    /** GET answers kept for configCurrentHttpCacheExpiry: url -> {time, body}. */
    private static final Map<String, Object[]> GET_CACHE = new ConcurrentHashMap<>();

    private String charset = "UTF-8";
    /**
     * This starts at 0, so no GET answer is served from memory until configCurrentHttpCacheExpiry
     * sets a positive time. xUtils instead keeps GET answers for a default of sixty seconds.
     */
    private long cacheExpiry;
    private int connectTimeout = 15000;
    private int soTimeout = 15000;

    public HttpUtils configResponseTextCharset(String charset) {
        this.charset = charset;
        return this;
    }

    /** How long (ms) a GET answer is served again from memory; 0 asks the server every time. */
    public HttpUtils configCurrentHttpCacheExpiry(long expiry) {
        this.cacheExpiry = expiry;
        return this;
    }

    public HttpUtils configTimeout(int timeout) {
        this.connectTimeout = timeout;
        return this;
    }

    public HttpUtils configSoTimeout(int timeout) {
        this.soTimeout = timeout;
        return this;
    }

    /** Sends the request in the background; the body text reaches callBack.onSuccess as result. */
    public <T> void send(HttpMethod method, final String url, RequestParams params,
                         final RequestCallBack<T> callBack) {
        // send returns nothing here, and so does download. A caller gets no handle to cancel or
        // watch the request, unlike xUtils, where both return an HttpHandler.
        callBack.onStart();
        final Request request;
        try {
            request = buildRequest(method, url, params, callBack);
        } catch (HttpException e) {
            deliverFailure(callBack, e);
            return;
        }
        final String cacheKey = method == HttpMethod.GET ? request.url().toString() : null;
        if (cacheKey != null && cacheExpiry > 0) {
            Object[] cached = GET_CACHE.get(cacheKey);
            if (cached != null && System.currentTimeMillis() - (Long) cached[0] < cacheExpiry) {
                deliverSuccess(callBack, cached[1]);
                return;
            }
        }
        client().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliverFailure(callBack, new HttpException(e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        deliverFailure(callBack, new HttpException(response.code(), response.message()));
                        return;
                    }
                    String text = new String(response.body().bytes(), Charset.forName(charset));
                    if (cacheKey != null && cacheExpiry > 0) {
                        GET_CACHE.put(cacheKey, new Object[]{System.currentTimeMillis(), text});
                    }
                    deliverSuccess(callBack, text);
                } catch (IOException e) {
                    deliverFailure(callBack, new HttpException(e));
                } finally {
                    response.close();
                }
            }
        });
    }

    /** Sends the request on the calling thread; a non-2xx answer is an HttpException. */
    public ResponseStream sendSync(HttpMethod method, String url, RequestParams params) throws HttpException {
        Request request = buildRequest(method, url, params, null);
        Response response;
        try {
            response = client().newCall(request).execute();
        } catch (IOException e) {
            throw new HttpException(e);
        }
        if (!response.isSuccessful()) {
            response.close();
            throw new HttpException(response.code(), response.message());
        }
        return new ResponseStream(response, charset);
    }

    /**
     * Downloads url into the file target in the background. autoResume continues a partly written
     * file (Range request); autoRename renames it to the name the server gives (Content-Disposition).
     */
    public void download(String url, final String target, boolean autoResume, final boolean autoRename,
                         final RequestCallBack<File> callBack) {
        callBack.onStart();
        final File file = new File(target);
        HttpUrl httpUrl = url == null ? null : HttpUrl.parse(url);
        if (httpUrl == null) {
            deliverFailure(callBack, new HttpException("bad url: " + url));
            return;
        }
        final long start = autoResume && file.exists() ? file.length() : 0;
        Request.Builder builder = new Request.Builder().url(httpUrl);
        if (start > 0) {
            builder.header("Range", "bytes=" + start + "-");
        }
        client().newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliverFailure(callBack, new HttpException(e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (response.code() == 416 && start > 0) {
                        // the file is already complete
                        deliverSuccess(callBack, file);
                        return;
                    }
                    if (!response.isSuccessful()) {
                        deliverFailure(callBack, new HttpException(response.code(), response.message()));
                        return;
                    }
                    boolean append = start > 0 && response.code() == 206;
                    long done = append ? start : 0;
                    ResponseBody body = response.body();
                    long total = body.contentLength() < 0 ? -1 : body.contentLength() + done;
                    File parent = file.getAbsoluteFile().getParentFile();
                    if (parent != null) {
                        parent.mkdirs();
                    }
                    Progress progress = new Progress(callBack, false);
                    try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file, append)) {
                        byte[] buffer = new byte[8192];
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                            done += n;
                            progress.report(total < 0 ? done : total, done);
                        }
                    }
                    File result = file;
                    String name = autoRename ? fileNameOf(response.header("Content-Disposition")) : null;
                    if (name != null) {
                        File renamed = new File(file.getAbsoluteFile().getParentFile(), name);
                        if (file.renameTo(renamed)) {
                            result = renamed;
                        }
                    }
                    deliverSuccess(callBack, result);
                } catch (IOException e) {
                    deliverFailure(callBack, new HttpException(e));
                } finally {
                    response.close();
                }
            }
        });
    }

    private OkHttpClient client() {
        return BASE_CLIENT.newBuilder()
                .connectTimeout(connectTimeout, TimeUnit.MILLISECONDS)
                .readTimeout(soTimeout, TimeUnit.MILLISECONDS)
                .writeTimeout(soTimeout, TimeUnit.MILLISECONDS)
                .build();
    }

    /** GET carries the fields as query parameters; POST as a form, or multipart when a file is among them. */
    private static Request buildRequest(HttpMethod method, String url, RequestParams params,
                                        RequestCallBack<?> callBack) throws HttpException {
        HttpUrl httpUrl = url == null ? null : HttpUrl.parse(url);
        if (httpUrl == null) {
            throw new HttpException("bad url: " + url);
        }
        if (method == HttpMethod.GET) {
            if (params != null) {
                HttpUrl.Builder urlBuilder = httpUrl.newBuilder();
                for (RequestParams.Field field : params.getFields()) {
                    if (field.filePath == null) {
                        urlBuilder.addQueryParameter(field.name, field.value);
                    }
                }
                httpUrl = urlBuilder.build();
            }
            return new Request.Builder().url(httpUrl).get().build();
        }
        boolean hasFile = false;
        if (params != null) {
            for (RequestParams.Field field : params.getFields()) {
                hasFile |= field.filePath != null;
            }
        }
        RequestBody body;
        if (hasFile) {
            MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (RequestParams.Field field : params.getFields()) {
                if (field.filePath == null) {
                    multipart.addFormDataPart(field.name, field.value == null ? "" : field.value);
                } else {
                    File file = new File(field.filePath);
                    String type = URLConnection.guessContentTypeFromName(file.getName());
                    multipart.addFormDataPart(field.name, file.getName(), RequestBody.create(
                            MediaType.parse(type != null ? type : "application/octet-stream"), file));
                }
            }
            body = multipart.build();
        } else {
            FormBody.Builder form = new FormBody.Builder();
            if (params != null) {
                for (RequestParams.Field field : params.getFields()) {
                    form.add(field.name, field.value == null ? "" : field.value);
                }
            }
            body = form.build();
        }
        if (callBack != null) {
            body = new CountingBody(body, new Progress(callBack, true));
        }
        return new Request.Builder().url(httpUrl).post(body).build();
    }

    private static String fileNameOf(String contentDisposition) {
        if (contentDisposition == null) {
            return null;
        }
        Matcher m = Pattern.compile("filename=\"?([^\";]+)\"?").matcher(contentDisposition);
        if (!m.find()) {
            return null;
        }
        String name = new File(m.group(1).trim()).getName();
        return name.isEmpty() ? null : name;
    }

    private static void onMain(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    @SuppressWarnings("unchecked")
    private static <T> void deliverSuccess(final RequestCallBack<T> callBack, final Object result) {
        onMain(new Runnable() {
            @Override
            public void run() {
                callBack.onSuccess(new ResponseInfo<T>((T) result));
            }
        });
    }

    private static void deliverFailure(final RequestCallBack<?> callBack, final HttpException error) {
        onMain(new Runnable() {
            @Override
            public void run() {
                callBack.onFailure(error, error.getMessage());
            }
        });
    }

    /** Hands byte counts to onLoading on the main thread, once per whole percent. */
    private static final class Progress {
        private final RequestCallBack<?> callBack;
        private final boolean uploading;
        private long lastPercent = -1;

        Progress(RequestCallBack<?> callBack, boolean uploading) {
            this.callBack = callBack;
            this.uploading = uploading;
        }

        /**
         * onLoading runs at most once per change of whole percent, and never when the total is
         * unknown (0 or less). xUtils limits these calls by time instead, by default to about one
         * per second. For example, 8192 of 819200 bytes gives percent 1, and the next call with
         * the same percent is dropped.
         */
        void report(final long total, final long current) {
            long percent = total > 0 ? current * 100 / total : 0;
            if (percent == lastPercent || total <= 0) {
                return;
            }
            lastPercent = percent;
            onMain(new Runnable() {
                @Override
                public void run() {
                    callBack.onLoading(total, current, uploading);
                }
            });
        }
    }

    /** A request body that counts the bytes written for upload progress. */
    private static final class CountingBody extends RequestBody {
        private final RequestBody delegate;
        private final Progress progress;

        CountingBody(RequestBody delegate, Progress progress) {
            this.delegate = delegate;
            this.progress = progress;
        }

        @Override
        public MediaType contentType() {
            return delegate.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return delegate.contentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            final long total = contentLength();
            BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
                private long written;

                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    super.write(source, byteCount);
                    written += byteCount;
                    progress.report(total, written);
                }
            });
            delegate.writeTo(counting);
            counting.flush();
        }
    }
}
