package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Chat and IM endpoints of the backend stand-in server (see {@link StubServer}).
 *
 * <p><b>JMessage.</b> Stands in for the JMessage cloud that the JMessage stand-in client
 * (stubs/cn/jpush/im, model/JMessageCore) talks to on host {@code jmessage.im.example}, path
 * {@code /v1/...}, JSON in and out with {@code code} 0 on success and the SDK's error codes
 * otherwise (801003 user not exist, 801004 wrong password, 898001 user exists, 803004 group not
 * exist). Users register and log in (password checked, a token per login; a second login ends the
 * first), send to a user or a group, and poll for the messages that involve them; every message is
 * kept in table {@code jm_messages} and delivered to its addressee (all members of a group). Groups
 * are made by the app backend's {@code jpush-group/sync}, from a local group's member ids.
 * Tables: {@code jm_users}, {@code jm_groups}, {@code jm_messages}.
 *
 * <p><b>Chat uploads.</b> The Qiniu SDK (utils/video/QiniuUtils) posts its form upload to its
 * fixed http upload host, which reaches this server through the proxy setting like every other
 * host: {@code users/qiniu-cloundSetting} hands out a key and token, {@code POST /} on
 * {@code upload.qiniu.com} (or the backup {@code up.qiniu.com}) keeps the file, which is then
 * served under {@code qiniu.platform.example/<key>} and {@code media.example/<key>}.
 *
 * <p><b>IM sockets.</b> {@link ImSocketServer} (G1 and G2 chat servers); G2 is reached through
 * the properties {@code im.host}/{@code im.port}, G1 through the IM service list
 * ({@code /service_list} on any host), whose chat messages' line ids {@code /message/GetMessage}
 * answers.
 */
public final class ImEndpoints {

    static final String JM = "jmessage.im.example/v1/";
    static final int OK = 0, USER_NOT_EXIST = 801003, WRONG_PASSWORD = 801004, USER_EXIST = 898001,
            GROUP_NOT_EXIST = 803004, NOT_IN_GROUP = 803005, NOT_LOGGED_IN = 800012, BAD_REQUEST = 899001;

    private ImEndpoints() {
    }

