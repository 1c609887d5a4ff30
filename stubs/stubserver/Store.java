package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Part of the backend stand-in server (see {@link StubServer}): its state. Tables of JSON rows
 * (users, classes, schools, apps, ads, news... from the seed file {@code stubs/stubserver/seed.json};
 * any other table is made on first use, so an area keeps what the app posts in a table of its own
 * and reads it back), plus the login tokens and the SMS codes handed out.
 * Handlers run one at a time (the server locks the store around each request).
 */
public final class Store {

    static final Gson GSON = new GsonBuilder().create();
    final Gson gson = GSON;

    private final Map<String, List<JsonObject>> tables = new LinkedHashMap<>();
    private final Map<String, Long> tokens = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, Object[]> files = new HashMap<>();
    private long nextId = 1_000_000;
    private int tokenCount;
    private final Random random = new Random();

    Store(JsonObject seed) {
        for (Map.Entry<String, JsonElement> e : seed.entrySet()) {
            if (!e.getValue().isJsonArray()) continue;
            List<JsonObject> rows = table(e.getKey());
            for (JsonElement row : e.getValue().getAsJsonArray()) rows.add(row.getAsJsonObject());
        }
    }

    /**
     * The seed: file named by -Dstubserver.seed, else stubs/stubserver/seed.json under the working
     * directory (the project's top in Maven runs), else the class-path resource stubserver/seed.json.
     */
    static JsonObject readSeed() throws IOException {
        String prop = System.getProperty("stubserver.seed");
        Path file = Paths.get(prop != null ? prop : "stubs/stubserver/seed.json");
        if (Files.exists(file)) {
            try (Reader r = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                return JsonParser.parseReader(r).getAsJsonObject();
            }
        }
        InputStream in = Store.class.getResourceAsStream("/stubserver/seed.json");
        if (in == null) throw new IOException("stand-in server seed not found: " + file.toAbsolutePath());
        try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(r).getAsJsonObject();
        }
    }

    /** The rows of a table (made empty on first use); add to it to keep what the app posts. */
    public synchronized List<JsonObject> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    /** The first row of a table whose field equals the value (compared as text), or null. */
    public JsonObject find(String table, String field, Object value) {
        for (JsonObject row : table(table)) {
            if (same(row.get(field), value)) return row;
        }
        return null;
    }

    /** All rows of a table whose field equals the value; for an array field, those that hold it. */
    public List<JsonObject> where(String table, String field, Object value) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject row : table(table)) {
            JsonElement v = row.get(field);
            if (v != null && v.isJsonArray()) {
                for (JsonElement x : v.getAsJsonArray()) {
                    if (same(x, value)) {
                        out.add(row);
                        break;
                    }
                }
            } else if (same(v, value)) {
                out.add(row);
            }
        }
        return out;
    }

    /** Adds a row; gives it a new id under idField when it has none. */
    public JsonObject add(String table, String idField, JsonObject row) {
        if (idField != null && (!row.has(idField) || row.get(idField).isJsonNull() || "0".equals(row.get(idField).getAsString()))) {
            row.addProperty(idField, nextId());
        }
        table(table).add(row);
        return row;
    }

    public long nextId() {
        return ++nextId;
    }

    private static boolean same(JsonElement e, Object value) {
        return e != null && !e.isJsonNull() && e.isJsonPrimitive() && value != null
                && e.getAsString().equals(String.valueOf(value));
    }

    // ---- users, classes, schools

    public JsonObject user(long id) {
        return find("users", "id", id);
    }

    /** A user by account name, phone or id text, or null. */
    public JsonObject userByAccount(String account) {
        if (account == null) return null;
        JsonObject u = find("users", "account", account);
        if (u == null) u = find("users", "phone", account);
        if (u == null) u = find("users", "id", account);
        return u;
    }

    public JsonObject school(long id) {
        return find("schools", "schoolId", id);
    }

    public JsonObject clazz(long id) {
        return find("classes", "classId", id);
    }

    /** A new login token for the user (sent back by the app as UserLoginToken / token). */
    public String issueToken(JsonObject user) {
        String token = "token-" + user.get("id").getAsLong() + "-" + (++tokenCount);
        tokens.put(token, user.get("id").getAsLong());
        return token;
    }

    /** Ends a login; false when the token was not a live one. */
    public boolean revokeToken(String token) {
        return token != null && tokens.remove(token) != null;
    }

    public JsonObject userByToken(String token) {
        Long id = token == null ? null : tokens.get(token);
        return id == null ? null : user(id);
    }

    /** Hands out a new six-digit SMS code for the phone (kept until it is used). */
    public String newSmsCode(String phone) {
        String code = String.valueOf(100000 + random.nextInt(900000));
        smsCodes.put(phone, code);
        return code;
    }

    /** The code last sent to the phone, or null. */
    public String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    /**
     * Keeps uploaded bytes under a URL (http://host/path) that the server then answers GETs of, so
     * an uploaded image or file can be loaded back by the app.
     */
    public String putFile(String url, String contentType, byte[] bytes) {
        files.put(url.replaceFirst("^https?://", "").toLowerCase(), new Object[]{contentType, bytes});
        return url;
    }

    /** {contentType, bytes} of a kept file (host + path, without scheme), or null. */
    Object[] file(String hostAndPath) {
        return files.get(hostAndPath.toLowerCase());
    }

    static JsonArray array(List<JsonObject> rows) {
        JsonArray a = new JsonArray();
        for (JsonObject r : rows) a.add(r);
        return a;
    }
}
