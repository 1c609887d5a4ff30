package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Endpoints of the stand-in server (see {@link StubServer}) for the social and space screens
 * (ui/social, ui/dec): personal albums, article columns and articles, school activities and their
 * sign-up, follows and fans, the dynamics feeds with praise and comment, and a user's space home.
 * What the app posts is kept in tables of this area (schoolActivities, albums, photos, articleColumns, articles,
 * enlists, follows, dynamics, dynamicComments, dynamicPraises) and read back.
 */
public final class SocialEndpoints {

    static final String V1 = "newapi.school-portal.example/app-api/api/v1/";
    static final String V2 = "newapi.school-portal.example/app-api/api/v2/sdk_dynamic/";
    static final String V5 = "newapi.school-portal.example/app-api/api/app/v5/";
    static final String OLD = "class.school-portal.example/api/";

    private SocialEndpoints() {
    }

    public static void register(Router r) {
        registerOldFeeds(r);
        registerOldPosts(r);
        registerOldAlbums(r);
        registerSpaces(r);
        registerApps(r);
        registerPhotoUpload(r);
        // ---- personal albums
        r.get(V1 + "sdk_photo/albumlist", q -> Reply.ok(page(q, q.store().where("albums", "ownerId", q.qLong("ownerId", 0)))));
        r.get(V1 + "sdk_photo/album", q -> {
            JsonObject a = q.store().find("albums", "albumId", q.q("albumId"));
            return a == null ? Reply.fail(Reply.GONE, "相册不存在") : Reply.ok(a);
        });
        r.post(V1 + "sdk_photo/save-album", q -> {
            JsonObject in = q.jsonObject();
            if (str(in, "albumName").isEmpty()) return Reply.fail(Reply.REFUSED, "相册名称不能为空");
            JsonObject a = q.store().find("albums", "albumId", str(in, "albumId"));
            if (a == null) {
                a = new JsonObject();
                a.addProperty("photoCount", 0);
                a.addProperty("ownerId", q.userId());
                a.addProperty("ownerName", userName(q));
                a.addProperty("coverPatch", "");
                q.store().add("albums", "albumId", a);
            }
            a.addProperty("albumName", str(in, "albumName"));
            a.addProperty("description", str(in, "description"));
            a.addProperty("privacyStatus", in.has("privacy") ? in.get("privacy").getAsInt() : 0);
            return Reply.ok(null);
        });
        r.delete(V1 + "sdk_photo/delete-album", q -> {
            JsonObject a = q.store().find("albums", "albumId", q.q("albumId"));
            if (a == null) return Reply.fail(Reply.GONE, "相册不存在");
            q.store().table("albums").remove(a);
            return Reply.ok(null);
        });
        r.get(V1 + "sdk_photo/photolist", q -> Reply.ok(page(q, q.store().where("photos", "albumId", q.qLong("albumId", 0)))));

        // ---- article columns and articles of a user
        r.get(V1 + "sdk_article/categories", q -> Reply.ok(Store.array(q.store().where("articleColumns", "ownerId", q.qLong("ownerId", 0)))));
        r.post(V1 + "sdk_article/save-category", q -> {
            JsonObject in = q.jsonObject();
            String name = str(in, "cateName");
            if (name.isEmpty()) return Reply.fail(Reply.REFUSED, "栏目名称不能为空");
            JsonObject c = q.store().find("articleColumns", "categoryId", str(in, "cateId"));
            if (c == null) {
                c = new JsonObject();
                c.addProperty("ownerId", q.userId());
                c.addProperty("itemCount", 0);
                q.store().add("articleColumns", "categoryId", c);
            }
            c.addProperty("categoryName", name);
            return Reply.ok(c.get("categoryId").getAsString());
        });
        r.delete(V1 + "sdk_article/delete-category", q -> {
            JsonObject c = q.store().find("articleColumns", "categoryId", q.q("categoryId"));
            if (c == null) return Reply.fail(Reply.GONE, "栏目不存在");
            q.store().table("articleColumns").remove(c);
            return Reply.ok(null);
        });
        r.get(V1 + "sdk_article/settings", q -> Reply.ok(articleSettings(q.store(), "articleColumns", "ownerId",
                q.qLong("userId", 0), "随笔", "仅自己可见")));
        r.post(V1 + "sdk_article/create", q -> {
            JsonObject in = q.jsonObject();
            if (str(in, "subject").isEmpty()) return Reply.fail(Reply.REFUSED, "标题不能为空");
            in.addProperty("ownerId", q.userId());
            in.addProperty("ownerName", userName(q));
            q.store().add("articles", "articleId", in);
            return Reply.ok(null);
        });
        r.get(V1 + "sdk_article/article", q -> {
            JsonObject a = q.store().find("articles", "articleId", q.q("articleId"));
            return a == null ? Reply.fail(Reply.GONE, "文章不存在") : Reply.ok(a);
        });
        r.get(V1 + "sdk_article/category-articlelist", q -> {
            List<JsonObject> rows = new ArrayList<>();
            long categoryId = q.qLong("categoryId", 0);
            for (JsonObject a : q.store().where("articles", "ownerId", q.qLong("ownerId", 0))) {
                if (categoryId == 0 || str(a, "categoryId").equals(String.valueOf(categoryId))) rows.add(a);
            }
            return Reply.ok(page(q, rows));
        });

        // ---- school activities (one seeded for school 9001) and their sign-up
        if (r.store().table("schoolActivities").isEmpty()) {
            JsonObject a = new JsonObject();
            a.addProperty("activitiesId", 7101);
            a.addProperty("schoolId", 9001);
            a.addProperty("activitiesName", "校园读书节");
            a.addProperty("activitiesIntroduction", "全校师生共读一本书");
            a.addProperty("activitiesContent", "<p>读书节报名</p>");
            a.addProperty("beginDate", "2026-12-01");
            a.addProperty("endDate", "2099-12-31");
            a.addProperty("yuYueEndDate", "2099-12-31 23:59:59");
            r.store().table("schoolActivities").add(a);
        }
        r.get(V1 + "communityDynamic/school-activities", q -> Reply.ok(page(q, q.store().where("schoolActivities", "schoolId", q.qLong("schoolId", 0)))));
        r.get(V1 + "communityDynamic/school-activity", q -> {
            JsonObject a = activity(q);
            return a == null ? Reply.fail(Reply.GONE, "活动不存在") : Reply.ok(withActors(q, a));
        });
        r.get(V1 + "communityDynamic/school-activity-enlist", q -> {
            JsonObject a = activity(q);
            if (a == null) return Reply.fail(Reply.GONE, "活动不存在");
            for (JsonObject e : q.store().where("enlists", "activitiesId", q.q("activitiesId"))) {
                if (str(e, "userId").equals(String.valueOf(q.userId()))) return Reply.fail(Reply.REFUSED, "您已报名");
            }
            JsonObject e = new JsonObject();
            e.addProperty("activitiesId", q.qLong("activitiesId", 0));
            e.addProperty("userId", q.userId());
            e.addProperty("userName", userName(q));
            q.store().table("enlists").add(e);
            return Reply.ok(null);
        });
        r.get(V1 + "communityDynamic/school-activity-actors", q -> Reply.ok(page(q, q.store().where("enlists", "activitiesId", q.q("activitiesId")))));

        // ---- follows and fans
        r.get(V5 + "fansorfollow", q -> {
            long userId = q.qLong("userId", 0);
            boolean follows = q.qInt("fansorfollow", 1) == 1;
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject f : q.store().table("follows")) {
                long from = f.get("from").getAsLong(), to = f.get("to").getAsLong();
                if (follows ? from == userId : to == userId) {
                    JsonObject u = q.store().user(follows ? to : from);
                    JsonObject o = new JsonObject();
                    o.addProperty("userId", follows ? to : from);
                    o.addProperty("userName", u == null ? "" : str(u, "userName"));
                    o.addProperty("following", follows);
                    o.addProperty("followt", !follows);
                    rows.add(o);
                }
            }
            return Reply.ok(page(q, rows, "page"));
        });
        r.get(V5 + "SignAndFans", q -> {
            long userId = q.qLong("userId", 0);
            int fans = 0, follows = 0;
            for (JsonObject f : q.store().table("follows")) {
                if (f.get("to").getAsLong() == userId) fans++;
                if (f.get("from").getAsLong() == userId) follows++;
            }
            JsonObject o = new JsonObject();
            o.addProperty("fansCount", fans);
            o.addProperty("followCount", follows);
            o.addProperty("useId", userId);
            return Reply.ok(o);
        });
        r.post(V5 + "follow", q -> {
            long to = q.qLong("userId", 0);
            JsonObject found = null;
            for (JsonObject f : q.store().table("follows")) {
                if (f.get("from").getAsLong() == q.userId() && f.get("to").getAsLong() == to) found = f;
            }
            if ("true".equals(q.q("followType"))) {
                if (found == null) {
                    JsonObject f = new JsonObject();
                    f.addProperty("from", q.userId());
                    f.addProperty("to", to);
                    q.store().table("follows").add(f);
                }
            } else if (found != null) {
                q.store().table("follows").remove(found);
            }
            return Reply.ok(null);
        });