    public static void register(Router r) throws Exception {
        final Store store = r.store();

        r.post(JM + "users/register", q -> {
            JsonObject body = q.jsonObject();
            String name = str(body, "username");
            if (name.isEmpty()) return answer(BAD_REQUEST, "username empty");
            if (store.find("jm_users", "userName", name) != null) return answer(USER_EXIST, "user exist");
            JsonObject user = new JsonObject();
            user.addProperty("userID", store.nextId());
            user.addProperty("userName", name);
            user.addProperty("password", str(body, "password"));
            user.addProperty("nickname", "");
            store.table("jm_users").add(user);
            return answer(OK, "register succeed");
        });
        r.post(JM + "users/login", q -> {
            JsonObject body = q.jsonObject();
            JsonObject user = store.find("jm_users", "userName", str(body, "username"));
            if (user == null) return answer(USER_NOT_EXIST, "user not exist");
            if (!str(user, "password").equals(str(body, "password"))) return answer(WRONG_PASSWORD, "invalid password");
            String token = UUID.randomUUID().toString();
            if (user.has("token")) {
                if (!user.has("endedTokens")) user.add("endedTokens", new JsonArray());
                user.getAsJsonArray("endedTokens").add(user.get("token"));
            }
            user.addProperty("token", token);
            JsonObject a = json(OK, "login succeed");
            a.addProperty("token", token);
            a.add("user", publicUser(user));
            return Reply.json(a);
        });
        r.post(JM + "users/update", q -> {
            JsonObject body = q.jsonObject();
            JsonObject user = session(store, body);
            if (user == null) return answer(NOT_LOGGED_IN, "not logged in");
            user.addProperty("nickname", str(body, "nickname"));
            return answer(OK, "update succeed");
        });
        r.get(JM + "messages", q -> {
            JsonObject user = store.find("jm_users", "userName", q.q("username"));
            if (user == null || !user.has("token") || !str(user, "token").equals(q.q("token"))) {
                JsonObject a = json(NOT_LOGGED_IN, "logged in elsewhere");
                // only a login this server ended is told so; a token it never gave out is just refused
                a.addProperty("loggedOut", user != null && has(user.getAsJsonArray("endedTokens"), q.q("token")));
                return Reply.json(a);
            }
            String name = str(user, "userName");
            long since = q.qLong("since", 0);
            long last = since;
            JsonArray list = new JsonArray();
            for (JsonObject m : store.table("jm_messages")) {
                long id = m.get("id").getAsLong();
                if (id > since && involves(store, m, name) && !has(m.getAsJsonArray("deletedFor"), name)) {
                    list.add(messageJson(store, m));
                    last = id;
                }
            }
            long delivered = user.has("delivered") ? user.get("delivered").getAsLong() : 0;
            JsonObject a = json(OK, "");
            a.add("messages", list);
            a.addProperty("last", last);
            a.addProperty("delivered", delivered);
            user.addProperty("delivered", Math.max(delivered, last));
            return Reply.json(a);
        });
        r.post(JM + "messages/send", q -> {
            JsonObject body = q.jsonObject();
            JsonObject user = session(store, body);
            if (user == null) return answer(NOT_LOGGED_IN, "not logged in");
            String group = "group".equals(str(body, "targetType")) ? "group" : "single";
            String target = str(body, "target");
            if (group.equals("group")) {
                JsonObject g = jmGroup(store, target);
                if (g == null) return answer(GROUP_NOT_EXIST, "group not exist");
                if (!has(g.getAsJsonArray("members"), str(user, "userName"))) return answer(NOT_IN_GROUP, "not in group");
            } else if (store.find("jm_users", "userName", target) == null) {
                return answer(USER_NOT_EXIST, "target user not exist");
            }
            JsonObject m = new JsonObject();
            m.addProperty("id", store.table("jm_messages").size() + 1);
            m.addProperty("from", str(user, "userName"));
            m.addProperty("targetType", group);
            m.addProperty("target", target);
            m.addProperty("text", str(body, "text"));
            m.add("extras", body.has("extras") && body.get("extras").isJsonObject() ? body.get("extras") : new JsonObject());
            m.addProperty("clientUid", str(body, "clientUid"));
            m.addProperty("createTime", System.currentTimeMillis());
            m.add("deletedFor", new JsonArray());
            store.table("jm_messages").add(m);
            JsonObject a = json(OK, "send succeed");
            a.addProperty("id", m.get("id").getAsLong());
            a.addProperty("createTime", m.get("createTime").getAsLong());
            return Reply.json(a);
        });
        r.post(JM + "messages/delete", q -> {
            JsonObject body = q.jsonObject();
            JsonObject user = session(store, body);
            if (user == null) return answer(NOT_LOGGED_IN, "not logged in");
            JsonObject m = store.find("jm_messages", "id", str(body, "id"));
            if (m != null) m.getAsJsonArray("deletedFor").add(str(user, "userName"));
            return answer(OK, "");
        });
        r.get(JM + "groups/info", q -> {
            JsonObject g = jmGroup(store, q.q("groupId"));
            if (g == null) return answer(GROUP_NOT_EXIST, "group not exist");
            JsonArray members = new JsonArray();
            for (JsonElement name : g.getAsJsonArray("members")) {
                JsonObject u = store.find("jm_users", "userName", name.getAsString());
                if (u != null) {
                    members.add(publicUser(u));
                } else {
                    JsonObject o = new JsonObject();
                    o.addProperty("userID", 0);
                    o.addProperty("userName", name.getAsString());
                    members.add(o);
                }
            }
            JsonObject noDisturb = g.getAsJsonObject("noDisturb");
            String me = q.q("username");
            JsonObject group = new JsonObject();
            group.addProperty("groupID", g.get("groupID").getAsLong());
            group.addProperty("groupName", str(g, "groupName"));
            group.add("members", members);
            group.addProperty("noDisturb", me != null && noDisturb.has(me) ? noDisturb.get(me).getAsInt() : 0);
            JsonObject a = json(OK, "");
            a.add("group", group);
            return Reply.json(a);
        });
        r.post(JM + "groups/nodisturb", q -> {
            JsonObject body = q.jsonObject();
            JsonObject user = session(store, body);
            if (user == null) return answer(NOT_LOGGED_IN, "not logged in");
            JsonObject g = jmGroup(store, str(body, "groupId"));
            if (g == null) return answer(GROUP_NOT_EXIST, "group not exist");
            g.getAsJsonObject("noDisturb").addProperty(str(user, "userName"), Integer.parseInt(str(body, "noDisturb")));
            return answer(OK, "");
        });

        // The app backend hands a local group (member ids, comma-joined) to JMessage: the answer is
        // the JMessage group id, made on first sync and kept for the same local group.
        r.post("message.school-portal.example/api/v1/jpush-group/sync", q -> {
            JsonObject body = q.jsonObject();
            String local = str(body, "localGroupId");
            String members = str(body, "members");
            if (local.isEmpty() || members.isEmpty()) return Reply.fail(400, "群组信息不完整");
            JsonObject g = body.has("remoteGroupId") ? jmGroup(store, str(body, "remoteGroupId")) : null;
            if (g == null) g = store.find("jm_groups", "localGroupId", local);
            if (g == null) {
                g = new JsonObject();
                g.addProperty("groupID", store.nextId());
                g.addProperty("localGroupId", local);
                g.add("noDisturb", new JsonObject());
                store.table("jm_groups").add(g);
            }
            g.addProperty("groupName", str(body, "groupName"));
            JsonArray names = new JsonArray();
            for (String id : members.split(",")) {
                if (!id.trim().isEmpty()) names.add("usr" + id.trim());
            }
            g.add("members", names);
            return Reply.ok(g.get("groupID").getAsLong());
        });

        // Chat uploads (utils/video/QiniuUtils): the backend hands out a key and an upload token
        // for a file name; the Qiniu SDK posts the file as a form (token, key, file) to its upload
        // host, and the stored file is then served under UrlConst.qiniu_chatvedio + key. A token
        // is good for the key it was issued with only.
        r.get("newapi.school-portal.example/app-api/api/v1/users/qiniu-cloundSetting", q -> {
            if (q.user() == null) return Reply.notSignedIn();
            String name = q.q("filename") == null ? "" : q.q("filename");
            String key = "chat-" + store.nextId() + "-" + name;
            String policy = "{\"scope\":\"chat:" + key + "\",\"deadline\":" + (System.currentTimeMillis() / 1000 + 3600) + "}";
            String token = "ak:sign:" + java.util.Base64.getUrlEncoder().encodeToString(policy.getBytes(java.nio.charset.StandardCharsets.UTF_8));
            JsonObject item = new JsonObject();
            item.addProperty("key", key);
            item.addProperty("token", token);
            store.table("qiniu_tokens").add(item);
            return Reply.ok(item);
        });
        Router.Handler qiniuUpload = q -> {
            Req.Part file = q.part("file");
            String key = partText(q, "key");
            JsonObject issued = store.find("qiniu_tokens", "token", partText(q, "token"));
            if (file == null || issued == null || !str(issued, "key").equals(key)) {
                return Reply.status(401, "bad token");
            }
            store.putFile("http://qiniu.platform.example/" + key, file.contentType, file.bytes);
            // the video player (VideoPlayingActivity) loads the same storage under its media host
            store.putFile("http://media.example/" + key, file.contentType, file.bytes);
            JsonObject a = new JsonObject();
            a.addProperty("key", key);
            a.addProperty("hash", Integer.toHexString(java.util.Arrays.hashCode(file.bytes)));
            return Reply.json(a);
        };
        r.post("upload.qiniu.com/", qiniuUpload);
        r.post("up.qiniu.com/", qiniuUpload);

        final ImSocketServer sockets = new ImSocketServer(store);
        int g2 = sockets.startG2();
        final int g1 = sockets.startG1();

        // The old IM's server list (UrlConst.urlSite_service_list): where the G1 chat server is.
        r.get("*/service_list", q -> {
            JsonObject server = new JsonObject();
            server.addProperty("remoteip", "127.0.0.1");
            server.addProperty("remoteport", g1);
            JsonArray list = new JsonArray();
            list.add(server);
            JsonObject o = new JsonObject();
            o.addProperty("StateCode", 1);
            o.add("list", list);
            o.addProperty("Msg", "");
            return Reply.json(o);
        });
        // UrlConst.GETMESSAGEFROMIM: the server's line id of an old-IM chat message, by its guid.
        r.get("*/message/GetMessage", q -> {
            JsonArray messages = new JsonArray();
            for (JsonObject m : store.where("im_messages", "guid", q.q("guid"))) {
                JsonObject o = new JsonObject();
                o.add("MessageId", m.get("guid"));
                o.add("LineId", m.get("autoid"));
                messages.add(o);
            }
            JsonObject o = new JsonObject();
            o.addProperty("result", messages.size() > 0 ? "ok" : "none");
            o.addProperty("count", messages.size());
            o.add("messages", messages);
            return Reply.json(o);
        });
        r.property("im.host", "127.0.0.1");
        r.property("im.port", String.valueOf(g2));
        r.onStop(sockets::stop);
    }

