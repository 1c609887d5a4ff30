/*
 * Registers handlers on a Router for account changes, user search, friends, discussion groups,
 * class join requests and the old per-contact settings. The handlers keep their data in the shared
 * Store that the Req gives them, and most of them answer through Reply. A friendship is held as
 * two directed friends rows. Agreeing to a request adds both rows, and deleting a friend removes
 * both, so isFriend only needs to check one direction. The old endpoints in registerOld answer
 * with Reply.json in the {st, msg} or {result, msg} shapes.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Endpoints of the stand-in server (see {@link StubServer}) for the login screens, settings and
 * contacts (ui/auth, ui/setting, ui/contact): change password, avatar upload, bind phone, phone
 * contacts, user search, friend requests (send, list, agree, refuse), friends and the contact book,
 * discussion groups (create, info, rename, add/remove members, exit, delete), system group members
 * and class join requests; the old per-contact settings (hide my dynamics from, block, unfollow:
 * {@code home<host>/Api/...}, answered in the old {st, msg} / {result, msg} shapes). Tables: friends {userId, friendId}, friendRequests, discussionGroups
 * {groupGID, groupName, createUserID, remoteGroupId, members[]}, classApplies, contactSettings
 * {userId, objectId, isPb, isBan}.
 */
public final class AuthEndpoints {

    static final String NEWAPI = "newapi.school-portal.example/app-api/api/v1/";
    static final String MSG = "message.school-portal.example/api/v1/";
    static final String MOBILE = "mobileapi.school-portal.example/";

    private AuthEndpoints() {
    }

