package cn.norrozo.rrt.utils;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Blocking multipart uploads of the older screens (call them off the main thread). Each returns
 * the server's reply body, or null when the request fails.
 */
public class UploadUtil {

    private static final MediaType OCTET = MediaType.parse("application/octet-stream");
    private static OkHttpClient client;

    /** Uploads the file at path, or else the given bytes as an image. */
    public static String uploadFile(String path, String url, byte[] data, String token) {
        MultipartBody.Builder body = form(token);
        addFile(body, path, data);
        return post(url, body);
    }

    /** Uploads a reply file of a class notice: the file, its name and play time, the text and the notice id. */
    public static String uploadFile(File file, String url, String fileName, String playTime, String content,
                                    String msgId, String token) {
        MultipartBody.Builder body = form(token);
        body.addFormDataPart("file", TextUtils.isEmpty(fileName) ? file.getName() : fileName, RequestBody.create(OCTET, file));
        body.addFormDataPart("fileName", nonNull(fileName));
        body.addFormDataPart("playTime", nonNull(playTime));
        body.addFormDataPart("content", nonNull(content));
        body.addFormDataPart("msgId", nonNull(msgId));
        return post(url, body);
    }

    /** Uploads a voice clip with its length in seconds. */
    public static String uploadAudioToIMServer(String path, String seconds, String url, String token) {
        MultipartBody.Builder body = form(token);
        addFile(body, path, null);
        body.addFormDataPart("playTime", nonNull(seconds));
        return post(url, body);
    }

    /** Uploads a picture, from path or else from the bytes. */
    public static String uploadImageToIMServer(String path, byte[] data, String url, String token) {
        MultipartBody.Builder body = form(token);
        addFile(body, path, data);
        return post(url, body);
    }

    public static byte[] getByte(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            byte[] bytes = new byte[(int) file.length()];
            int read = 0;
            while (read < bytes.length) {
                int n = in.read(bytes, read, bytes.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            return bytes;
        }
    }

    private static MultipartBody.Builder form(String token) {
        return new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("token", nonNull(token));
    }

    private static void addFile(MultipartBody.Builder body, String path, byte[] data) {
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            body.addFormDataPart("file", file.getName(), RequestBody.create(OCTET, file));
        } else if (data != null) {
            body.addFormDataPart("file", System.currentTimeMillis() + ".jpg", RequestBody.create(OCTET, data));
        }
    }

    private static String post(String url, MultipartBody.Builder body) {
        Request request = new Request.Builder().url(url).post(body.build()).build();
        try (Response response = client().newCall(request).execute()) {
            return response.body() == null ? null : response.body().string();
        } catch (IOException | IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static synchronized OkHttpClient client() {
        if (client == null) {
            client = new OkHttpClient();
        }
        return client;
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }
}