    /**
     * The JMessage group of an id: one made by jpush-group/sync, or the one the backend keeps for a
     * discussion group it created (table discussionGroups, remoteGroupId), made here on first use.
     */
    private static JsonObject jmGroup(Store store, String groupId) {
        JsonObject g = store.find("jm_groups", "groupID", groupId);
        if (g != null) return g;
        JsonObject discussion = store.find("discussionGroups", "remoteGroupId", groupId);
        if (discussion == null) return null;
        g = new JsonObject();
        g.addProperty("groupID", parseLong(groupId));
        g.add("localGroupId", discussion.get("groupGID"));
        g.add("groupName", discussion.get("groupName"));
        g.add("noDisturb", new JsonObject());
        JsonArray names = new JsonArray();
        for (JsonElement id : discussion.getAsJsonArray("members")) names.add("usr" + id.getAsString());
        g.add("members", names);
        store.table("jm_groups").add(g);
        return g;
    }

    private static boolean involves(Store store, JsonObject m, String name) {
        if (str(m, "from").equals(name)) return true;
        if ("single".equals(str(m, "targetType"))) return str(m, "target").equals(name);
        JsonObject g = jmGroup(store, str(m, "target"));
        return g != null && has(g.getAsJsonArray("members"), name);
    }

    private static JsonObject messageJson(Store store, JsonObject m) {
        JsonObject out = new JsonObject();
        out.add("id", m.get("id"));
        JsonObject from = store.find("jm_users", "userName", str(m, "from"));
        out.add("from", from != null ? publicUser(from) : new JsonObject());
        for (String k : new String[]{"targetType", "target", "text", "extras", "clientUid", "createTime"}) {
            out.add(k, m.get(k));
        }
        if ("group".equals(str(m, "targetType"))) {
            JsonObject g = jmGroup(store, str(m, "target"));
            if (g != null) out.add("groupName", g.get("groupName"));
        }
        return out;
    }