    public static void register(Router r) {
        // ---- my account
        r.put(NEWAPI + "users/new/reset/password", q -> {
            JsonObject me = q.user();
            if (me == null) return Reply.fail(401, "登录已失效，请重新登录");
            JsonObject in = q.jsonObject();
            if (!ServerEndpoints.str(me, "password").equals(ServerEndpoints.str(in, "oldPassword"))) {
                return Reply.fail(1010, "旧密码错误");
            }
            me.add("password", in.get("newPassword"));
            return Reply.ok(true);
        });
        r.post("profile.school-portal.example/face/phoneupload", q -> {
            JsonObject me = q.user();
            if (me == null) return Reply.fail(401, "登录已失效，请重新登录");
            if (q.body.length == 0) return Reply.fail(400, "没有上传文件");
            String url = "http://image.school-portal.example/avatar/" + me.get("id").getAsLong() + "-" + q.store().nextId() + ".jpg";
            me.addProperty("avatar", url);
            Req.Part file = q.part(null);
            if (file != null) q.store().putFile(url, file.contentType, file.bytes);
            return Reply.ok(url);
        });
        r.post(NEWAPI + "users/binding-phone", q -> {
            JsonObject me = q.user();
            if (me == null) return Reply.fail(401, "登录已失效，请重新登录");
            String phone = q.q("phone");
            if (phone == null || !phone.matches("1\\d{10}")) return Reply.fail(1011, "手机号格式不正确");
            me.addProperty("phone", phone);
            return Reply.ok(true);
        });

        // ---- finding users
        r.get(NEWAPI + "users/userinfo-by-search", q -> {
            String key = q.q("keyWord");
            JsonArray out = new JsonArray();
            for (JsonObject u : q.store().table("users")) {
                // A user matches on an exact account, phone or id, or on a userName that contains
                // the key. A missing or empty keyWord matches nobody and gives an empty array.
                if (key != null && !key.isEmpty() && (key.equals(ServerEndpoints.str(u, "account"))
                        || key.equals(ServerEndpoints.str(u, "phone")) || key.equals(ServerEndpoints.str(u, "id"))
                        || ServerEndpoints.str(u, "userName").contains(key))) {
                    out.add(aeduUser(q, u));
                }
            }
            return Reply.ok(out);
        });
        r.get(NEWAPI + "users/phone-users", q -> {
            List<String> phones = Arrays.asList(String.valueOf(q.q("phones")).split(","));
            JsonArray out = new JsonArray();
            for (JsonObject u : q.store().table("users")) {
                if (phones.contains(ServerEndpoints.str(u, "phone"))) out.add(aeduUser(q, u));
            }
            return Reply.ok(out);
        });

        // ---- friends
        r.post(NEWAPI + "users/desk/add/friend", q -> {
            JsonObject me = q.user();
            if (me == null) return Reply.fail(401, "登录已失效，请重新登录");
            JsonObject in = q.jsonObject();
            long to = in.has("userId") ? in.get("userId").getAsLong() : 0;
            if (q.store().user(to) == null) return Reply.fail(404, "用户不存在");
            if (isFriend(q.store(), me.get("id").getAsLong(), to)) return Reply.fail(1012, "你们已经是好友了");
            JsonObject req = new JsonObject();
            req.addProperty("applyUserId", me.get("id").getAsLong());
            req.addProperty("applyUserName", ServerEndpoints.str(me, "userName"));
            req.addProperty("toUserId", to);
            req.addProperty("statusId", 0);
            req.addProperty("statusDescription", "等待验证");
            req.addProperty("message", ServerEndpoints.str(in, "message"));
            q.store().add("friendRequests", "applyId", req);
            return Reply.ok(true);
        });
        r.get(NEWAPI + "users/desk/friend/logs", q -> {
            if (q.user() == null) return Reply.fail(401, "登录已失效，请重新登录");
            return Reply.ok(q.store().where("friendRequests", "toUserId", q.userId()));
        });
        r.post(NEWAPI + "users/desk/agree/friend", q -> {
            JsonObject req = myRequest(q, q.qLong("applyId", 0));
            if (req == null) return Reply.fail(404, "好友请求不存在");
            req.addProperty("statusId", 1);
            req.addProperty("statusDescription", "已同意");
            long a = req.get("applyUserId").getAsLong(), b = req.get("toUserId").getAsLong();
            // Checking isFriend first means that agreeing to a second request between the same two
            // users adds no duplicate rows.
            if (!isFriend(q.store(), a, b)) {
                addFriend(q.store(), a, b);
                addFriend(q.store(), b, a);
            }
            return Reply.ok(true);
        });
        r.post(NEWAPI + "users/desk/reject/friend", q -> {
            JsonObject in = q.jsonObject();
            JsonObject req = myRequest(q, in.has("applyId") ? in.get("applyId").getAsLong() : 0);
            if (req == null) return Reply.fail(404, "好友请求不存在");
            req.addProperty("statusId", -1);
            req.addProperty("statusDescription", "已拒绝");
            return Reply.ok(true);
        });
        r.delete(NEWAPI + "users/desk/delete/friend", q -> {
            long me = q.userId(), other = q.qLong("friendUserId", 0);
            if (!isFriend(q.store(), me, other)) return Reply.fail(1013, "对方不是你的好友");
            q.store().table("friends").removeIf(f -> pair(f, me, other) || pair(f, other, me));
            return Reply.ok(true);
        });
        r.get(NEWAPI + "users/GetFollows", q -> {
            if (q.user() == null) return Reply.fail(401, "登录已失效，请重新登录");
            return Reply.ok(follows(q.store(), q.userId()));
        });
        r.get(MOBILE + "users/desk-linkMan-group", q -> {
            JsonObject me = q.user();
            if (me == null) return Reply.fail(401, "登录已失效，请重新登录");
            JsonObject solid = new JsonObject();
            solid.add("userFollows", follows(q.store(), q.userId()));
            JsonArray systems = new JsonArray();
            for (JsonElement c : me.getAsJsonArray("classIds")) {
                JsonObject clazz = q.store().clazz(c.getAsLong());
                JsonObject g = new JsonObject();
                g.addProperty("groupId", "class-" + c.getAsLong());
                g.add("groupName", clazz.get("classAlias"));
                g.add("systemSettedGroupMembers", classMembers(q.store(), c.getAsLong()));
                systems.add(g);
            }
            solid.add("systemSettedGroups", systems);
            JsonArray discussions = new JsonArray();
            for (JsonObject g : q.store().where("discussionGroups", "members", q.userId())) discussions.add(groupInfo(q.store(), g));
            solid.add("discussionGroups", discussions);
            return Reply.ok(solid);
        });
        r.get(MOBILE + "users/group-users", q -> {
            String id = String.valueOf(q.q("groupId"));
            // Ids have the form "class-<n>", and substring(6) removes the six-character prefix, so
            // "class-42" gives 42. A rest that is not a number makes parseLong throw instead of
            // giving the 404.
            if (!id.startsWith("class-") || q.store().clazz(Long.parseLong(id.substring(6))) == null) {
                return Reply.fail(404, "群组不存在");
            }
            return Reply.ok(classMembers(q.store(), Long.parseLong(id.substring(6))));
        });

        // ---- discussion groups
        r.post(MSG + "discussion-group/Create-group", q -> {
            JsonObject me = q.user();
            if (me == null) return Reply.fail(401, "登录已失效，请重新登录");
            JsonObject in = q.jsonObject();
            JsonObject g = new JsonObject();
            g.addProperty("groupGID", "dg-" + q.store().nextId());
            g.addProperty("remoteGroupId", q.store().nextId());
            g.add("groupName", in.get("groupName"));
            g.add("createUserID", me.get("id"));
            JsonArray members = new JsonArray();
            members.add(me.get("id"));
            addMembers(q.store(), members, in.getAsJsonArray("userIDs"));
            g.add("members", members);
            if (ServerEndpoints.str(in, "groupName").trim().isEmpty()) {
                // no name given: the members' names, as the group list shows the group
                StringBuilder name = new StringBuilder();
                for (JsonElement id : members) {
                    JsonObject u = q.store().user(id.getAsLong());
                    if (u != null) name.append(name.length() == 0 ? "" : "、").append(ServerEndpoints.str(u, "userName"));
                }
                g.addProperty("groupName", name.toString());
            }
            q.store().table("discussionGroups").add(g);
            JsonObject out = new JsonObject();
            out.add("remoteGroupId", g.get("remoteGroupId"));
            out.add("localGroupId", g.get("groupGID"));
            return Reply.ok(out);
        });
        r.get(MSG + "discussion-group/Get-GroupInfo/{groupId}", q -> {
            JsonObject g = q.store().find("discussionGroups", "groupGID", q.param("groupId"));
            return g == null ? Reply.fail(404, "群组不存在") : Reply.ok(groupInfo(q.store(), g));
        });
        r.post(MSG + "discussion-group/Rename-Group", q -> {
            JsonObject in = q.jsonObject();
            JsonObject g = memberGroup(q, ServerEndpoints.str(in, "groupGID"));
            if (g == null) return Reply.fail(404, "群组不存在");
            g.add("groupName", in.get("groupNewName"));
            return Reply.ok(true);
        });
        r.post(MSG + "discussion-group/Add-Member-ToGroup", q -> {
            JsonObject in = q.jsonObject();
            JsonObject g = memberGroup(q, ServerEndpoints.str(in, "groupGID"));
            if (g == null) return Reply.fail(404, "群组不存在");
            addMembers(q.store(), g.getAsJsonArray("members"), in.getAsJsonArray("userIDs"));
            return Reply.ok(true);
        });
        r.post(MSG + "discussion-group/Delete-Member-FromGroup", q -> {
            JsonObject in = q.jsonObject();
            JsonObject g = memberGroup(q, ServerEndpoints.str(in, "groupGID"));
            if (g == null) return Reply.fail(404, "群组不存在");
            if (g.get("createUserID").getAsLong() != q.userId()) return Reply.fail(403, "只有群主可以移除成员");
            for (JsonElement id : in.getAsJsonArray("userIDs")) removeMember(g, id.getAsLong());
            return Reply.ok(true);
        });
        r.post(MSG + "discussion-group/Exit-FromGroup/{groupGID}", q -> {
            JsonObject g = memberGroup(q, q.param("groupGID"));
            if (g == null) return Reply.fail(404, "群组不存在");
            removeMember(g, q.userId());
            return Reply.ok(true);
        });
        r.post(MSG + "discussion-group/Delete-group/{groupGID}", q -> {
            JsonObject g = memberGroup(q, q.param("groupGID"));
            if (g == null) return Reply.fail(404, "群组不存在");
            if (g.get("createUserID").getAsLong() != q.userId()) return Reply.fail(403, "只有群主可以解散群组");
            q.store().table("discussionGroups").remove(g);
            return Reply.ok(true);
        });

        // ---- class join requests
        r.get(NEWAPI + "classes/{classId}/member-apply/newbies", q -> {
            List<JsonObject> rows = q.store().where("classApplies", "classId", q.param("classId"));
            return Reply.ok(ServerEndpoints.page(rows, q.qInt("pageIndex", 1), q.qInt("pageSize", 10)));
        });
        r.post(NEWAPI + "classes/verify", q -> {
            // id is the applying user's id; the request is the pending one to a class I am master of
            JsonObject apply = null;
            for (JsonObject a : q.store().where("classApplies", "userId", q.q("id"))) {
                JsonObject c = q.store().clazz(a.get("classId").getAsLong());
                if (a.get("status").getAsInt() == 0 && c != null && c.get("masterId").getAsLong() == q.userId()) apply = a;
            }
            if (apply == null) return Reply.fail(404, "申请不存在");
            boolean agree = "true".equals(q.q("verify"));
            apply.addProperty("status", agree ? 1 : 2);
            JsonObject u = q.store().user(apply.get("userId").getAsLong());
            if (agree && u != null) u.getAsJsonArray("classIds").add(apply.get("classId"));
            return Reply.ok(true);
        });
        registerOld(r);
    }

