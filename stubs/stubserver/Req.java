package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the backend stand-in server (see {@link StubServer}): one request as it reached the
 * server, with the query, form fields, JSON body and the signed-in user (from the token header).
 */
public final class Req {

    public final String method;
    /** Host name without port, lower case (the app's host, e.g. newapi.school-portal.example). */
    public final String host;
    /** Decoded path, e.g. /app-api/api/v1/users/accounts. */
    public final String path;
    /** Raw query string, or "". */
    public final String query;
    public final Map<String, List<String>> headers;
    public final byte[] body;
    Map<String, String> params = Collections.emptyMap();
    private final Store store;
    private Map<String, List<String>> queryMap;
    private Map<String, List<String>> formMap;

    Req(String method, String host, String path, String query, Map<String, List<String>> headers, byte[] body, Store store) {
        this.method = method;
        this.host = host;
        this.path = path;
        this.query = query == null ? "" : query;
        this.headers = headers;
        this.body = body;
        this.store = store;
    }

    public Store store() {
        return store;
    }

    /** A path parameter ({@code {name}} in the route). */
    public String param(String name) {
        return params.get(name);
    }

    public long paramLong(String name) {
        return Long.parseLong(param(name));
    }

    /** A query parameter, or null when the app left it out. */
    public String q(String name) {
        if (queryMap == null) queryMap = parseForm(query);
        List<String> v = queryMap.get(name);
        return v == null || v.isEmpty() ? null : v.get(0);
    }

    public long qLong(String name, long absent) {
        String v = q(name);
        return v == null || v.isEmpty() ? absent : Long.parseLong(v);
    }

    public int qInt(String name, int absent) {
        return (int) qLong(name, absent);
    }

    /** A field of a form-encoded body (@FormUrlEncoded, xUtils/OkHttp form posts), or null. */
    public String form(String name) {
        if (formMap == null) formMap = parseForm(text());
        List<String> v = formMap.get(name);
        return v == null || v.isEmpty() ? null : v.get(0);
    }

    /** Query parameter, else form field. */
    public String arg(String name) {
        String v = q(name);
        return v != null ? v : form(name);
    }

    public String header(String name) {
        for (Map.Entry<String, List<String>> e : headers.entrySet()) {
            if (e.getKey() != null && e.getKey().equalsIgnoreCase(name) && !e.getValue().isEmpty()) {
                return e.getValue().get(0);
            }
        }
        return null;
    }

    public String text() {
        return new String(body, StandardCharsets.UTF_8);
    }

    /** The JSON body (JsonNull when empty). */
    public JsonElement json() {
        String t = text().trim();
        return t.isEmpty() ? com.google.gson.JsonNull.INSTANCE : JsonParser.parseString(t);
    }

    public JsonObject jsonObject() {
        JsonElement e = json();
        return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    /** The JSON body read into a class (Gson). */
    public <T> T body(Class<T> type) {
        return store.gson.fromJson(text(), type);
    }

    /**
     * One part of a multipart body (@Multipart uploads): the part whose form name is {@code name},
     * or the first part carrying a file when name is null; null when there is none. The part's
     * Content-Type and file name are in {@link Part}.
     */
    public Part part(String name) {
        String type = header("Content-Type");
        int b = type == null ? -1 : type.indexOf("boundary=");
        if (b < 0) return null;
        String boundary = "--" + type.substring(b + 9).replace("\"", "").split(";")[0].trim();
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String chunk : all.split(java.util.regex.Pattern.quote(boundary))) {
            int end = chunk.indexOf("\r\n\r\n");
            if (end < 0) continue;
            String head = chunk.substring(0, end);
            String partName = headerParam(head, "name");
            String fileName = headerParam(head, "filename");
            if (name != null ? name.equals(partName) : fileName != null) {
                String data = chunk.substring(end + 4);
                if (data.endsWith("\r\n")) data = data.substring(0, data.length() - 2);
                java.util.regex.Matcher m = java.util.regex.Pattern.compile("(?i)content-type:\\s*([^\r\n]+)").matcher(head);
                return new Part(partName, fileName, m.find() ? m.group(1).trim() : "application/octet-stream",
                        data.getBytes(StandardCharsets.ISO_8859_1));
            }
        }
        return null;
    }

    private static String headerParam(String head, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    /** A part of a multipart body. */
    public static final class Part {
        public final String name;
        public final String fileName;
        public final String contentType;
        public final byte[] bytes;

        Part(String name, String fileName, String contentType, byte[] bytes) {
            this.name = name;
            this.fileName = fileName;
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    /** The signed-in user of this request (token header UserLoginToken or query "token"), or null. */
    public JsonObject user() {
        String token = header("UserLoginToken");
        if (token == null || token.isEmpty()) token = q("token");
        return store.userByToken(token);
    }

    /** The signed-in user's id, or 0. */
    public long userId() {
        JsonObject u = user();
        return u == null ? 0 : u.get("id").getAsLong();
    }

    @Override
    public String toString() {
        return method + " " + host + path + (query.isEmpty() ? "" : "?" + query);
    }

    static Map<String, List<String>> parseForm(String s) {
        Map<String, List<String>> m = new LinkedHashMap<>();
        if (s == null || s.isEmpty()) return m;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = decode(eq < 0 ? pair : pair.substring(0, eq));
            String v = eq < 0 ? "" : decode(pair.substring(eq + 1));
            m.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
        }
        return m;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }
}