    private static String partText(Req q, String name) {
        Req.Part p = q.part(name);
        return p == null ? "" : new String(p.bytes, java.nio.charset.StandardCharsets.UTF_8);
    }

    private static JsonObject publicUser(JsonObject user) {
        JsonObject o = new JsonObject();
        o.add("userID", user.get("userID"));
        o.add("userName", user.get("userName"));
        o.add("nickname", user.get("nickname"));
        return o;
    }

    private static JsonObject session(Store store, JsonObject body) {
        JsonObject user = store.find("jm_users", "userName", str(body, "username"));
        return user != null && user.has("token") && str(user, "token").equals(str(body, "token")) ? user : null;
    }

    static boolean has(JsonArray array, String value) {
        if (array == null) return false;
        for (JsonElement e : array) {
            if (e.getAsString().equals(value)) return true;
        }
        return false;
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static JsonObject json(int code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message);
        return o;
    }

    private static Reply answer(int code, String message) {
        return Reply.json(json(code, message));
    }

    /** The members of a class group ("p"/"t"/"s" + class id: its parents, teachers, students), or null. */
    static List<String> classGroupMembers(Store store, String groupId) {
        if (groupId == null || groupId.isEmpty()) return null;
        char kind = Character.toLowerCase(groupId.charAt(0));
        int role = kind == 'p' ? 2 : kind == 't' ? 3 : kind == 's' ? 1 : 0;
        String classId = role == 0 ? groupId : groupId.substring(1);
        if (store.clazz(parseLong(classId)) == null) return null;
        List<String> ids = new ArrayList<>();
        for (JsonObject u : store.where("users", "classIds", classId)) {
            if (role == 0 || u.get("userRole").getAsInt() == role) ids.add(u.get("id").getAsString());
        }
        return ids;
    }

    static long parseLong(String s) {
        try {
            return Long.parseLong(s);
        } catch (Exception e) {
            return -1;
        }
    }
}