    /** The old endpoints of SetDataActivity; a switch request flips the stored flag. */
    private static void registerOld(Router r) {
        r.get("*/Api/GetPbBan", q -> {
            JsonObject set = setting(q.store(), q.q("userId"), q.q("objectId"));
            JsonObject row = new JsonObject();
            row.add("IsPbDyn", set.get("isPb"));
            row.add("IsDisVisit", set.get("isBan"));
            JsonArray msg = new JsonArray();
            msg.add(row);
            return Reply.json(old("st", 0, msg));
        });
        r.post("*/Api/PbSomebodyDynamic", q -> flip(q, "isPb", "已屏蔽其动态", "已取消屏蔽"));
        r.post("*/Api/BanSomebody", q -> flip(q, "isBan", "已禁止其查看我的动态", "已允许其查看我的动态"));
        r.post("*/Api/PostDeleteFollow", q -> {
            long me = Long.parseLong(q.form("UserId")), other = Long.parseLong(q.form("FollowUserId"));
            if (!isFriend(q.store(), me, other)) return Reply.json(old("st", 1, new com.google.gson.JsonPrimitive("对方不是你的好友")));
            q.store().table("friends").removeIf(f -> pair(f, me, other) || pair(f, other, me));
            return Reply.json(old("st", 0, new com.google.gson.JsonPrimitive("删除成功")));
        });
    }

