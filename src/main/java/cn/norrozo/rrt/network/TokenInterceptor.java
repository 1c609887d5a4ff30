/*
 * Adds authorization, login-token and client-info headers to each request passing through it and
 * logs the call. intercept reads the request body through bodyToString and forwards the rewritten
 * request. It then reads the whole response body into a string, logs it and returns a response
 * carrying that text.
 */
package cn.norrozo.rrt.network;

import android.os.Build;

import cn.norrozo.rrt.data.post.DeviceInfo;
import cn.norrozo.rrt.ui.MyApplication;
import cn.norrozo.rrt.ui.manager.UserManager;
import cn.norrozo.rrt.utils.Echo;
import cn.norrozo.rrt.utils.StringUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;

public class TokenInterceptor implements Interceptor{

    @Override
    public Response intercept(Chain chain) throws IOException {

        // A new DeviceInfo is filled for every request, so the version values are read fresh each
        // time; DeviceType is always "1".
        DeviceInfo info = new DeviceInfo();
        info.DeviceSerial = StringUtils.deviceId();
        info.OS = "Android " + Build.VERSION.SDK_INT;
        info.AppVersion = MyApplication.Companion.getInstance().getVersionName();
        info.DeviceType = "1";

        Request request = chain.request();
        String body = bodyToString(request.body());

        // header() replaces any value of the same name already on the request rather than adding a
        // second one.
        Request authorizedRequest = request.newBuilder()
                .header("Authorization", UserManager.INSTANCE.getAuthorization())
                .header("UserLoginToken", UserManager.INSTANCE.getToken())
                .header("MobileClientInfo", info.api())
                .build();
        String requestUrl = authorizedRequest.url().toString();

        Response response = chain.proceed(authorizedRequest);

        ResponseBody responseBody = response.body();
        String responseText = responseBody.string();
        MediaType contentType = responseBody.contentType();

        // Requests whose URL ends in .txt are still sent and buffered; only the log line is
        // skipped.
        if (!requestUrl.endsWith(".txt")) {
            Echo.INSTANCE.rrtapi("request url:%s, \nbody: %s\n Response:%s", requestUrl, body, responseText);
        }

        // the original body has been consumed above, so hand back a fresh copy
        return response.newBuilder()
                .body(ResponseBody.create(contentType, responseText))
                .build();

    }

    private String bodyToString(final RequestBody request) {
        try {
            final Buffer buffer = new Buffer();
            if (request != null)
                request.writeTo(buffer);

            // The placeholder texts only reach the log; for example, a 2,000,000-byte body exceeds
            // 1024 * 1024 = 1,048,576 bytes and is logged as "buffer out of memory", while a null
            // or empty body is logged as "buffer empty".
            if(buffer.size() == 0) {
                return "buffer empty";
            } else if (buffer.size() > 1024 * 1024) {
                return "buffer out of memory";
            } else {
                return buffer.readUtf8();
            }
        } catch (final IOException e) {
            return "did not work";
        }
    }

}
