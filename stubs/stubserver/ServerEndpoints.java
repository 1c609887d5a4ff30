/*
 * Answers the app's start-up calls (login, profile, ads, apps, version, news, check-in, push tags)
 * from the in-memory Store instead of a live backend, so results depend only on the seeded tables
 * and what earlier calls wrote into them.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Endpoints of the stand-in server (see {@link StubServer}) that the start jobs call: login (password,
 * SMS code, WeChat), the login check and logout, the user profile, ads and banners, app lists,
 * version info, news headlines and push tags. Login paths are served on any host, so they answer
 * whichever base URL the caller picks.
 */
public final class ServerEndpoints {

    static final String NEWS = "appcms.school-portal.example/info-news/api/v1/";
    static final String USER = "userapi.webapi.school-portal.example/";

    private ServerEndpoints() {
    }

    public static void register(Router r) {
        // ---- login
        r.post("*/mobile/login_v1", ServerEndpoints::login);
        r.post("*/smslogin/verification-code", q -> {
            String phone = q.q("phone");
            if (q.store().where("users", "phone", phone).isEmpty()) return Reply.fail(Reply.REFUSED, "该手机号未绑定账号");
            String code = q.store().newSmsCode(phone);
            // The code is not sent by SMS, as a live SMS login service would send it; it is only
            // printed to standard output, where a tester reads it to finish the SMS login.
            System.out.println("stub server: SMS code for " + phone + " is " + code);
            return Reply.ok(true);
        });
        r.post("*/smslogin/verification-code/check", q -> {
            Store s = q.store();
            String phone = q.q("phone");
            if (!codeMatches(s, phone, q.q("code"))) return Reply.fail(Reply.REFUSED, "验证码错误");
            JsonArray accounts = new JsonArray();
            for (JsonObject u : s.where("users", "phone", phone)) accounts.add(account(s, u));
            return Reply.ok(accounts);
        });
        r.get("*/smslogin/verification-code/login", q -> {
            Store s = q.store();
            String phone = q.q("phone");
            JsonObject u = s.user(q.qLong("userId", 0));
            if (!codeMatches(s, phone, q.q("code"))) return Reply.fail(Reply.REFUSED, "验证码错误");
            if (u == null || !phone.equals(str(u, "phone"))) return Reply.fail(Reply.REFUSED, "该账号不属于此手机号");
            recordLogin(s, q.q("deviceNumber"), u, "sms");
            return Reply.ok(loginResponse(s, u, s.issueToken(u), q.q("deviceNumber")));
        });
        r.post("*/valid/mobilecheck/{userId}", q -> {
            Store s = q.store();
            JsonObject u = q.user();
            String token = q.header("UserLoginToken");
            if (u == null || u.get("id").getAsLong() != q.paramLong("userId")) {
                // no live token of this user: valid only on a device the user signed in on
                u = s.user(q.paramLong("userId"));
                if (u == null || !deviceKnows(s, q.form("deviceSerial"), u)) {
                    return Reply.fail(Reply.NOT_SIGNED_IN, "登录已失效，请重新登录");
                }
                token = s.issueToken(u);
            }
            JsonObject solid = new JsonObject();
            solid.addProperty("time", String.valueOf(System.currentTimeMillis()));
            solid.add("info", loginResponse(s, u, token, q.form("deviceSerial")));
            return Reply.ok(solid);
        });
        r.post("*/logout/mobile/v1", q -> {
            String token = q.header("UserLoginToken");
            return q.store().revokeToken(token) ? Reply.ok(true) : Reply.notSignedIn();
        });
        r.get("mobileapi.school-portal.example/users/accounts", q -> {
            Store s = q.store();
            JsonArray accounts = new JsonArray();
            for (JsonObject u : s.where("users", "phone", q.q("phone"))) accounts.add(account(s, u));
            return accounts.size() == 0 ? Reply.fail(Reply.REFUSED, "该手机号未绑定账号") : Reply.ok(accounts);
        });
        // old passport login (LoginTask): form uid/pwd; {result:0, msg:user} or {result:-1, msg:error}
        r.post("passport.school-portal.example/api/Login", q -> {
            Store s = q.store();
            JsonObject u = s.userByAccount(q.arg("uid"));
            JsonObject out = new JsonObject();
            if (u == null || !str(u, "password").equals(q.arg("pwd"))) {
                out.addProperty("result", -1);
                out.addProperty("msg", u == null ? "登录的账户不存在！" : "用户名或密码错误");
                return Reply.json(out);
            }
            JsonObject school = s.school(u.get("schoolId").getAsLong());
            JsonObject user = new JsonObject();
            user.add("id", u.get("id"));
            user.add("userrole", u.get("userRole"));
            user.addProperty("username", str(u, "userName"));
            user.addProperty("nickname", str(u, "userName"));
            user.addProperty("userface", str(u, "avatar"));
            user.addProperty("token", s.issueToken(u));
            user.add("schoolid", u.get("schoolId"));
            user.addProperty("schoolname", str(school, "schoolName"));
            user.addProperty("phone", str(u, "phone"));
            out.addProperty("result", 0);
            out.add("msg", user);
            return Reply.json(out);
        });
        r.get("passport.school-portal.example/api/GetUserByToken", q -> {
            JsonObject u = q.user();
            JsonObject out = new JsonObject();
            out.addProperty("st", u == null ? 1 : 0);
            if (u != null) {
                JsonObject msg = new JsonObject();
                msg.add("UserId", u.get("id"));
                msg.addProperty("UserName", str(u, "userName"));
                msg.addProperty("PictureUrl", str(u, "avatar"));
                msg.addProperty("ExperiencePoints", u.has("integral") ? u.get("integral").getAsLong() : 0);
                out.add("msg", msg);
            }
            return Reply.json(out);
        });
        r.get("push.school-portal.example/wechat/user-info", q -> {
            JsonObject w = q.store().find("wechatCodes", "code", q.q("code"));
            if (w == null) return Reply.fail(Reply.REFUSED, "微信授权码无效");
            JsonObject info = new JsonObject();
            info.add("openid", w.get("openid"));
            info.add("nickname", w.get("nickname"));
            info.add("headimgurl", w.get("headimgurl"));
            return Reply.ok(info);
        });

        // ---- user profile
        r.get(USER + "user/get/{userId}", q -> {
            JsonObject u = q.store().user(q.paramLong("userId"));
            return u == null ? Reply.fail(Reply.GONE, "用户不存在") : Reply.ok(profile(q.store(), u));
        });
        r.post(USER + "user/profile/edit", q -> {
            JsonObject me = q.user();
            JsonObject in = q.jsonObject();
            if (me == null || in.get("userId") == null || in.get("userId").getAsLong() != me.get("id").getAsLong()) {
                return Reply.fail(Reply.REFUSED, "无权修改");
            }
            if (in.has("gender")) me.add("sex", in.get("gender"));
            for (String f : Arrays.asList("email", "birthday", "qq", "wechat", "sign", "nowAreaCode")) {
                if (in.has(f)) me.add(f, in.get(f));
            }
            return Reply.ok(profile(q.store(), me));
        });

        // ---- ads and banners: sites is one site number or several joined by commas
        r.get("advapi.webapi.school-portal.example/adv/display/getlist", q -> {
            List<String> sites = Arrays.asList(String.valueOf(q.q("sites")).split(","));
            JsonArray ads = new JsonArray();
            for (JsonObject ad : q.store().table("ads")) {
                if (sites.contains(str(ad, "siteNumber"))) ads.add(ad);
            }
            return Reply.ok(ads);
        });

        // ---- apps
        r.get("vapi.school-portal.example/a_rrt/api_guest_apps_yaxuetang.json", q -> {
            JsonArray apps = new JsonArray();
            // only this list marks its apps as guest apps (opened on their welcome page)
            for (JsonObject a : q.store().where("apps", "forGuests", true)) {
                JsonObject o = a.deepCopy();
                o.addProperty("guest", true);
                apps.add(o);
            }
            return Reply.ok(apps);
        });
        r.get("newnmapi.school-portal.example/mobile/login/app5_0", q -> {
            JsonObject u = q.user();
            return u == null ? Reply.notSignedIn() : Reply.ok(roles(q.store(), u));
        });
        r.get("*/users/userappgroup-members", q -> {
            JsonArray apps = new JsonArray();
            for (JsonObject a : q.store().where("apps", "roles", q.qInt("userRole", 0))) apps.add(a);
            return Reply.ok(apps);
        });
        r.get("mobileapi.school-portal.example/app/v1/userhomeapps_top", q -> {
            JsonObject u = q.user();
            if (u == null) return Reply.notSignedIn();
            JsonArray apps = new JsonArray();
            for (JsonObject a : q.store().where("apps", "roles", u.get("userRole").getAsInt())) {
                if (a.get("sortId").getAsInt() == 1) apps.add(a);
            }
            return Reply.ok(apps);
        });
        // apps with unread messages: rows {userId, applicationId} of table appNotices, cleared by SetStatus
        Router.Handler statusList = q -> {
            JsonArray apps = new JsonArray();
            for (JsonObject n : q.store().where("appNotices", "userId", q.userId())) {
                JsonObject a = q.store().find("apps", "applicationId", n.get("applicationId").getAsLong());
                if (a != null) apps.add(a);
            }
            return Reply.ok(apps);
        };
        Router.Handler setStatus = q -> {
            List<JsonObject> rows = q.store().table("appNotices");
            rows.removeIf(n -> n.get("userId").getAsLong() == q.userId()
                    && n.get("applicationId").getAsString().equals(q.q("appId")));
            return Reply.ok(true);
        };
        // the same at the root and on the v1 api (Network.getNewApi, getNmApi)
        r.post("*/userappmsgstatus/StatusList", statusList);
        r.post("*/userappmsgstatus/SetStatus", setStatus);
        r.post("*/app-api/api/v1/userappmsgstatus/StatusList", statusList);
        r.post("*/app-api/api/v1/userappmsgstatus/SetStatus", setStatus);

        // ---- version info (a bare AppInfoContent, no envelope): the newest row of table versions
        r.get("vapi.school-portal.example/a_rrt/rrt_info.json", q -> {
            List<JsonObject> v = q.store().table("versions");
            return Reply.json(v.get(v.size() - 1));
        });
        // the package a version row names under url (DownloadApkDialogActivity downloads it): a small zip of that version
        r.get("vapi.school-portal.example/a_rrt/{file}", q -> {
            for (JsonObject v : q.store().table("versions")) {
                if (!str(v, "url").replaceFirst("^https?://", "").equalsIgnoreCase(q.host + q.path)) continue;
                java.io.ByteArrayOutputStream zip = new java.io.ByteArrayOutputStream();
                try (java.util.zip.ZipOutputStream out = new java.util.zip.ZipOutputStream(zip)) {
                    out.putNextEntry(new java.util.zip.ZipEntry("version.txt"));
                    out.write((str(v, "version") + " (" + str(v, "versioncode") + ")").getBytes(java.nio.charset.StandardCharsets.UTF_8));
                }
                // The download is a small zip holding only version.txt with the version name and
                // code, not an installable Android package, although the Content-Type names one.
                return Reply.bytes("application/vnd.android.package-archive", zip.toByteArray());
            }
            return Reply.status(404, "no such package");
        });

        // ---- news headlines
        r.get(NEWS + "news/latest-one-news", q -> {
            JsonArray out = new JsonArray();
            for (String cat : String.valueOf(q.q("categoryIds")).split(",")) {
                JsonObject latest = null;
                for (JsonObject n : q.store().where("news", "categoryId", cat.trim())) {
                    if (latest == null || str(n, "publishedAt").compareTo(str(latest, "publishedAt")) > 0) latest = n;
                }
                if (latest == null) continue;
                JsonObject top = new JsonObject();
                top.add("categoryId", latest.get("categoryId"));
                top.add("latestNews", news(latest));
                out.add(top);
            }
            return Reply.ok(out);
        });
        r.get(NEWS + "news/app/hotspots", q -> {
            List<JsonObject> all = new ArrayList<>(q.store().table("news"));
            all.sort((a, b) -> Integer.compare(b.get("viewCount").getAsInt(), a.get("viewCount").getAsInt()));
            all.replaceAll(ServerEndpoints::news);
            return Reply.ok(page(all, q.qInt("pageIndex", 1), q.qInt("pageSize", 10)));
        });

        // ---- ongoing / ended activities of the guest home (filterType Ongoing or Ended; times "yyyy-MM-dd HH:mm:ss")
        r.get("mobileapi.school-portal.example/Activitys/list", q -> {
            String now = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());
            String filter = String.valueOf(q.q("filterType"));
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject a : q.store().table("activities")) {
                boolean ongoing = str(a, "beginTime").compareTo(now) <= 0 && now.compareTo(str(a, "endTime")) <= 0;
                boolean ended = now.compareTo(str(a, "endTime")) > 0;
                if (filter.equals("Ongoing") ? ongoing : filter.equals("Ended") ? ended : true) rows.add(a);
            }
            return Reply.ok(page(rows, 1, Math.max(1, rows.size())));
        });

        // ---- screen statistics (BaseActivity): kept in table pageStats
        r.post("activity.school-portal.example/behavior/api/v1/action/post-mutilate-withtime", q -> {
            JsonObject wrap = q.jsonObject();
            if (!wrap.has("items") || !wrap.get("items").isJsonArray()) return Reply.fail(Reply.REFUSED, "items missing");
            for (JsonElement item : wrap.getAsJsonArray("items")) {
                JsonObject row = item.getAsJsonObject();
                row.addProperty("userId", q.userId());
                q.store().table("pageStats").add(row);
            }
            return Reply.ok(wrap.getAsJsonArray("items").size());
        });

        // ---- daily check-in of the signed-in user: once a day
        r.post("*/checkin", q -> {
            JsonObject u = q.user();
            if (u == null) return Reply.notSignedIn();
            String day = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
            for (JsonObject c : q.store().where("checkins", "userId", u.get("id").getAsLong())) {
                if (day.equals(str(c, "day"))) return Reply.fail(Reply.REFUSED, "今天已经签到过了");
            }
            JsonObject c = new JsonObject();
            c.add("userId", u.get("id"));
            c.addProperty("day", day);
            q.store().table("checkins").add(c);
            return Reply.ok(q.store().where("checkins", "userId", u.get("id").getAsLong()).size());
        });

        // ---- push tags of the signed-in user
        r.post("message.school-portal.example/api/v1/messagepush/sign-list", q -> {
            JsonObject u = q.user();
            if (u == null) return Reply.notSignedIn();
            JsonArray tags = new JsonArray();
            tags.add("school_" + u.get("schoolId").getAsLong());
            tags.add("role_" + u.get("userRole").getAsInt());
            for (JsonElement c : u.getAsJsonArray("classIds")) tags.add("class_" + c.getAsLong());
            return Reply.ok(tags);
        });
    }

    /**
     * mobile/login_v1. LoginType 1: account (or phone) and password. LoginType 3 (WeChat):
     * UserAccount is the WeChat id, signed in as the user bound to it; with AccountType 1 it is
     * first bound to the user who signed in with a password last on this device (DeviceSerial).
     * LoginType 0 (Qidi): UserAccount is the Qidi user id of a seed user (qidiUserId).
     */
    private static Reply login(Req q) {
        Store s = q.store();
        JsonObject post = q.jsonObject();
        String account = str(post, "UserAccount");
        String device = str(post, "DeviceSerial");
        int type = post.has("LoginType") ? post.get("LoginType").getAsInt() : 1;
        JsonObject u;
        if (type == 3) {
            if (post.has("AccountType") && post.get("AccountType").getAsInt() == 1) {
                JsonObject last = lastPasswordLogin(s, device);
                if (last == null || account.isEmpty()) return Reply.fail(Reply.REFUSED, "请先用账号密码登录");
                JsonObject other = s.find("users", "wechatOpenid", account);
                if (other != null && other != last) return Reply.fail(Reply.REFUSED, "该微信已绑定其他账号");
                last.addProperty("wechatOpenid", account);
            }
            u = account.isEmpty() ? null : s.find("users", "wechatOpenid", account);
            if (u == null) return Reply.fail(Reply.REFUSED, "该微信未绑定账号");
        } else if (type == 0) {
            u = account.isEmpty() ? null : s.find("users", "qidiUserId", account);
            if (u == null) return Reply.fail(Reply.REFUSED, "登录的账户不存在！");
        } else {
            u = s.userByAccount(account);
            if (u == null) return Reply.fail(Reply.REFUSED, "登录的账户不存在！");
            if (!str(u, "password").equals(str(post, "Password"))) {
                return Reply.fail(Reply.REFUSED, "用户名或密码错误");
            }
        }
        recordLogin(s, device, u, type == 1 ? "password" : type == 3 ? "wechat" : "qidi");
        return Reply.ok(loginResponse(s, u, s.issueToken(u), device));
    }

    /** Table deviceLogins: who signed in on which device, and how. */
    private static void recordLogin(Store s, String device, JsonObject u, String how) {
        JsonObject login = new JsonObject();
        login.addProperty("deviceSerial", device == null ? "" : device);
        login.add("userId", u.get("id"));
        login.addProperty("how", how);
        s.table("deviceLogins").add(login);
    }

    private static JsonObject lastPasswordLogin(Store s, String device) {
        List<JsonObject> logins = s.where("deviceLogins", "deviceSerial", device);
        for (int i = logins.size() - 1; i >= 0; i--) {
            if (str(logins.get(i), "how").equals("password")) return s.user(logins.get(i).get("userId").getAsLong());
        }
        return null;
    }

    private static boolean deviceKnows(Store s, String device, JsonObject u) {
        if (device == null || device.isEmpty()) return false;
        for (JsonObject l : s.where("deviceLogins", "deviceSerial", device)) {
            if (l.get("userId").getAsLong() == u.get("id").getAsLong()) return true;
        }
        return false;
    }

    /** A LoginResponse for the user: roles with their apps, school, classes (publicProperty). */
    static JsonObject loginResponse(Store s, JsonObject u, String token, String device) {
        JsonObject school = s.school(u.get("schoolId").getAsLong());
        int role = u.get("userRole").getAsInt();
        JsonObject out = new JsonObject();
        out.add("id", u.get("id"));
        out.addProperty("integral", u.has("integral") ? u.get("integral").getAsInt() : 0);
        out.addProperty("newUserFace", str(u, "avatar"));
        out.addProperty("schoolName", str(school, "schoolName"));
        out.addProperty("token", token);
        out.add("schoolId", u.get("schoolId"));
        out.add("applicationInfos", appsOf(s, role));
        out.add("appInfo5_0", roles(s, u));
        out.addProperty("userName", str(u, "userName"));
        out.addProperty("userRole", role);
        out.addProperty("studenId", u.has("studentId") ? u.get("studentId").getAsLong() : 0);
        out.add("learnStage", u.get("learnStage"));
        out.addProperty("systemGroupChatDisabled", false);

        JsonObject pp = new JsonObject();
        pp.addProperty("areaId", str(school, "areaId"));
        pp.addProperty("cityId", str(school, "cityId"));
        pp.addProperty("provinceId", str(school, "provinceId"));
        pp.addProperty("deviceNumber", device == null ? "" : device);
        JsonArray subject = new JsonArray();
        for (JsonElement c : u.getAsJsonArray("classIds")) subject.add(classLogin(s.clazz(c.getAsLong())));
        if (subject.size() > 0) pp.add("Class", subject.get(0));
        boolean master = u.has("masterClassId");
        pp.addProperty("isClassMaster", master);
        if (master) pp.add("masterManageClass", classLogin(s.clazz(u.get("masterClassId").getAsLong())));
        pp.add("subjectClassList", subject);
        pp.addProperty("studentId", u.has("studentId") ? u.get("studentId").getAsLong() : 0);
        out.add("publicProperty", pp);
        return out;
    }

    /** The user's roles (one, the user's own) with the apps of that role. */
    static JsonArray roles(Store s, JsonObject u) {
        int role = u.get("userRole").getAsInt();
        JsonObject r = new JsonObject();
        r.addProperty("userRole", role);
        r.add("allApps", appsOf(s, role));
        JsonArray cats = new JsonArray();
        for (JsonObject c : s.where("homeAppCats", "roles", role)) cats.add(c); // the role's home app categories
        r.add("homeAppCats", cats);
        r.add("disabledApps", new JsonArray());
        r.add("yaxuetangAppCats", new JsonArray());
        JsonArray roles = new JsonArray();
        roles.add(r);
        return roles;
    }

    static JsonArray appsOf(Store s, int role) {
        JsonArray apps = new JsonArray();
        for (JsonObject a : s.where("apps", "roles", role)) apps.add(a);
        return apps;
    }

    private static JsonObject classLogin(JsonObject c) {
        JsonObject o = new JsonObject();
        o.add("classId", c.get("classId"));
        o.add("classAlias", c.get("classAlias"));
        return o;
    }

    /** UserProfileOutput of a user. */
    static JsonObject profile(Store s, JsonObject u) {
        JsonObject out = new JsonObject();
        out.add("schoolId", u.get("schoolId"));
        out.add("userId", u.get("id"));
        out.addProperty("userName", str(u, "userName"));
        out.addProperty("schoolName", str(s.school(u.get("schoolId").getAsLong()), "schoolName"));
        out.addProperty("userRoleDescription", roleText(u.get("userRole").getAsInt()));
        JsonObject c = new JsonObject();
        c.addProperty("sex", u.has("sex") ? u.get("sex").getAsInt() : 0);
        for (String f : Arrays.asList("email", "qq", "wechat", "birthday", "sign")) c.addProperty(f, str(u, f));
        c.addProperty("nowAreaCode", u.has("nowAreaCode") ? str(u, "nowAreaCode") : str(s.school(u.get("schoolId").getAsLong()), "areaId"));
        out.add("criteria", c);
        return out;
    }

    /** UserAccount of a user (the accounts list of SMS login). */
    static JsonObject account(Store s, JsonObject u) {
        JsonObject a = new JsonObject();
        a.add("userId", u.get("id"));
        a.addProperty("userName", str(u, "userName"));
        a.addProperty("schoolName", str(s.school(u.get("schoolId").getAsLong()), "schoolName"));
        a.addProperty("nowAreaCode", str(s.school(u.get("schoolId").getAsLong()), "areaId"));
        a.addProperty("userAccount", str(u, "account"));
        a.addProperty("userRoleText", roleText(u.get("userRole").getAsInt()));
        a.addProperty("avatar", str(u, "avatar"));
        a.add("userRole", u.get("userRole"));
        return a;
    }

    static String roleText(int role) {
        switch (role) {
            case 1: return "学生";
            case 2: return "家长";
            case 3: return "教师";
            case 4: return "领导";
            default: return "";
        }
    }

    /** ListResponse {totalCount, list} of one page (pageIndex from 1). */
    static JsonObject page(List<JsonObject> rows, int pageIndex, int pageSize) {
        JsonArray list = new JsonArray();
        int from = Math.max(0, (pageIndex - 1) * pageSize);
        for (int i = from; i < rows.size() && i < from + pageSize; i++) list.add(rows.get(i));
        JsonObject out = new JsonObject();
        out.addProperty("totalCount", rows.size());
        out.add("list", list);
        return out;
    }

    private static boolean codeMatches(Store s, String phone, String code) {
        return phone != null && code != null && code.equals(s.smsCode(phone));
    }

    /**
     * A news row as the app's NewsItem reads it: publishedAt also as publishedAtAndroid (ms, local
     * time) and viewCount as fakedViewCount, the fields the news rows show.
     */
    static JsonObject news(JsonObject n) {
        JsonObject o = n.deepCopy();
        try {
            o.addProperty("publishedAtAndroid", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.US)
                    .parse(str(n, "publishedAt")).getTime());
        } catch (java.text.ParseException e) {
            o.addProperty("publishedAtAndroid", 0);
        }
        o.add("fakedViewCount", n.get("viewCount"));
        return o;
    }

    static String str(JsonObject o, String field) {
        JsonElement e = o == null ? null : o.get(field);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }
}
