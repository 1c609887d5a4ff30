/*
 * Builds Retrofit service proxies for the app's single Api interface, with one public getter per
 * backend base URL. Every getter passes its URL to getApi, which asks getRetrofit for a new
 * Retrofit instance; getRetrofit in turn asks httpClient for a new OkHttpClient, so each call
 * produces its own client and connection pool. All of them share the RxJava2 call adapter factory
 * held in a static field, a lenient Gson converter, fixed timeouts and the TokenInterceptor. The
 * TLS 1.2 setup is applied only when the base URL begins with https.
 */
package cn.norrozo.rrt.network;

import android.os.Build;
import android.util.Log;

import cn.norrozo.rrt.network.api.Api;
import cn.norrozo.rrt.utils.NullStringToEmptyAdapterFactory;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;

import okhttp3.ConnectionPool;
import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;
import okhttp3.TlsVersion;

import retrofit2.CallAdapter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class Network {

    /**
     * Created once at class load and shared by every Retrofit built here, so Api methods can
     * return RxJava2 types.
     */
    private static CallAdapter.Factory rxJavaCallAdapterFactory = RxJava2CallAdapterFactory.create();

    public static Api getXunkeApi() {
        // Retrofit rejects a base URL that does not end in a slash; every URL here ends in one, so
        // relative Api paths resolve under the last segment.
        String baseUrl = "http://v.school-portal.example/classpatrolapi/api/v1/";
        return getApi(baseUrl, Api.class);
    }

    public static Api getRootNmapi() {
        String baseUrl = "http://newapi.school-portal.example/app-api/";
        return getApi(baseUrl, Api.class);
    }

    public static Api getMobileApi() {
        String url = "http://mobileapi.school-portal.example/";
        return getApi(url, Api.class);
    }

    public static Api getWrongBookApi() {
        String url = "http://errotask.school-portal.example/";
        return getApi(url, Api.class);
    }

    public static Api getNewsApi() {
        String url = "http://appcms.school-portal.example/info-news/api/v1/";
        return getApi(url, Api.class);
    }

    public static Api getVideoApi() {
        String url = "http://mooc.school-portal.example/moocapi/api/v1/";
        return getApi(url, Api.class);
    }

    public static Api getSdkDynamicApiV2() { //动态dk
        String url = "http://newapi.school-portal.example/app-api/api/v2/sdk_dynamic/";
        return getApi(url, Api.class);
    }

    public static Api getAdApi() {
        String url = "http://advapi.webapi.school-portal.example/";
        return  getApi(url, Api.class);
    }

    public static Api getVApi() {
        String url = "http://vapi.school-portal.example/a_rrt/";
        return  getApi(url, Api.class);
    }

    public static Api getPushApi() {
        String url = "http://message.school-portal.example/api/v1/";
        return  getApi(url, Api.class);
    }

    public static Api getjMessageApi() {
        String url = "http://push.school-portal.example/";
        return  getApi(url, Api.class);
    }

    public static Api getProfileApi() {
        String url = "http://profile.school-portal.example/";
        return  getApi(url, Api.class);
    }

    public static Api getJifenApi() {
        String url = "http://integralapi.webapi.school-portal.example/";
        return  getApi(url, Api.class);
    }

    public static Api getUserApi() {
        String url = "http://userapi.webapi.school-portal.example/";
        return  getApi(url, Api.class);
    }

    /**
     * The same Api interface is created against every base URL, so which of its endpoints apply
     * depends on the getter used.
     */
    private static <T> T getApi(String url, Class<T> clazz) {
        return getRetrofit(url).create(clazz);
    }

    public static Api getV5Api() {
        String url = "http://newapi.school-portal.example/app-api/api/app/v5/";
        return  getApi(url, Api.class);
    }

    public static Api getNmApi() {
        String url = "http://imageapi.school-portal.example/app-api/api/v1/";
        return getApi(url, Api.class);
    }

    public static Api getNewApi() {
        String url = "http://newapi.school-portal.example/app-api/api/v1/";
        return getApi(url, Api.class);
    }

    public static Api getNewNmApi() {
        String url = "http://newnmapi.school-portal.example/";
        return  getApi(url, Api.class);
    }

    public static Api getQiniuApi() {
        String url = "http://files.cdn-bucket.example/";
        return  getApi(url, Api.class);
    }

    public static Api getGankApi() {
        String url = "https://gank.io/api/";
        return  getApi(url, Api.class);
    }

    public static Api getPassport2Api() {
        String url = "http://passport2.school-portal.example/";
        return  getApi(url, Api.class);
    }

    public static Api getStatApi() {
        String url = "http://activity.school-portal.example/behavior/api/v1/action/";
        return  getApi(url, Api.class);
    }

    private static Retrofit getRetrofit(String url) {

        // A new Gson is built for each Retrofit; lenient parsing lets the converter accept
        // non-standard JSON instead of failing the call.
        Gson gson = new GsonBuilder()
                .registerTypeAdapterFactory(new NullStringToEmptyAdapterFactory<>())
                .setLenient() //用于解决json每行的注释
                .create();
        // The client is built from the same URL so that httpClient can choose the TLS setup by
        // scheme.
        return new Retrofit.Builder()
                .client(httpClient(url))
                .baseUrl(url)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(rxJavaCallAdapterFactory)
                .build();
    }

    // 适配Android 5.0以下版本
    static public OkHttpClient.Builder enableTls12OnPreLollipop(OkHttpClient.Builder client) {
        // Covers API levels 16 through 21 inclusive; on other levels the builder is returned
        // untouched.
        if (android.os.Build.VERSION.SDK_INT >= 16 && android.os.Build.VERSION.SDK_INT < 22) {
            try {
                SSLContext sc = SSLContext.getInstance("TLSv1.2");
                // Null arguments select the default key managers, trust managers and random
                // source.
                sc.init(null, null, null);
                client.sslSocketFactory(new Tls12SocketFactory(sc.getSocketFactory()));

                // Specs are tried in list order: first a modern spec limited to TLS 1.2, then the
                // broader compatible TLS spec, while CLEARTEXT keeps plain http usable on the same
                // client.
                ConnectionSpec cs = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                        .tlsVersions(TlsVersion.TLS_1_2)
                        .build();

                List<ConnectionSpec> specs = new ArrayList<>();
                specs.add(cs);
                specs.add(ConnectionSpec.COMPATIBLE_TLS);
                specs.add(ConnectionSpec.CLEARTEXT);

                client.connectionSpecs(specs);
            } catch (Exception exc) {
                // Failure is only logged; any setting applied before the exception stays on the
                // builder, and the client is still built.
                Log.e("OkHttpTLSCompat", "Error while setting TLS 1.2", exc);
            }
        }

        return client;
    }

    private static OkHttpClient httpClient(String url) {
        // Each client waits up to 30 seconds to connect and 30 seconds between reads, keeps at
        // most 6 idle connections for up to 6 minutes, and runs TokenInterceptor on every request.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(30L, TimeUnit.SECONDS)
                .readTimeout(30L, TimeUnit.SECONDS)
                .connectionPool(new ConnectionPool(6, 6L, TimeUnit.MINUTES))
                .addInterceptor(new TokenInterceptor());
        // Plain http base URLs skip the TLS setup entirely.
        if (url.startsWith("https://")) {
            return enableTls12OnPreLollipop(builder).build();
        } else {
            return builder.build();
        }
    }

}