        // ---- dynamics feeds, praise and comment
        r.get(V2 + "user-dynamic-list", q -> Reply.ok(page(q, q.store().where("dynamics", "userId", q.qLong("userId", 0)))));
        r.get(V2 + "friend-dynamic-list", q -> Reply.ok(page(q, q.store().table("dynamics"))));
        r.get(V2 + "Dynamic/dynamic-list", q -> Reply.ok(page(q, q.store().table("dynamics"))));
        r.get("mobileapi.school-portal.example/Dynamic/dynamic-list", q -> Reply.ok(page(q, q.store().table("dynamics"))));
        r.get(V2 + "dynamic-one", q -> {
            JsonObject d = q.store().find("dynamics", "lineId", q.q("lineId"));
            return d == null ? Reply.fail(Reply.GONE, "动态已删除") : Reply.ok(d);
        });
        // a praise toggles: "1" when the user now praises the object, "0" when the praise was taken back
        r.post(V2 + "praise-v1", q -> {
            JsonObject in = q.jsonObject();
            JsonObject mine = null;
            for (JsonObject p : q.store().where("dynamicPraises", "cP_ObjectId", str(in, "cP_ObjectId"))) {
                if (p.get("userId").getAsLong() == q.userId()) mine = p;
            }
            JsonObject d = q.store().find("dynamics", "cP_ObjectId", str(in, "cP_ObjectId"));
            if (mine != null) {
                q.store().table("dynamicPraises").remove(mine);
                if (d != null) d.addProperty("praiseCount", d.get("praiseCount").getAsInt() - 1);
                return Reply.ok("0");
            }
            in.addProperty("userId", q.userId());
            in.addProperty("userName", userName(q));
            q.store().table("dynamicPraises").add(in);
            if (d != null) d.addProperty("praiseCount", d.get("praiseCount").getAsInt() + 1);
            return Reply.ok("1");
        });
        // a dynamic's comments and praisers: rows posted above whose cP_ObjectId is the dynamic's
        r.get(V2 + "comments", q -> Reply.ok(Store.array(q.store().where("dynamicComments", "cP_ObjectId", q.q("objectId")))));
        r.get(V2 + "praisers", q -> Reply.ok(Store.array(q.store().where("dynamicPraises", "cP_ObjectId", q.q("objectId")))));
        r.post(V2 + "comment-v1", q -> {
            JsonObject in = q.jsonObject();
            if (str(in, "body").isEmpty()) return Reply.fail(Reply.REFUSED, "评论内容不能为空");
            in.addProperty("userId", q.userId());
            in.addProperty("author", userName(q));
            q.store().add("dynamicComments", "commenId", in);
            return Reply.ok(in.get("commenId").getAsString());
        });
        r.get(V2 + "myspace-home", q -> {
            long userId = q.qLong("userId", 0);
            JsonObject u = q.store().user(userId);
            JsonObject home = new JsonObject();
            home.addProperty("userName", u == null ? "" : str(u, "userName"));
            home.add("articles", Store.array(q.store().where("articles", "ownerId", userId)));
            home.add("photos", Store.array(q.store().where("photos", "ownerId", userId)));
            return Reply.ok(home);
        });
    }

    /**
     * The old community feeds (class/api/Dynamic*, xUtils): rows of table communityDynamics in the old
     * capitalised shape, newest first, in the old {st, msg:{totalCount, count, list}} envelope. The
     * "update" flag (a refresh) gives the rows newer than lastId, otherwise the page older than lastId.
     */
    static void registerOldFeeds(Router r) {
        r.get(OLD + "DynamicCommunity", q -> feed(q, dynamics(q), q.q("token")));
        r.get(OLD + "DynamicMe", q -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject d : dynamics(q)) if (str(d, "UserId").equals(q.q("userId"))) rows.add(d);
            return feed(q, rows, q.q("token"));
        });
        r.get(OLD + "DynamicFriend", q -> {
            long me = q.userId();
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject d : dynamics(q)) {
                for (JsonObject f : q.store().table("follows")) {
                    if (f.get("from").getAsLong() == me && f.get("to").getAsLong() == d.get("UserId").getAsLong()) rows.add(d);
                }
            }
            return feed(q, rows, q.q("type"));
        });
        r.get(OLD + "GetActivityBlogThread", q -> {
            JsonObject d = q.store().find("communityDynamics", "ObjectId", q.q("logId"));
            JsonObject msg = new JsonObject();
            msg.add("list", d);
            return Reply.json(old(d == null ? 1 : 0, msg));
        });
        r.get(OLD + "GetBlogComment", q -> {
            List<JsonObject> rows = q.store().where("communityComments", "CommentedObjectId", q.q("blogThreadsId"));
            return Reply.json(old(0, list(rows)));
        });
        r.post(OLD + "AddComment", q -> {
            Reply topic = DeskEndpoints.topicComment(q);
            if (topic != null) return topic;
            JsonObject c = new JsonObject();
            if (q.form("body") == null || q.form("body").isEmpty()) return Reply.json(old(1, new JsonObject()));
            JsonObject u = q.store().user(Long.parseLong(q.form("userId")));
            c.addProperty("UserId", q.form("userId"));
            c.addProperty("Author", u == null ? "" : str(u, "userName"));
            c.addProperty("CommentedObjectId", q.form("commentedObjectId"));
            c.addProperty("ParentId", q.form("parentId"));
            c.addProperty("Body", q.form("body"));
            q.store().add("communityComments", "CommenId", c);
            JsonObject d = q.store().find("communityDynamics", "ObjectId", q.form("commentedObjectId"));
            if (d != null) d.addProperty("CommentCount", d.get("CommentCount").getAsInt() + 1);
            JsonObject o = new JsonObject();
            o.addProperty("st", 0);
            o.addProperty("msg", "评论成功");
            o.add("objectId", c.get("CommenId"));
            return Reply.json(o);
        });
        r.post(OLD + "AddPraise", q -> {
            Reply topic = DeskEndpoints.topicPraise(q);
            if (topic != null) return topic;
            JsonObject u = q.store().userByToken(q.form("toKen"));
            if (u == null) return Reply.json(msg(1, "登录已失效"));
            JsonObject d = q.store().find("communityDynamics", "ObjectId", q.form("objectId"));
            if (d == null) return Reply.json(msg(1, "动态已删除"));
            JsonObject p = new JsonObject();
            p.add("UserId", u.get("id"));
            p.addProperty("ObjectId", q.form("objectId"));
            q.store().table("communityPraises").add(p);
            d.addProperty("PraiseCount", d.get("PraiseCount").getAsInt() + 1);
            return Reply.json(msg(0, "点赞成功"));
        });
    }

    /**
     * Class and school spaces: the signed-in user's classes, a class's home (photos, logs, resources),
     * its albums, album photos and resources (tables spaceClassAlbums, spaceClassPhotos, classSources,
     * classArchives; DeskEndpoints keeps the old API's class albums apart, in classAlbums), the class
     * dynamics (table classDynamics) and a school's home.
     */
    static void registerSpaces(Router r) {
        r.get(V1 + "communityDynamic/class-classlist", q -> {
            JsonObject me = q.user();
            if (me == null) return Reply.notSignedIn();
            JsonArray out = new JsonArray();
            for (JsonElement id : me.getAsJsonArray("classIds")) {
                JsonObject c = q.store().clazz(id.getAsLong());
                if (c == null) continue;
                JsonObject o = new JsonObject();
                o.add("classId", c.get("classId"));
                o.add("classAlias", c.get("classAlias"));
                o.add("className", c.get("classAlias"));
                out.add(o);
            }
            return Reply.ok(out);
        });
        r.get(V1 + "communityDynamic/class-home", q -> {
            String classId = q.q("classId");
            JsonObject home = new JsonObject();
            home.add("photos", Store.array(first(q.store().where("spaceClassPhotos", "classId", classId), q.qInt("photoCount", 0))));
            home.add("archives", Store.array(first(q.store().where("classArchives", "classId", classId), q.qInt("archiveCount", 0))));
            home.add("sources", Store.array(first(q.store().where("classSources", "classId", classId), q.qInt("sourceCount", 0))));
            return Reply.ok(home);
        });
        r.get(V1 + "communityDynamic/albumlist", q -> Reply.ok(Store.array(q.store().where("spaceClassAlbums", "classId", q.q("classId")))));
        // album management (authority 6) is the class master's
        r.get(V1 + "classes/authority", q -> {
            JsonObject c = q.store().clazz(q.qLong("classId", 0));
            JsonObject a = new JsonObject();
            a.addProperty("authId", 6);
            a.addProperty("authName", "相册管理");
            a.addProperty("isOwn", c != null && c.get("masterId").getAsLong() == q.qLong("userId", -1));
            JsonArray out = new JsonArray();
            out.add(a);
            return Reply.ok(out);
        });
        r.get(V1 + "communityDynamic/class-album-photos", q -> Reply.ok(page(q, q.store().where("spaceClassPhotos", "albumId", q.q("albumId")))));
        r.get(V1 + "communityDynamic/class-sources", q -> Reply.ok(page(q, q.store().where("classSources", "classId", q.q("classId")))));
        r.get(V1 + "communityDynamic/class-archives", q -> Reply.ok(page(q, q.store().where("classArchives", "classId", q.q("classId")))));
        r.post("mobileapi.school-portal.example/Dynamic/list", q -> {
            JsonObject in = q.jsonObject();
            String classId = str(in, "classId");
            List<JsonObject> rows = classId.isEmpty() ? q.store().table("classDynamics") : q.store().where("classDynamics", "classId", classId);
            return Reply.ok(Store.array(rows));
        });
        r.get(V1 + "communityDynamic/school-home", q -> {
            String schoolId = q.q("schoolId");
            JsonObject home = new JsonObject();
            home.addProperty("schoolFace", "");
            home.add("announcements", new JsonArray());
            home.add("photos", new JsonArray());
            home.add("activities", Store.array(first(q.store().where("schoolActivities", "schoolId", schoolId), q.qInt("activityCount", 0))));
            home.add("news", new JsonArray());
            home.add("archives", new JsonArray());
            return Reply.ok(home);
        });
        // a class's article columns (table classArticleColumns, a first one made for a class that has
        // none) and who may see a post, for posting into a class space
        r.get(V1 + "communityDynamic/article-settings", q -> {
            long classId = q.qLong("classId", 0);
            if (q.store().clazz(classId) == null) return Reply.fail(Reply.GONE, "班级不存在");
            return Reply.ok(articleSettings(q.store(), "classArticleColumns", "classId", classId, "班级文章", "仅班级成员可见"));
        });
        // an article written into a class space: kept as the class's archive and shown as its dynamic
        r.post(V1 + "communityDynamic/create-log-new-new", q -> {
            JsonObject in = q.jsonObject();
            JsonObject vm = in.has("createArchiveClassVM") && in.get("createArchiveClassVM").isJsonObject() ? in.getAsJsonObject("createArchiveClassVM") : null;
            if (vm == null || q.store().clazz(vm.get("classId").getAsLong()) == null) return Reply.fail(Reply.REFUSED, "请选择班级");
            if (str(vm, "archiveTitle").isEmpty()) return Reply.fail(Reply.REFUSED, "标题不能为空");
            String now = java.time.LocalDateTime.now().withNano(0).toString().replace('T', ' ');
            JsonObject archive = new JsonObject();
            archive.add("classId", vm.get("classId"));
            archive.add("categoryId", vm.get("categoryId"));
            archive.addProperty("title", str(vm, "archiveTitle"));
            archive.addProperty("archiveTitle", str(vm, "archiveTitle"));
            archive.addProperty("archiveText", str(vm, "archiveText"));
            archive.addProperty("userId", q.userId());
            archive.addProperty("userName", userName(q));
            archive.addProperty("pubTime", now);
            q.store().add("classArchives", "archiveId", archive);
            JsonObject content = new JsonObject();
            content.addProperty("title", str(vm, "archiveTitle"));
            content.addProperty("summary", str(vm, "archiveText"));
            JsonObject logContent = new JsonObject();
            logContent.add("content", content);
            logContent.add("attachments", vm.has("attachments") && vm.get("attachments").isJsonArray() ? vm.get("attachments") : new JsonArray());
            JsonObject none = new JsonObject();
            none.add("list", new JsonArray());
            logContent.add("comment", none);
            JsonObject praises = none.deepCopy();
            praises.addProperty("isPraise", false);
            logContent.add("praises", praises);
            JsonObject d = new JsonObject();
            d.add("classId", vm.get("classId"));
            d.addProperty("userId", q.userId());
            d.addProperty("userName", userName(q));
            d.addProperty("logTypeId", 1);
            d.addProperty("logTime", now);
            d.add("extObjectId", archive.get("archiveId"));
            d.add("logContent", logContent);
            q.store().add("classDynamics", "logId", d);
            return Reply.ok(null);
        });
    }

    /**
     * A teacher's app categories (the seed apps of the user's role in two groups by sortId, each app
     * hidden as the user last set it in table appStatuses), setting apps hidden or shown, and
     * replacing an app of the home grid (kept in table homeHotReplaces).
     */
    static void registerApps(Router r) {
        String app = "mobileapi.school-portal.example/app/v1/";
        r.get(app + "userapplist_all", q -> {
            JsonObject u = q.user();
            if (u == null) return Reply.notSignedIn();
            JsonArray groups = new JsonArray();
            String[] names = {"常用应用", "更多应用"};
            for (int sort = 1; sort <= names.length; sort++) {
                JsonArray apps = new JsonArray();
                for (JsonObject a : q.store().where("apps", "roles", u.get("userRole").getAsInt())) {
                    if (a.get("sortId").getAsInt() != sort) continue;
                    JsonObject o = a.deepCopy();
                    o.addProperty("available", true);
                    boolean hidden = false;
                    for (JsonObject st : q.store().where("appStatuses", "userId", q.userId())) {
                        if (st.get("applicationId").getAsLong() == a.get("applicationId").getAsLong()) hidden = st.get("statusId").getAsInt() == 1;
                    }
                    o.addProperty("hidden", hidden);
                    apps.add(o);
                }
                JsonObject g = new JsonObject();
                g.addProperty("groupId", sort);
                g.addProperty("groupName", names[sort - 1]);
                g.add("apps", apps);
                groups.add(g);
            }
            return Reply.ok(groups);
        });
        r.post(app + "userhomeapps_setstatus", q -> {
            if (q.user() == null) return Reply.notSignedIn();
            for (JsonElement e : q.json().getAsJsonArray()) {
                JsonObject st = e.getAsJsonObject();
                JsonObject old = null;
                for (JsonObject row : q.store().where("appStatuses", "userId", q.userId())) {
                    if (row.get("applicationId").getAsLong() == st.get("applicationId").getAsLong()) old = row;
                }
                if (old != null) q.store().table("appStatuses").remove(old);
                st.addProperty("userId", q.userId());
                q.store().table("appStatuses").add(st);
            }
            return Reply.ok(null);
        });
        r.post(app + "userhomeapps_top_replace", q -> {
            if (q.user() == null) return Reply.notSignedIn();
            JsonObject in = q.jsonObject();
            in.addProperty("userId", q.userId());
            q.store().table("homeHotReplaces").add(in);
            return Reply.ok(null);
        });
    }

    /**
     * A photo uploaded into a personal album (table photos, the album's count raised); the last photo
     * of a batch (isGeneratorDynamic) also makes a photo dynamic of the batch in table dynamics.
     */
    static void registerPhotoUpload(Router r) {
        r.post("imageapi.school-portal.example/app-api/api/v1/sdk_photo/upload-image", q -> {
            JsonObject u = q.user();
            if (u == null) return Reply.notSignedIn();
            Req.Part file = q.part(null);
            if (file == null || file.bytes.length == 0) return Reply.fail(Reply.REFUSED, "请选择图片");
            JsonObject album = q.store().find("albums", "albumId", q.q("albumId"));
            if (album == null) return Reply.fail(Reply.GONE, "相册不存在");
            JsonObject photo = new JsonObject();
            photo.addProperty("albumId", q.qLong("albumId", 0));
            photo.addProperty("ownerId", q.userId());
            photo.addProperty("ownerName", str(u, "userName"));
            photo.addProperty("batchId", q.q("batchId"));
            photo.addProperty("description", q.q("description"));
            q.store().add("photos", "photoId", photo);
            photo.addProperty("path", "http://image.school-portal.example/photo/" + photo.get("photoId").getAsString() + ".jpg");
            q.store().putFile(str(photo, "path"), file.contentType, file.bytes);
            album.addProperty("photoCount", album.get("photoCount").getAsInt() + 1);
            if ("true".equals(q.q("isGeneratorDynamic"))) {
                List<JsonObject> batch = q.store().where("photos", "batchId", q.q("batchId"));
                StringBuilder files = new StringBuilder();
                for (JsonObject p : batch) files.append(files.length() == 0 ? "" : ",").append(str(p, "path"));
                JsonObject t = new JsonObject();
                t.addProperty("author", str(u, "userName"));
                t.addProperty("ownerId", q.userId());
                t.addProperty("albumname", str(album, "albumName"));
                t.addProperty("photocount", batch.size());
                t.addProperty("summary", q.q("description"));
                t.addProperty("filelist", files.toString());
                JsonObject d = new JsonObject();
                d.addProperty("userId", q.userId());
                d.addProperty("tenantTypeId", 100301);
                d.addProperty("pubTime", java.time.LocalDateTime.now().withNano(0).toString().replace('T', ' '));
                d.addProperty("isAllowComment", true);
                d.add("templateData", t);
                d.add("praiseList", new JsonArray());
                d.add("commentList", new JsonArray());
                q.store().add("dynamics", "lineId", d);
                d.add("cP_ObjectId", d.get("lineId"));
                q.store().table("dynamics").remove(d);
                q.store().table("dynamics").add(0, d);
            }
            return Reply.ok(photo.get("photoId").getAsString());
        });
    }

    private static List<JsonObject> first(List<JsonObject> rows, int count) {
        return rows.subList(0, Math.min(Math.max(count, 0), rows.size()));
    }

    /**
     * Posting to the old community feed: a log (class/api/SendArticle) becomes a row of
     * communityDynamics (a microblog, class/api/SendMicroblog, is kept by DeskEndpoints in topicBlogs
     * and read into the feeds by {@link #dynamics}); the @friend picker reads the
     * user's follows (home/Api/GetFollows, old capitalised shape).
     */
    static void registerOldPosts(Router r) {
        r.post(OLD + "SendArticle", q -> post(q, q.form("userId"), 2, q.form("subject"), q.form("body")));
        r.get("home.school-portal.example/Api/GetFollows", q -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject f : q.store().table("follows")) {
                if (f.get("from").getAsLong() != q.qLong("userId", 0)) continue;
                JsonObject u = q.store().user(f.get("to").getAsLong());
                JsonObject o = new JsonObject();
                o.add("UserId", f.get("to"));
                o.addProperty("UserName", u == null ? "" : str(u, "userName"));
                o.addProperty("PictureUrl", "");
                o.addProperty("Roles", u == null ? "" : str(u, "userRole"));
                rows.add(o);
            }
            int index = Math.max(1, q.qInt("pageindex", 1));
            return Reply.json(old(0, list(rows.subList(Math.min(rows.size(), (index - 1) * 20), Math.min(rows.size(), index * 20)))));
        });
    }

    /**
     * The old album picker and photo upload (Class/AlbumList, Class/CreateAlbum, Class/UploadToAlbum with a
     * hand-written multipart body: ToKen, Description, AlbumsId, File): the personal albums of table albums in
     * the old capitalised shape; a new album joins them; an upload adds a row to photos (its file kept at its
     * path) and raises the album's count.
     */
    static void registerOldAlbums(Router r) {
        r.get("*/Class/AlbumList", q -> {
            if (q.store().userByToken(q.q("ToKen")) == null) return Reply.json(msg(1, "登录已失效"));
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject a : q.store().where("albums", "ownerId", q.qLong("UserId", 0))) {
                JsonObject o = new JsonObject();
                o.add("AlbumId", a.get("albumId"));
                o.addProperty("AlbumName", str(a, "albumName"));
                o.add("PhotoCount", a.get("photoCount"));
                o.addProperty("CoverId", 0);
                o.addProperty("CoverPatch", str(a, "coverPatch"));
                o.addProperty("Description", str(a, "description"));
                o.addProperty("DateTime", str(a, "createTime"));
                rows.add(o);
            }
            return Reply.json(old(0, list(rows)));
        });
        r.post("*/Class/CreateAlbum", q -> {
            JsonObject u = q.store().find("users", "id", q.form("UserId"));
            if (u == null) return Reply.json(msg(1, "用户不存在"));
            if (q.form("AlbumsName") == null || q.form("AlbumsName").trim().isEmpty()) return Reply.json(msg(1, "请输入相册名称"));
            JsonObject a = new JsonObject();
            a.addProperty("photoCount", 0);
            a.add("ownerId", u.get("id"));
            a.addProperty("ownerName", str(u, "userName"));
            a.addProperty("coverPatch", "");
            a.addProperty("albumName", q.form("AlbumsName"));
            a.addProperty("description", q.form("Description") == null ? "" : q.form("Description"));
            a.addProperty("privacyStatus", 0);
            a.addProperty("createTime", java.time.LocalDateTime.now().withNano(0).toString().replace('T', ' '));
            q.store().add("albums", "albumId", a);
            return Reply.json(msg(0, "创建成功"));
        });
        r.post("*/Class/UploadToAlbum", q -> {
            Req.Part token = q.part("ToKen"), albumId = q.part("AlbumsId"), file = q.part("File");
            JsonObject u = token == null ? null : q.store().userByToken(new String(token.bytes, java.nio.charset.StandardCharsets.UTF_8));
            if (u == null) return Reply.json(msg(1, "登录已失效"));
            JsonObject album = albumId == null ? null : q.store().find("albums", "albumId", new String(albumId.bytes, java.nio.charset.StandardCharsets.UTF_8));
            if (album == null) return Reply.json(msg(1, "相册不存在"));
            if (file == null || file.bytes.length == 0) return Reply.json(msg(1, "请选择图片"));
            JsonObject photo = new JsonObject();
            photo.add("albumId", album.get("albumId"));
            photo.add("ownerId", u.get("id"));
            photo.addProperty("ownerName", str(u, "userName"));
            Req.Part description = q.part("Description");
            photo.addProperty("description", description == null ? "" : new String(description.bytes, java.nio.charset.StandardCharsets.UTF_8));
            q.store().add("photos", "photoId", photo);
            String name = photo.get("photoId").getAsString() + ".jpg";
            photo.addProperty("path", "http://image.school-portal.example/photo/" + name);
            q.store().putFile(str(photo, "path"), file.contentType, file.bytes);
            album.addProperty("photoCount", album.get("photoCount").getAsInt() + 1);
            JsonObject m = new JsonObject();
            m.addProperty("ImageName", name);
            m.add("ImageUrl", photo.get("path"));
            return Reply.json(old(0, m));
        });
    }

    private static Reply post(Req q, String userId, int typeId, String title, String body) {
        JsonObject u = userId == null ? null : q.store().user(Long.parseLong(userId));
        if (u == null) return Reply.json(msg(1, "用户不存在"));
        if (body == null || body.isEmpty()) return Reply.json(msg(1, "内容不能为空"));
        JsonObject d = new JsonObject();
        long id = q.store().nextId();
        d.addProperty("ActivityId", id);
        d.addProperty("ObjectId", String.valueOf(id));
        d.addProperty("TypeId", typeId);
        d.add("UserId", u.get("id"));
        d.addProperty("UserName", str(u, "userName"));
        d.addProperty("Title", title);
        d.addProperty("Body", body);
        d.addProperty("DateTime", java.time.LocalDateTime.now().withNano(0).toString().replace('T', ' '));
        d.addProperty("PraiseCount", 0);
        d.addProperty("CommentCount", 0);
        q.store().table("communityDynamics").add(d);
        JsonObject o = msg(0, "发表成功");
        o.addProperty("objectId", id);
        return Reply.json(o);
    }

    /** The rows of communityDynamics and, as microblog dynamics (type 1), the microblogs of topicBlogs. */
    private static List<JsonObject> dynamics(Req q) {
        List<JsonObject> rows = new ArrayList<>(q.store().table("communityDynamics"));
        for (JsonObject b : q.store().table("topicBlogs")) {
            JsonObject d = b.deepCopy();
            d.add("ActivityId", b.get("MicroblogId"));
            d.addProperty("ObjectId", str(b, "MicroblogId"));
            d.addProperty("TypeId", 1);
            if (str(d, "PictureUrl").isEmpty()) d.remove("PictureUrl"); // no face: the feed shows its default
            rows.add(d);
        }
        return rows;
    }

    private static Reply feed(Req q, List<JsonObject> rows, String update) {
        long lastId = q.qLong("lastId", 0);
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject d : rows) {
            long id = d.get("ActivityId").getAsLong();
            if (lastId == 0 || ("true".equals(update) ? id > lastId : id < lastId)) out.add(d);
        }
        out.sort((a, b) -> Long.compare(b.get("ActivityId").getAsLong(), a.get("ActivityId").getAsLong()));
        int size = q.qInt("pageSize", 20);
        return Reply.json(old(0, list(out.subList(0, Math.min(size, out.size())))));
    }

    private static JsonObject list(List<JsonObject> rows) {
        JsonObject msg = new JsonObject();
        msg.addProperty("totalCount", rows.size());
        msg.addProperty("count", rows.size());
        msg.add("list", Store.array(rows));
        return msg;
    }

    private static JsonObject old(int st, JsonElement msg) {
        JsonObject o = new JsonObject();
        o.addProperty("st", st);
        o.add("msg", msg);
        return o;
    }

    private static JsonObject msg(int st, String text) {
        JsonObject o = new JsonObject();
        o.addProperty("st", st);
        o.addProperty("msg", text);
        return o;
    }

    private static JsonObject activity(Req q) {
        return q.store().find("schoolActivities", "activitiesId", q.q("activitiesId"));
    }

    private static JsonObject withActors(Req q, JsonObject a) {
        JsonObject o = a.deepCopy();
        List<JsonObject> actors = q.store().where("enlists", "activitiesId", q.q("activitiesId"));
        o.addProperty("actorCount", actors.size());
        o.add("actors", Store.array(actors));
        return o;
    }

    private static JsonArray page(Req q, List<JsonObject> rows) {
        return page(q, rows, "pageIndex");
    }

    /** One page of rows (1-based page index; a page size of 0 or none gives all). */
    private static JsonArray page(Req q, List<JsonObject> rows, String indexName) {
        int size = q.qInt("pageSize", 0), index = Math.max(1, q.qInt(indexName, 1));
        if (size <= 0) return Store.array(rows);
        int from = Math.min(rows.size(), (index - 1) * size);
        return Store.array(rows.subList(from, Math.min(rows.size(), from + size)));
    }

    private static String userName(Req q) {
        JsonObject u = q.user();
        return u == null ? "" : str(u, "userName");
    }

    private static String str(JsonObject o, String field) {
        if (o == null) return "";
        JsonElement e = o.get(field);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    /** Article settings: the owner's columns in the table (a first one made for an owner that has none) and who may see a post. */
    private static JsonObject articleSettings(Store store, String table, String ownerKey, long ownerId, String firstColumn, String privateName) {
        if (store.where(table, ownerKey, ownerId).isEmpty()) {
            JsonObject c = new JsonObject();
            c.addProperty(ownerKey, ownerId);
            c.addProperty("categoryName", firstColumn);
            c.addProperty("itemCount", 0);
            store.add(table, "categoryId", c);
        }
        JsonObject settings = new JsonObject();
        settings.add("archiveCategories", Store.array(store.where(table, ownerKey, ownerId)));
        JsonArray privacy = new JsonArray();
        String[] names = {"所有人可见", privateName};
        for (int i = 0; i < names.length; i++) {
            JsonObject o = new JsonObject();
            o.addProperty("id", i == 0 ? 2 : 1);
            o.addProperty("name", names[i]);
            privacy.add(o);
        }
        settings.add("articlePrivacys", privacy);
        return settings;
    }
}