    private static Reply flip(Req q, String flag, String on, String off) {
        JsonObject me = q.store().userByToken(q.form("Token"));
        if (me == null || !ServerEndpoints.str(me, "id").equals(q.form("VUserId"))) {
            return Reply.json(old("result", 0, new com.google.gson.JsonPrimitive("登录已失效，请重新登录")));
        }
        JsonObject set = setting(q.store(), q.form("VUserId"), q.form("OUserId"));
        // A settings row created by setting starts at false. The first switch request therefore
        // sets the flag to true and returns the "on" message, and the next one sets it back.
        boolean now = !set.get(flag).getAsBoolean();
        set.addProperty(flag, now);
        return Reply.json(old("result", 1, new com.google.gson.JsonPrimitive(now ? on : off)));
    }

    private static JsonObject old(String status, int value, JsonElement msg) {
        JsonObject o = new JsonObject();
        o.addProperty(status, value);
        o.add("msg", msg);
        return o;
    }

    /**
     * A pair that has no row yet gets a new row here. Even a read through GetPbBan adds a row to
     * contactSettings.
     */
    private static JsonObject setting(Store s, String userId, String objectId) {
        for (JsonObject row : s.where("contactSettings", "userId", userId)) {
            if (ServerEndpoints.str(row, "objectId").equals(objectId)) return row;
        }
        JsonObject row = new JsonObject();
        row.addProperty("userId", userId);
        row.addProperty("objectId", objectId);
        row.addProperty("isPb", false);
        row.addProperty("isBan", false);
        s.table("contactSettings").add(row);
        return row;
    }

    private static JsonObject aeduUser(Req q, JsonObject u) {
        JsonObject a = new JsonObject();
        a.add("userId", u.get("id"));
        a.addProperty("userName", ServerEndpoints.str(u, "userName"));
        a.addProperty("phone", ServerEndpoints.str(u, "phone"));
        a.addProperty("isFollowed", isFriend(q.store(), q.userId(), u.get("id").getAsLong()));
        return a;
    }

