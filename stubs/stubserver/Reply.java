package stubserver;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;

/**
 * Part of the backend stand-in server (see {@link StubServer}): an answer, in the shapes the
 * app's callers parse.
 */
public final class Reply {

    /** errorCode 1: not signed in or the token is no longer valid (BaseActivity then opens the login prompt). */
    public static final int NOT_SIGNED_IN = 1;
    /** errorCode 3: what was asked for does not exist (any more) (GroupManager, LogDetailActivity drop it). */
    public static final int GONE = 3;
    /** errorCode 2: any other refusal; the app shows errorMessage (codes 0 and -1 show nothing). */
    public static final int REFUSED = 2;

    final int status;
    final String contentType;
    final byte[] body;

    private Reply(int status, String contentType, byte[] body) {
        this.status = status;
        this.contentType = contentType;
        this.body = body;
    }

    /** AeduResponse success: {result:true, errorCode:0, data}. Give non-null data. */
    public static Reply ok(Object data) {
        JsonObject o = new JsonObject();
        o.addProperty("result", true);
        o.addProperty("errorCode", 0);
        o.addProperty("errorMessage", "");
        o.add("data", Store.GSON.toJsonTree(data));
        return json(o);
    }

    /** AeduResponse failure: {result:false, errorCode, errorMessage, errorCodeDescription}. */
    public static Reply fail(int errorCode, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("result", false);
        o.addProperty("errorCode", errorCode);
        o.addProperty("errorMessage", message);
        o.addProperty("errorCodeDescription", message);
        return json(o);
    }

    /** errorCode 1 with the message the app shows. */
    public static Reply notSignedIn() {
        return fail(NOT_SIGNED_IN, "请先登录");
    }

    /**
     * framework/http ApiResult: {ErrorCode, Message, Result} with Result the JSON text of the data
     * (ApiResult.isSuccess() is ErrorCode != 200).
     */
    public static Reply apiResult(int errorCode, String message, Object result) {
        JsonObject o = new JsonObject();
        o.addProperty("ErrorCode", errorCode);
        o.addProperty("Message", message);
        o.addProperty("Result", result == null ? null : Store.GSON.toJson(result));
        return json(o);
    }

    /** Any JSON (a bean, a JsonElement, a Map...) as it is: the old UrlConst/xUtils shapes, raw json files. */
    public static Reply json(Object any) {
        return new Reply(200, "application/json; charset=utf-8",
                Store.GSON.toJson(any).getBytes(StandardCharsets.UTF_8));
    }

    public static Reply text(String text) {
        return new Reply(200, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    public static Reply bytes(String contentType, byte[] body) {
        return new Reply(200, contentType, body);
    }

    /** A bare HTTP status with an AeduResponse failure body. */
    public static Reply status(int status, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("result", false);
        o.addProperty("errorCode", status);
        o.addProperty("errorMessage", message);
        return new Reply(status, "application/json; charset=utf-8",
                Store.GSON.toJson(o).getBytes(StandardCharsets.UTF_8));
    }
}