    /** A ContactModel of a user. */
    private static JsonObject contact(JsonObject u) {
        JsonObject c = new JsonObject();
        c.addProperty("userId", ServerEndpoints.str(u, "id"));
        c.addProperty("userName", ServerEndpoints.str(u, "userName"));
        c.addProperty("trueName", ServerEndpoints.str(u, "userName"));
        c.addProperty("pinYin", ServerEndpoints.str(u, "userName").toLowerCase());
        c.addProperty("newUserFace", ServerEndpoints.str(u, "avatar"));
        c.addProperty("phone", ServerEndpoints.str(u, "phone"));
        c.add("userRole", u.get("userRole"));
        c.addProperty("roles", ServerEndpoints.roleText(u.get("userRole").getAsInt()));
        c.addProperty("isFollowed", true);
        return c;
    }

    private static JsonArray follows(Store s, long me) {
        JsonArray out = new JsonArray();
        for (JsonObject f : s.where("friends", "userId", me)) {
            JsonObject u = s.user(f.get("friendId").getAsLong());
            if (u != null) out.add(contact(u));
        }
        return out;
    }

    /** GroupMember rows of the users in a class. */
    private static JsonArray classMembers(Store s, long classId) {
        JsonArray out = new JsonArray();
        for (JsonObject u : s.where("users", "classIds", classId)) {
            JsonObject m = new JsonObject();
            m.add("userId", u.get("id"));
            m.addProperty("userName", ServerEndpoints.str(u, "userName"));
            m.addProperty("newUserFace", ServerEndpoints.str(u, "avatar"));
            m.addProperty("pinYin", ServerEndpoints.str(u, "userName").toLowerCase());
            m.add("userRole", u.get("userRole"));
            out.add(m);
        }
        return out;
    }

    /** A DiscussionGroup bean of a stored group. */
    private static JsonObject groupInfo(Store s, JsonObject g) {
        JsonObject out = new JsonObject();
        out.add("groupGID", g.get("groupGID"));
        out.add("groupName", g.get("groupName"));
        out.add("createUserID", g.get("createUserID"));
        out.addProperty("isSystemGroup", false);
        JsonArray list = new JsonArray();
        for (JsonElement id : g.getAsJsonArray("members")) {
            JsonObject u = s.user(id.getAsLong());
            if (u == null) continue;
            JsonObject m = new JsonObject();
            m.add("userID", u.get("id"));
            m.addProperty("userName", ServerEndpoints.str(u, "userName"));
            m.addProperty("newUserFace", ServerEndpoints.str(u, "avatar"));
            m.addProperty("pinYin", ServerEndpoints.str(u, "userName").toLowerCase());
            m.add("role", u.get("userRole"));
            list.add(m);
        }
        out.add("discussionGroupMemberList", list);
        return out;
    }

    /** The group, when the signed-in user is one of its members; else null. */
    private static JsonObject memberGroup(Req q, String gid) {
        JsonObject g = q.store().find("discussionGroups", "groupGID", gid);
        if (g == null) return null;
        for (JsonElement id : g.getAsJsonArray("members")) {
            if (id.getAsLong() == q.userId()) return g;
        }
        return null;
    }

    private static void addMembers(Store s, JsonArray members, JsonArray ids) {
        if (ids == null) return;
        for (JsonElement id : ids) {
            if (s.user(id.getAsLong()) != null && !members.contains(id)) members.add(id);
        }
    }

    private static void removeMember(JsonObject g, long userId) {
        Iterator<JsonElement> it = g.getAsJsonArray("members").iterator();
        while (it.hasNext()) {
            if (it.next().getAsLong() == userId) it.remove();
        }
    }

    /** A friend request sent to the signed-in user, or null. */
    private static JsonObject myRequest(Req q, long applyId) {
        JsonObject req = q.store().find("friendRequests", "applyId", applyId);
        return req != null && req.get("toUserId").getAsLong() == q.userId() ? req : null;
    }

    private static boolean isFriend(Store s, long a, long b) {
        for (JsonObject f : s.where("friends", "userId", a)) {
            if (f.get("friendId").getAsLong() == b) return true;
        }
        return false;
    }

    private static void addFriend(Store s, long a, long b) {
        JsonObject f = new JsonObject();
        f.addProperty("userId", a);
        f.addProperty("friendId", b);
        s.table("friends").add(f);
    }

    private static boolean pair(JsonObject f, long a, long b) {
        return f.get("userId").getAsLong() == a && f.get("friendId").getAsLong() == b;
    }
}
