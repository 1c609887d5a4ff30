/*
 * Registers request handlers on a Router for the desk and notice screens, each one reading the
 * signed-in user and the query, form, JSON or multipart input from a Req and answering through
 * Reply in one of several envelope shapes (ok, result/msg, st/msg, or result/count/messages). All
 * state lives in the shared Store's named tables: publish writes one noticeBatches row plus a deep
 * copy of it per receiver into noticeReceived, the received, like and feedback handlers then
 * update those copies and raise the batch's feedback counters, and sent-classes sets
 * newFeedbackCount back to zero. The older send paths write one oldNotices row plus the
 * oldReceived rows chosen by receiversOf, and receivedOld marks every row it returns as read.
 * Lists are put newest first by reversing the order the Store gives back and are then cut by page,
 * whose index starts at 1. The topics, the parents-school articles and a default class album are
 * seeded into their tables when they are first requested.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Endpoints of the stand-in server (see {@link StubServer}) for the desk and notice area: the
 * home-school hub, sending notices and homework (Retrofit {@code Api}: notifyMsg/*, message/*),
 * received notices with like and feedback, and the old class notices ({@code UrlConst.CLASSNOTICE*}).
 * A sent notice is kept as one row of table "noticeBatches" plus one row per receiver in
 * "noticeReceived" (its detailId); class notices and their replies are kept in "classNotices".
 */
public final class DeskEndpoints {

    static final String V1 = "newapi.school-portal.example/app-api/api/v1/";
    static final String MOBILE = "mobileapi.school-portal.example/";

    private DeskEndpoints() {
    }

    public static void register(Router r) {
        // ---- sending (NoticeCreateActivity)
        r.get(V1 + "users/teacher-msgpermission", q -> {
            // Teachers may send to parents, parent groups, teachers and teacher groups (featureIds the app knows).
            JsonArray out = new JsonArray();
            JsonObject me = q.user();
            if (me == null || me.get("userRole").getAsInt() < 3) return Reply.ok(out);
            String[][] features = {{"8002", "发给家长"}, {"8005", "发给家长群组"}, {"8004", "发给教师"}, {"8010", "发给教师群组"}};
            for (String[] f : features) {
                JsonObject o = new JsonObject();
                o.addProperty("featureId", Integer.parseInt(f[0]));
                o.addProperty("featureName", f[1]);
                out.add(o);
            }
            return Reply.ok(out);
        });
        r.get(V1 + "schools/msgNum", q -> Reply.ok(500));
        r.get(V1 + "classes/subject-classes", q -> Reply.ok(classesOf(q, false)));
        r.get(MOBILE + "users/notify/classAndClassMembers", q -> Reply.ok(classesOf(q, true)));
        r.get(MOBILE + "users/notify/teacherList-byTeacher", q -> Reply.ok(new JsonArray()));
        r.get(MOBILE + "users/teacher-groupAndMembers", q -> Reply.ok(new JsonArray()));
        r.post(V1 + "notifyMsg/PostPublishToTeacherV1", DeskEndpoints::publish);
        r.post(V1 + "notifyMsg/PostPublishToClassSomeV1", DeskEndpoints::publish);
        r.post(V1 + "notifyMsg/PostPublishToClassesV5_0", DeskEndpoints::publish);
        r.post(MOBILE + "message/add-point", q -> Reply.ok(new JsonObject()));

        // ---- sent lists (NoticeSendListActivity, WorkListTeacherActivity)
        r.get(MOBILE + "message/sent-list", q -> {
            if (q.user() == null) return Reply.notSignedIn();
            String type = q.q("msgType");
            JsonArray list = new JsonArray();
            int feedback = 0;
            for (JsonObject b : reversed(q.store().where("noticeBatches", "senderId", q.userId()))) {
                if (type != null && !type.equals(str(b, "msgType"))) continue;
                list.add(b);
                feedback += b.get("newFeedbackCount").getAsInt();
            }
            JsonObject out = new JsonObject();
            out.addProperty("newFeedbackTotalCount", feedback);
            out.add("list", page(list, q.qInt("pageIndex", 1), q.qInt("pageSize", 20)));
            return Reply.ok(out);
        });
        r.get(MOBILE + "message/sent-classes/{batchId}", q -> {
            JsonObject b = q.store().find("noticeBatches", "batchId", q.param("batchId"));
            if (b == null) return Reply.fail(Reply.GONE, "通知不存在");
            JsonObject g = new JsonObject();
            g.addProperty("groupId", "1");
            g.addProperty("groupName", "接收人");
            JsonArray users = new JsonArray();
            int done = 0;
            for (JsonObject d : q.store().where("noticeReceived", "batchId", str(b, "batchId"))) {
                JsonObject u = new JsonObject();
                u.addProperty("userId", d.get("receiverId").getAsLong());
                u.addProperty("userName", str(d, "receiverName"));
                u.addProperty("isFeedback", d.get("isFeedback").getAsBoolean());
                u.addProperty("feedbackImage", str(d, "feedbackImage"));
                u.addProperty("feedbackAudio", str(d, "feedbackAudio"));
                if (d.get("isFeedback").getAsBoolean()) done++;
                users.add(u);
            }
            g.add("users", users);
            g.addProperty("feedbackCount", done);
            g.addProperty("notFeedbackCount", users.size() - done);
            b.addProperty("newFeedbackCount", 0);
            JsonArray out = new JsonArray();
            out.add(g);
            return Reply.ok(out);
        });
        r.post(MOBILE + "message/sent-repush", q -> {
            JsonObject b = q.store().find("noticeBatches", "batchId", q.q("batchId"));
            if (b == null) return Reply.fail(Reply.GONE, "通知不存在");
            b.addProperty("repushCount", b.has("repushCount") ? b.get("repushCount").getAsInt() + 1 : 1);
            return Reply.ok(new JsonObject());
        });

        // ---- received (HomeSchoolActivity, NoticeReceiveListActivity, WorkListActivity)
        r.get(MOBILE + "message/latest-feedback-received-count", q -> {
            if (q.user() == null) return Reply.notSignedIn();
            List<String> types = q.q("msgTypes") == null ? null : Arrays.asList(q.q("msgTypes").split(","));
            int received = 0, feedback = 0;
            for (JsonObject d : q.store().where("noticeReceived", "receiverId", q.userId())) {
                if ((types == null || types.contains(str(d, "msgType"))) && !d.get("read").getAsBoolean()) received++;
            }
            for (JsonObject b : q.store().where("noticeBatches", "senderId", q.userId())) {
                if (types == null || types.contains(str(b, "msgType"))) feedback += b.get("newFeedbackCount").getAsInt();
            }
            JsonObject out = new JsonObject();
            out.addProperty("latestFeedbackCount", feedback);
            out.addProperty("latestReceivedCount", received);
            return Reply.ok(out);
        });
        r.get(V1 + "messages/received-list", q -> {
            if (q.user() == null) return Reply.notSignedIn();
            List<String> types = q.q("msgTypes") == null ? null : Arrays.asList(q.q("msgTypes").split(","));
            boolean starred = "true".equals(q.q("isStarred"));
            boolean markRead = "true".equals(q.q("isUpdateReadStatus"));
            JsonArray list = new JsonArray();
            for (JsonObject d : reversed(q.store().where("noticeReceived", "receiverId", q.userId()))) {
                if (types != null && !types.contains(str(d, "msgType"))) continue;
                if (starred && !d.get("liked").getAsBoolean()) continue;
                if (markRead) d.addProperty("read", true);
                list.add(d);
            }
            return Reply.ok(page(list, q.qInt("pageIndex", 1), q.qInt("pageSize", 20)));
        });
        r.post(V1 + "messages/like/{detailId}", q -> {
            JsonObject d = q.store().find("noticeReceived", "detailId", q.param("detailId"));
            if (d == null) return Reply.fail(Reply.GONE, "通知不存在");
            d.addProperty("liked", "true".equals(q.q("isLike")));
            return Reply.ok(new JsonObject());
        });
        r.post(MOBILE + "message/feedback-v2/{detailId}", q -> {
            JsonObject d = q.store().find("noticeReceived", "detailId", q.param("detailId"));
            if (d == null) return Reply.fail(Reply.GONE, "通知不存在");
            JsonObject f = q.jsonObject();
            d.addProperty("isFeedback", true);
            d.addProperty("feedbackImage", str(f, "image"));
            d.addProperty("feedbackAudio", str(f, "audio"));
            JsonObject b = q.store().find("noticeBatches", "batchId", str(d, "batchId"));
            if (b != null) {
                b.addProperty("feedbackCount", b.get("feedbackCount").getAsInt() + 1);
                b.addProperty("newFeedbackCount", b.get("newFeedbackCount").getAsInt() + 1);
            }
            return Reply.ok(new JsonObject());
        });
        // Feedback images and voice (UploadImageActivity, UploadAudioActivity) and notice files (FileUtil.uploadFiles).
        r.post("imageapi.school-portal.example/app-api/api/v1/public/files/upload_v2", q -> {
            String path = q.q("bizType") + "/" + q.store().nextId();
            JsonObject f = new JsonObject();
            f.addProperty("path", path);
            f.addProperty("bizType", q.q("bizType"));
            f.addProperty("size", q.body.length);
            q.store().table("uploads").add(f);
            Req.Part file = q.part(null);
            if (file != null) q.store().putFile("http://image.school.example/" + path, file.contentType, file.bytes);
            JsonObject o = new JsonObject();
            o.addProperty("path", path);
            JsonArray out = new JsonArray();
            out.add(o);
            return Reply.ok(out);
        });
        r.get(V1 + "messages/msgReplyList", q -> Reply.ok(Store.array(q.store().table("textReplies"))));

        // ---- my class (MyClassActivity, ClassInfoFragment, ClassMemberFragment, ClassMemberActivity)
        r.get(V1 + "classes/type", q -> Reply.ok(choices("1", "小学", "2", "初中", "3", "高中")));
        r.get(V1 + "classes/grade-year", q -> {
            int year = java.util.Calendar.getInstance().get(java.util.Calendar.YEAR);
            return Reply.ok(choices(String.valueOf(year), year + "级", String.valueOf(year - 1), (year - 1) + "级"));
        });
        r.put(V1 + "classes/{classId}", q -> {
            JsonObject c = q.store().clazz(q.paramLong("classId"));
            if (c == null) return Reply.fail(Reply.GONE, "班级不存在");
            for (java.util.Map.Entry<String, JsonElement> e : q.jsonObject().entrySet()) c.add(e.getKey(), e.getValue());
            return Reply.ok(new JsonObject());
        });
        r.delete(V1 + "classes/{classId}/members/{userId}", q -> {
            JsonObject u = q.store().user(q.paramLong("userId"));
            JsonElement id = new com.google.gson.JsonPrimitive(q.paramLong("classId"));
            if (u == null || !u.has("classIds") || !u.getAsJsonArray("classIds").remove(id)) return Reply.fail(Reply.GONE, "成员不存在");
            return Reply.ok(new JsonObject());
        });

        // ---- collections (CollectionActivity: NewsCollectionFragment; collecting is UirootEndpoints' news/{newsId}/collections)
        r.get("appcms.school-portal.example/info-news/api/v1/news/collections", q -> {
            if (q.user() == null) return Reply.notSignedIn();
            String keyword = q.q("keyword");
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject c : reversed(q.store().where("newsCollections", "userId", q.userId()))) {
                JsonObject n = q.store().find("news", "newsId", c.get("newsId").getAsLong());
                if (n != null && (keyword == null || str(n, "title").contains(keyword))) rows.add(ServerEndpoints.news(n));
            }
            return Reply.ok(ServerEndpoints.page(rows, q.qInt("pageIndex", 1), q.qInt("pageSize", 10)));
        });

        // VideoCollectionFragment: saved courses of the video site (the courses are UirootEndpoints' videoCourses); posting toggles.
        String mooc = "mooc.school-portal.example/moocapi/api/v1/";
        r.get(mooc + "courses/collections", q -> {
            if (q.user() == null) return Reply.notSignedIn();
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject c : reversed(q.store().where("courseCollections", "userId", q.userId()))) {
                for (JsonObject rec : q.store().table("videoCourses")) {
                    if (rec.get("courseId").getAsLong() == c.get("courseId").getAsLong()) rows.add(rec.getAsJsonObject("course"));
                }
            }
            return Reply.ok(ServerEndpoints.page(rows, q.qInt("pageIndex", 1), q.qInt("pageSize", 10)));
        });
        r.post(mooc + "courses/{id}/collections", q -> {
            if (q.user() == null) return Reply.notSignedIn();
            JsonObject saved = null;
            for (JsonObject c : q.store().where("courseCollections", "userId", q.userId())) {
                if (c.get("courseId").getAsLong() == q.paramLong("id")) saved = c;
            }
            if (saved != null) {
                q.store().table("courseCollections").remove(saved);
            } else {
                saved = new JsonObject();
                saved.addProperty("courseId", q.paramLong("id"));
                saved.addProperty("userId", q.userId());
                q.store().table("courseCollections").add(saved);
            }
            JsonObject out = new JsonObject();
            out.addProperty("isCollect", q.store().table("courseCollections").contains(saved));
            return Reply.ok(out);
        });

        // WeiboCollectionFragment: collected user dynamics (SocialEndpoints' "dynamics"), collected from LogDetailActivity.
        r.post(V1 + "dynamic/center/collectting", q -> {
            if (q.user() == null) return Reply.notSignedIn();
            JsonObject c = q.jsonObject();
            c.addProperty("userId", q.userId());
            q.store().table("dynamicCollections").add(c);
            return Reply.ok(new JsonObject());
        });
        r.post(V1 + "dynamic/center/cancel-collectting", q -> {
            if (q.user() == null) return Reply.notSignedIn();
            JsonObject in = q.jsonObject();
            q.store().table("dynamicCollections").removeIf(c -> c.get("userId").getAsLong() == q.userId()
                    && str(c, "objectType").equals(str(in, "objectType")) && str(c, "objectId").equals(str(in, "objectId")));
            return Reply.ok(new JsonObject());
        });
        r.get(V1 + "dynamic/center/collects", q -> {
            if (q.user() == null) return Reply.notSignedIn();
            JsonArray out = new JsonArray();
            for (JsonObject c : reversed(q.store().where("dynamicCollections", "userId", q.userId()))) {
                JsonObject d = q.store().find("dynamics", "lineId", c.get("objectId").getAsLong());
                if (!"2".equals(str(c, "objectType")) || d == null) continue;
                JsonObject item = new JsonObject();
                item.addProperty("objectType", 2);
                item.add("userDynamic", d);
                out.add(item);
            }
            return Reply.ok(page(out, q.qInt("pageIndex", 1), q.qInt("pageSize", 10)));
        });

        // ---- parents school and resource recommendations (ParentsSchoolActivity, ResourceRecommendActivity)
        r.get(V1 + "users/parent-school", q -> {
            List<JsonObject> rows = q.store().table("parentsSchool");
            if (rows.isEmpty()) {
                rows.add(article("如何陪孩子写作业", "耐心倾听，少催促", "http://newapi.school-portal.example/apph5/parents/1.html"));
                rows.add(article("亲子阅读的好方法", "每天二十分钟", "http://newapi.school-portal.example/apph5/parents/2.html"));
            }
            return Reply.ok(page(Store.array(rows), q.qInt("pageIndex", 1), q.qInt("pageSize", 20)));
        });
        r.get("imageapi.school-portal.example/app-api/api/v1/resource/PushLogs", q -> {
            JsonArray list = new JsonArray();
            for (JsonObject res : q.store().where("classResources", "classId", q.q("classId"))) list.add(res);
            return Reply.ok(page(list, q.qInt("pageIndex", 1), q.qInt("pageSize", 20)));
        });

        // ---- old class notices (ClassNoticeActivity, ClassNoticeSendActivity, ClassNoticeDetailActivity)
        String cls = "*/class/";
        r.post(cls + "NoticeSend", q -> {
            JsonObject sender = q.store().user(Long.parseLong(q.arg("sendUserId")));
            JsonObject n = new JsonObject();
            n.addProperty("Id", q.store().nextId());
            n.addProperty("ParentId", q.arg("messageId") == null ? "0" : q.arg("messageId"));
            n.addProperty("Title", q.arg("title") == null ? "" : q.arg("title"));
            n.addProperty("Body", q.arg("body"));
            n.addProperty("SendUserId", q.arg("sendUserId"));
            n.addProperty("NickName", sender == null ? "" : str(sender, "userName"));
            n.addProperty("CreateTime", "/Date(" + System.currentTimeMillis() + ")/");
            n.addProperty("NotAcceptCount", "0");
            n.addProperty("AcceptCount", 0);
            n.addProperty("Images", "null");
            n.addProperty("Voices", "null");
            n.addProperty("ReplyUser", "null");
            q.store().table("classNotices").add(n);
            JsonObject out = new JsonObject();
            out.addProperty("result", 1);
            out.addProperty("messageId", n.get("Id").getAsString());
            return Reply.json(out);
        });
        r.get(cls + "NoticeTeacherSend", q -> classNotices(q, q.arg("userId"), "0"));
        r.get(cls + "NoticeGetList", q -> classNotices(q, null, "0"));
        r.get(cls + "NoticeRefreshTeacher", q -> classNotices(q, q.arg("userId"), q.arg("msgMaxId")));
        r.get(cls + "NoticeRefresh", q -> classNotices(q, null, q.arg("msgMaxId")));
        r.get(cls + "NoticeGetCommentList", q -> {
            JsonArray list = new JsonArray();
            for (JsonObject n : q.store().where("classNotices", "ParentId", q.arg("msgId"))) list.add(n);
            return Reply.json(oldList(page(list, q.qInt("pageIndex", 1), q.qInt("pageSize", 15))));
        });
        r.get(cls + "NoticeDelete", q -> {
            q.store().table("classNotices").removeIf(n -> str(n, "Id").equals(q.arg("msgId")) || str(n, "ParentId").equals(q.arg("msgId")));
            return Reply.json(oldList(new JsonArray()));
        });
        r.get(cls + "NoticeClearReply", q -> {
            JsonObject n = q.store().find("classNotices", "Id", q.arg("msgId"));
            if (n != null) n.addProperty("NotAcceptCount", "0");
            return Reply.json(oldList(new JsonArray()));
        });

        // ==== the old desk screens (UrlConst v/AdviceNote, topics, class photos)
        registerOldDesk(r);
    }

    /** Publishes a NoticeInput: one batch for the sender, one received row per receiver. */
    static Reply publish(Req q) {
        JsonObject me = q.user();
        if (me == null) return Reply.notSignedIn();
        JsonObject in = q.jsonObject();
        String text = in.has("message") && !in.get("message").isJsonNull() ? in.get("message").getAsString() : "";
        if (text.trim().isEmpty()) return Reply.fail(Reply.REFUSED, "通知内容不能为空");
        List<JsonObject> receivers = new ArrayList<>();
        if (in.has("objectIdList") && in.get("objectIdList").isJsonArray() && in.getAsJsonArray("objectIdList").size() > 0) {
            for (JsonElement id : in.getAsJsonArray("objectIdList")) {
                JsonObject u = q.store().user(id.getAsLong());
                if (u != null) receivers.add(u);
            }
        } else if (in.has("classId") && in.get("classId").isJsonArray()) {
            for (JsonElement c : in.getAsJsonArray("classId")) {
                for (JsonObject u : q.store().table("users")) {
                    int role = u.get("userRole").getAsInt();
                    if ((role == 1 || role == 2) && u.has("classIds") && u.getAsJsonArray("classIds").contains(c)) receivers.add(u);
                }
            }
        }
        if (receivers.isEmpty()) return Reply.fail(Reply.REFUSED, "请选择接收人");
        long now = System.currentTimeMillis();
        JsonObject b = new JsonObject();
        b.addProperty("batchId", String.valueOf(q.store().nextId()));
        b.addProperty("senderId", me.get("id").getAsLong());
        b.addProperty("senderName", str(me, "userName"));
        b.addProperty("msgType", in.has("messageType") ? in.get("messageType").getAsInt() : 11);
        b.addProperty("text", text);
        b.addProperty("images", str(in, "pictures"));
        b.addProperty("audios", str(in, "audioes"));
        b.addProperty("attachments", str(in, "files"));
        b.addProperty("subjectName", str(in, "subjectName"));
        b.addProperty("date", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date(now)));
        b.addProperty("timeAndroid", now);
        b.addProperty("feedbackType", in.has("feedbackType") ? in.get("feedbackType").getAsString() : "0");
        b.addProperty("receivedCount", receivers.size());
        b.addProperty("readCount", 0);
        b.addProperty("feedbackCount", 0);
        b.addProperty("newFeedbackCount", 0);
        q.store().table("noticeBatches").add(b);
        for (JsonObject u : receivers) {
            JsonObject d = b.deepCopy();
            d.addProperty("detailId", q.store().nextId());
            d.addProperty("receiverId", u.get("id").getAsLong());
            d.addProperty("receiverName", str(u, "userName"));
            d.addProperty("read", false);
            d.addProperty("liked", false);
            d.addProperty("isFeedback", false);
            q.store().table("noticeReceived").add(d);
        }
        return Reply.ok(new JsonObject());
    }

    /** The signed-in teacher's classes as NoticeClass rows (with their students when asked, else with the subject taught). */
    static JsonArray classesOf(Req q, boolean members) {
        JsonArray out = new JsonArray();
        JsonObject me = q.user();
        if (me == null || !me.has("classIds")) return out;
        for (JsonElement id : me.getAsJsonArray("classIds")) {
            JsonObject c = q.store().clazz(id.getAsLong());
            if (c == null) continue;
            JsonObject o = new JsonObject();
            o.addProperty("classId", id.getAsLong());
            o.addProperty("classAlias", str(c, "classAlias"));
            if (!members) {
                // The subject the teacher gives homework in for this class (NoticeCreateActivity groups classes by it).
                JsonArray subjects = new JsonArray();
                JsonObject subject = new JsonObject();
                subject.addProperty("subjectId", 1);
                subject.addProperty("subjectName", "语文");
                subjects.add(subject);
                o.add("subjects", subjects);
            }
            if (members) {
                JsonArray ms = new JsonArray();
                for (JsonObject u : q.store().table("users")) {
                    if (u.get("userRole").getAsInt() == 1 && u.has("classIds") && u.getAsJsonArray("classIds").contains(id)) {
                        JsonObject m = new JsonObject();
                        m.addProperty("studentId", u.get("id").getAsLong());
                        m.addProperty("studentName", str(u, "userName"));
                        m.addProperty("classId", id.getAsLong());
                        m.addProperty("spell", str(u, "userName").substring(0, 1).toUpperCase(Locale.US));
                        ms.add(m);
                    }
                }
                o.add("classMembers", ms);
            }
            out.add(o);
        }
        return out;
    }

    /** Top-level class notices (of one sender when given) newer than minId, newest first, as {result:1, msg:[...]}. */
    static Reply classNotices(Req q, String senderId, String minId) {
        JsonArray list = new JsonArray();
        long min = minId == null || minId.isEmpty() ? 0 : Long.parseLong(minId);
        for (JsonObject n : reversed(q.store().where("classNotices", "ParentId", "0"))) {
            if (senderId != null && !senderId.equals(str(n, "SendUserId"))) continue;
            if (n.get("Id").getAsLong() > min) list.add(n);
        }
        return Reply.json(oldList(page(list, q.qInt("pageIndex", 1), q.qInt("pageSize", 15))));
    }

    static JsonObject oldList(JsonArray msg) {
        JsonObject out = new JsonObject();
        out.addProperty("result", 1);
        out.add("msg", msg);
        return out;
    }

    static JsonArray choices(String... valueText) {
        JsonArray out = new JsonArray();
        for (int i = 0; i + 1 < valueText.length; i += 2) {
            JsonObject o = new JsonObject();
            o.addProperty("value", Integer.parseInt(valueText[i]));
            o.addProperty("text", valueText[i + 1]);
            out.add(o);
        }
        return out;
    }

    static JsonObject article(String title, String lead, String url) {
        JsonObject o = new JsonObject();
        o.addProperty("title", title);
        o.addProperty("lead", lead);
        o.addProperty("shareUrl", url);
        o.addProperty("createTime", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()));
        return o;
    }

    static JsonArray page(JsonArray all, int index, int size) {
        JsonArray out = new JsonArray();
        for (int i = (index - 1) * size; i < all.size() && i < index * size; i++) out.add(all.get(i));
        return out;
    }

    static List<JsonObject> reversed(List<JsonObject> rows) {
        List<JsonObject> out = new ArrayList<>(rows);
        java.util.Collections.reverse(out);
        return out;
    }

    static String str(JsonObject o, String field) {
        JsonElement e = o.get(field);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    // ==== the old desk screens ======================================================================
    // Old sent notices are rows of "oldNotices" in the shape of NoticeRecordModel (PubUserId = sender).

    static void registerOldDesk(Router r) {
        String advice = "*/AdviceNote/";
        r.get(advice + "NoticeAuthor", q -> {
            JsonArray msg = new JsonArray();
            JsonObject me = q.user();
            if (me != null && me.get("userRole").getAsInt() == 3) {
                for (String[] f : new String[][]{{"8002", "班级"}, {"8005", "群组"}, {"8004", "教师"}}) {
                    JsonObject a = new JsonObject();
                    a.addProperty("FeatureId", Long.parseLong(f[0]));
                    a.addProperty("FeatureName", f[1]);
                    msg.add(a);
                }
            }
            return Reply.json(result0(msg));
        });
        r.get(advice + "GetMsgNum", q -> {
            JsonObject msg = new JsonObject();
            msg.addProperty("MsgContentSize", 500);
            return Reply.json(result0(msg));
        });
        r.get(advice + "GetSchoolType", q -> Reply.json(result0(new JsonArray())));
        r.get(advice + "GetAllClasses", q -> {
            JsonArray t = new JsonArray();
            JsonObject me = q.user();
            if (me != null && me.has("classIds")) {
                for (JsonElement id : me.getAsJsonArray("classIds")) {
                    JsonObject c = q.store().clazz(id.getAsLong());
                    if (c == null) continue;
                    JsonObject o = new JsonObject();
                    o.addProperty("ClassId", id.getAsLong());
                    o.addProperty("ClassAlias", str(c, "classAlias"));
                    o.addProperty("SchoolId", c.get("schoolId").getAsLong());
                    o.addProperty("MasterId", c.get("masterId").getAsLong());
                    o.addProperty("StudentCount", membersOf(q, id.getAsLong()).size());
                    t.add(o);
                }
            }
            JsonObject msg = new JsonObject();
            msg.add("t", t);
            return Reply.json(result0(msg));
        });
        r.get(advice + "GetClassMembers", q -> {
            JsonArray msg = new JsonArray();
            for (JsonObject u : membersOf(q, q.qLong("classId", 0))) {
                JsonObject m = new JsonObject();
                m.addProperty("StudentId", u.get("id").getAsLong());
                m.addProperty("StudentName", str(u, "userName"));
                m.addProperty("ClassId", q.qLong("classId", 0));
                m.addProperty("Spell", str(u, "userName"));
                m.addProperty("SchoolId", u.get("schoolId").getAsLong());
                msg.add(m);
            }
            return Reply.json(result0(msg));
        });
        r.get(advice + "GetTeachers", q -> {
            JsonArray msg = new JsonArray();
            JsonObject me = q.user();
            for (JsonObject u : q.store().table("users")) {
                if (me == null || u.get("userRole").getAsInt() != 3 || !str(u, "schoolId").equals(str(me, "schoolId"))) continue;
                JsonObject t = new JsonObject();
                t.addProperty("TeacherId", u.get("id").getAsLong());
                t.addProperty("TeacherName", str(u, "userName"));
                t.addProperty("SchoolId", u.get("schoolId").getAsLong());
                t.addProperty("TeacherRole", 1);
                t.addProperty("Spell", str(u, "userName"));
                t.addProperty("FristLetter", str(u, "userName").substring(0, 1).toUpperCase(Locale.US));
                msg.add(t);
            }
            return Reply.json(result0(msg));
        });
        // one teachers' group per school (GroupId = 10 * school id), its members the school's teachers
        r.get(advice + "GetGroups", q -> {
            JsonArray msg = new JsonArray();
            JsonObject me = q.user();
            if (me != null) {
                JsonObject g = new JsonObject();
                g.addProperty("GroupId", me.get("schoolId").getAsLong() * 10);
                g.addProperty("SchoolId", me.get("schoolId").getAsLong());
                g.addProperty("GroupName", "教研组");
                g.addProperty("GroupType", 113);
                msg.add(g);
            }
            return Reply.json(result0(msg));
        });
        r.get(advice + "GetGroupMembers", q -> {
            JsonArray msg = new JsonArray();
            long school = q.qLong("groupId", 0) / 10;
            for (JsonObject u : q.store().table("users")) {
                if (u.get("userRole").getAsInt() != 3 || u.get("schoolId").getAsLong() != school) continue;
                JsonObject m = new JsonObject();
                m.addProperty("UserId", u.get("id").getAsLong());
                m.addProperty("UserName", str(u, "userName"));
                m.addProperty("UserRole", 3);
                m.addProperty("GroupId", q.qLong("groupId", 0));
                m.addProperty("SchoolId", school);
                m.addProperty("Spell", str(u, "userName"));
                msg.add(m);
            }
            return Reply.json(result0(msg));
        });
        r.post(advice + "SendClassNotice", q -> sendOld(q, "classId"));
        r.post(advice + "SendClassMemberNotice", q -> sendOld(q, "objectIdList"));
        r.post(advice + "SendGroupNotice", q -> sendOld(q, "groupId"));
        r.post(advice + "SendGroupMemberNotice", q -> sendOld(q, "objectIdList"));
        r.post(advice + "SendTeacherNotice", q -> sendOld(q, "objectIdList"));
        r.get(advice + "GetUserSendMessage", q -> {
            if (q.user() == null) return Reply.json(result0(new JsonArray()));
            JsonArray list = new JsonArray();
            for (JsonObject n : reversed(q.store().where("oldNotices", "PubUserId", q.userId()))) list.add(n);
            JsonObject out = result0(page(list, q.qInt("pageIndex", 1), q.qInt("pageSize", 30)));
            out.addProperty("totalrecords", list.size());
            return Reply.json(out);
        });
        r.get(advice + "MessageReaderStatus", q -> {
            JsonArray list = new JsonArray();
            for (JsonObject d : q.store().where("oldReceived", "BatchId", q.q("batchId"))) {
                JsonObject u = q.store().user(d.get("receiverId").getAsLong());
                JsonObject o = new JsonObject();
                o.addProperty("UserId", u.get("id").getAsLong());
                o.addProperty("UserName", str(u, "userName"));
                o.addProperty("UserRole", u.get("userRole").getAsInt());
                o.addProperty("IsRead", d.get("read").getAsBoolean() ? 1 : 0);
                o.addProperty("avatar", "");
                list.add(o);
            }
            JsonObject root = new JsonObject();
            root.addProperty("result", 1);
            root.addProperty("count", list.size());
            root.add("list", list);
            return Reply.apiResult(0, "", root);
        });
        r.get(advice + "GetUnReadNoticeList", DeskEndpoints::receivedOld);
        r.get(advice + "SchoolNews", DeskEndpoints::receivedOld);
        r.get(advice + "MessageReceived", q -> {
            JsonArray list = new JsonArray();
            for (JsonObject d : reversed(q.store().where("oldReceived", "receiverId", Long.parseLong(q.q("userId"))))) {
                if ("null".equals(q.q("msgType")) || str(d, "MsgType").equals(q.q("msgType"))) list.add(d);
            }
            JsonObject out = result0(page(list, q.qInt("pageIndex", 1), q.qInt("pageSize", 20)));
            out.addProperty("totalrecords", list.size());
            return Reply.json(out);
        });
        // ---- topics (Topic, TopicDetail, TopicPartakeDetail via TopicFunction); "topicBlogs" hold the posts
        String topicApi = "*/api/";
        r.get(topicApi + "RecommendTopic", q -> Reply.json(st0List(topics(q, true))));
        r.get(topicApi + "Topic", q -> Reply.json(st0List("true".equals(q.q("noInTop")) ? topics(q, false) : topics(q, null))));
        r.get(topicApi + "TopicMicroblog", q -> {
            JsonObject tag = q.store().find("topics", "TagId", Long.parseLong(q.q("tagId")));
            JsonArray list = new JsonArray();
            if (tag != null) {
                for (JsonObject b : reversed(q.store().table("topicBlogs"))) {
                    if (!str(b, "Body").startsWith("#" + str(tag, "TagName") + "#")) continue;
                    JsonObject o = b.deepCopy();
                    boolean praised = false;
                    for (JsonElement u : b.getAsJsonArray("PraiseUsers")) praised |= str(u.getAsJsonObject(), "UserId").equals(q.q("userId"));
                    o.addProperty("IsPraise", praised);
                    list.add(o);
                }
            }
            return Reply.json(st0List(page(list, q.qInt("pageindex", 1), q.qInt("pageSize", 20))));
        });
        r.post(topicApi + "SendMicroblog", q -> {
            JsonObject u = q.store().user(Long.parseLong(q.form("UserId")));
            if (u == null || q.form("Body") == null || q.form("Body").trim().isEmpty()) return Reply.json(stMsg(1, "发送失败"));
            JsonObject b = new JsonObject();
            b.addProperty("MicroblogId", q.store().nextId());
            b.addProperty("UserId", u.get("id").getAsLong());
            b.addProperty("UserName", str(u, "userName"));
            b.addProperty("Body", q.form("Body"));
            JsonArray images = new JsonArray();
            if ("1".equals(q.form("HasPhoto"))) {
                for (String name : q.form("ImageUrl").split(",")) images.add("http://images.school-portal.example/topic/" + name);
            }
            b.add("ImagesUrl", images);
            b.addProperty("PictureUrl", "");
            b.addProperty("CommentCount", 0);
            b.addProperty("PraiseCount", 0);
            b.add("PraiseUsers", new JsonArray());
            b.add("CommentCentent", new JsonArray());
            b.addProperty("DateTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
            q.store().table("topicBlogs").add(b);
            return Reply.json(stMsg(0, "发表成功"));
        });
        r.post("*/Class/UploadPic", q -> {
            Req.Part file = q.part("file");
            if (file == null || file.bytes.length == 0) return Reply.json(stMsg(1, "上传失败"));
            String name = q.store().nextId() + ".jpg";
            q.store().table("topicImages").add(new com.google.gson.JsonParser().parse("{\"name\":\"" + name + "\",\"size\":" + file.bytes.length + "}").getAsJsonObject());
            JsonObject msg = new JsonObject();
            msg.addProperty("ImageName", name);
            msg.addProperty("ImageUrl", "http://images.school-portal.example/topic/" + name);
            q.store().putFile(msg.get("ImageUrl").getAsString(), file.contentType, file.bytes);
            JsonObject out = new JsonObject();
            out.addProperty("st", 0);
            out.add("msg", msg);
            return Reply.json(out);
        });
        // praise and comments of a topic post: the community dynamics' AddPraise / AddComment (SocialEndpoints)
        // hand them to topicPraise / topicComment below.
        r.get(topicApi + "GetMicroblogComment", q -> {
            JsonArray list = new JsonArray();
            for (JsonObject c : reversed(q.store().where("topicComments", "CommentedObjectId", q.q("microblogId")))) list.add(c);
            return Reply.json(st0List(page(list, q.qInt("pageindex", 1), 20)));
        });
        // ---- class photos (UploadPic via ClassFunction): the albums and photos of "classAlbums" / "classPhotos"
        r.get("*/Class/GetClassAlbumList", q -> {
            long classId = q.qLong("classId", 0);
            if (q.store().where("classAlbums", "ClassId", classId).isEmpty() && q.store().clazz(classId) != null) {
                JsonObject a = new JsonObject();
                a.addProperty("AblumId", q.store().nextId());
                a.addProperty("AblumName", "班级相册");
                a.addProperty("ClassId", classId);
                a.addProperty("DefaultPhotoUrl", "");
                a.addProperty("Description", "");
                a.addProperty("IsSystem", true);
                q.store().table("classAlbums").add(a);
            }
            JsonArray items = new JsonArray();
            for (JsonObject a : q.store().where("classAlbums", "ClassId", classId)) {
                JsonObject o = new JsonObject();
                o.addProperty("ablumId", a.get("AblumId").getAsLong());
                o.addProperty("ablumName", str(a, "AblumName"));
                items.add(o);
            }
            JsonObject out = new JsonObject();
            out.addProperty("result", 1);
            out.addProperty("count", items.size());
            out.add("items", items);
            return Reply.json(out);
        });
        r.post("*/class/UploadToClassNet", q -> {
            JsonObject u = q.store().userByToken(partText(q, "token"));
            Req.Part file = q.part("Filedata");
            JsonObject out = new JsonObject();
            if (u == null || file == null || file.bytes.length == 0) {
                out.addProperty("error", 1);
                out.addProperty("Message", u == null ? "请重新登录" : "上传失败");
                return Reply.json(out);
            }
            long id = q.store().nextId();
            JsonObject p = new JsonObject();
            p.addProperty("PhotoId", String.valueOf(id));
            p.addProperty("PhotoName", id + ".jpg");
            p.addProperty("PhotoUrl", "http://images.school-portal.example/album/" + id + ".jpg");
            q.store().putFile(str(p, "PhotoUrl"), file.contentType, file.bytes);
            p.addProperty("PhotoCaption", "");
            p.addProperty("UserFace", "");
            p.addProperty("PubTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
            p.addProperty("UserName", str(u, "userName"));
            p.addProperty("UserId", u.get("id").getAsLong());
            p.addProperty("AblumId", Long.parseLong(partText(q, "ablumId")));
            p.addProperty("Batch", partText(q, "batch"));
            q.store().table("classPhotos").add(p);
            out.addProperty("error", 0);
            out.addProperty("id", String.valueOf(id));
            out.addProperty("filename", id + ".jpg");
            out.addProperty("url", str(p, "PhotoUrl"));
            return Reply.json(out);
        });
        r.post("*/Class/UpdatePictureDescription", q -> {
            for (String id : formAll(q, "ids")) {
                JsonObject p = q.store().find("classPhotos", "PhotoId", id);
                if (p != null) p.addProperty("PhotoCaption", q.form("des"));
            }
            JsonObject out = new JsonObject();
            out.addProperty("result", 1);
            return Reply.json(out);
        });
        r.get("*/Class/MakeClassDynamicLog", q -> {
            JsonObject log = new JsonObject();
            log.addProperty("classId", q.q("classId"));
            log.addProperty("albumId", q.q("albumId"));
            log.addProperty("batch", q.q("batch"));
            q.store().table("classPhotoLogs").add(log);
            JsonObject out = new JsonObject();
            out.addProperty("result", 1);
            return Reply.json(out);
        });
        r.get(advice + "GetSMSMessage", q -> {
            JsonArray list = new JsonArray();
            for (JsonObject d : reversed(q.store().where("oldReceived", "receiverId", Long.parseLong(q.q("userId"))))) {
                if (q.q("type") == null || "null".equals(q.q("type")) || str(d, "MsgType").equals(q.q("type"))) list.add(d);
            }
            JsonObject msg = new JsonObject();
            msg.addProperty("totalCount", list.size());
            msg.addProperty("count", list.size());
            msg.add("list", page(list, q.qInt("pageIndex", 1), q.qInt("pageSize", 20)));
            JsonObject out = new JsonObject();
            out.addProperty("st", 0);
            out.add("msg", msg);
            return Reply.json(out);
        });
    }

    /** An old-style notice send (form fields; the receivers' ids repeat under idField): one "oldNotices" row. */
    static Reply sendOld(Req q, String idField) {
        JsonObject me = q.store().userByToken(q.form("token"));
        JsonObject out = new JsonObject();
        List<String> ids = formAll(q, idField);
        String text = q.form("message");
        if (me == null || ids.isEmpty() || text == null || text.trim().isEmpty()) {
            out.addProperty("result", 0);
            out.addProperty("message", me == null ? "请重新登录" : "发送失败");
            return Reply.json(out);
        }
        long now = System.currentTimeMillis();
        JsonObject n = new JsonObject();
        long id = q.store().nextId();
        n.addProperty("DetailId", id);
        n.addProperty("BatchId", String.valueOf(id));
        n.addProperty("PubUserId", me.get("id").getAsLong());
        n.addProperty("PubUserName", str(me, "userName"));
        n.addProperty("UserRole", 3);
        n.addProperty("MsgType", Integer.parseInt(q.form("messageType")));
        n.addProperty("MsgContent", text);
        n.addProperty("Pictures", q.form("pictures") == null ? "" : q.form("pictures"));
        n.addProperty("Audioes", q.form("audioes") == null ? "" : q.form("audioes"));
        n.addProperty("MsgCount", ids.size());
        n.addProperty("ObjectId", Long.parseLong(ids.get(0)));
        n.addProperty("SendType", Integer.parseInt(q.form("sendType")));
        n.addProperty("CreateTimeFormat", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date(now)));
        n.addProperty("CreateTime", "/Date(" + now + ")/");
        q.store().table("oldNotices").add(n);
        for (JsonObject u : receiversOf(q, idField, ids)) {
            JsonObject d = new JsonObject();
            long line = q.store().nextId();
            d.addProperty("receiverId", u.get("id").getAsLong());
            d.addProperty("Type", 3);
            d.addProperty("MessageId", String.valueOf(line));
            d.addProperty("LineId", line);
            d.addProperty("DetailId", line);
            d.addProperty("HeadType", n.get("MsgType").getAsInt());
            d.addProperty("MsgType", n.get("MsgType").getAsInt());
            d.addProperty("MessageContent", text);
            d.addProperty("MsgContent", text);
            d.addProperty("PubTime", n.get("CreateTimeFormat").getAsString());
            d.addProperty("CreateTimeFormat", n.get("CreateTimeFormat").getAsString());
            d.addProperty("CreateTime", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(new Date(now)));
            d.addProperty("CreateBy", str(me, "userName"));
            d.addProperty("PubUserId", me.get("id").getAsLong());
            d.addProperty("PubUserName", str(me, "userName"));
            JsonObject pub = new JsonObject();
            pub.addProperty("UserId", me.get("id").getAsLong());
            pub.addProperty("UserName", str(me, "userName"));
            d.add("PubUser", pub);
            JsonObject to = new JsonObject();
            to.addProperty("UserId", u.get("id").getAsLong());
            to.addProperty("UserName", str(u, "userName"));
            d.add("RecieveUser", to);
            d.add("Pic", splitPaths(n.get("Pictures").getAsString()));
            d.add("Audio", splitPaths(n.get("Audioes").getAsString()));
            d.addProperty("StatusId", 1);
            d.addProperty("BatchId", n.get("BatchId").getAsString());
            d.addProperty("read", false);
            q.store().table("oldReceived").add(d);
        }
        out.addProperty("result", 1);
        out.addProperty("message", "发送成功");
        return Reply.json(out);
    }

    /** Who gets an old notice: the students and parents of the classes, else the users named by id. */
    static List<JsonObject> receiversOf(Req q, String idField, List<String> ids) {
        List<JsonObject> out = new ArrayList<>();
        for (String id : ids) {
            if ("classId".equals(idField)) {
                for (JsonObject u : q.store().table("users")) {
                    int role = u.get("userRole").getAsInt();
                    if ((role == 1 || role == 2) && u.has("classIds")
                            && u.getAsJsonArray("classIds").contains(new com.google.gson.JsonPrimitive(Long.parseLong(id)))) out.add(u);
                }
            } else if (q.store().user(Long.parseLong(id)) != null) {
                out.add(q.store().user(Long.parseLong(id)));
            }
        }
        return out;
    }

    static JsonArray splitPaths(String joined) {
        JsonArray out = new JsonArray();
        for (String p : joined.split("\\|")) if (!p.isEmpty()) out.add(p);
        return out;
    }

    /** Received old notices of a user, newest first, older than the MessageDetailId cursor when given. */
    static Reply receivedOld(Req q) {
        JsonArray list = new JsonArray();
        long before = q.qLong("MessageDetailId", Long.MAX_VALUE);
        for (JsonObject d : reversed(q.store().where("oldReceived", "receiverId", Long.parseLong(q.q("userId"))))) {
            if (d.get("LineId").getAsLong() < before && list.size() < 20) {
                d.addProperty("read", true);
                list.add(d);
            }
        }
        JsonObject out = new JsonObject();
        out.addProperty("result", "true");
        out.addProperty("count", list.size());
        out.add("messages", list);
        return Reply.json(out);
    }

    /** The topics (two made on first use): the hot ones, the others, or all (hot null). */
    static JsonArray topics(Req q, Boolean hot) {
        List<JsonObject> rows = q.store().table("topics");
        if (rows.isEmpty()) {
            String[][] seed = {{"阅读打卡", "true", "每天读书二十分钟"}, {"春游去哪儿", "false", "说说你推荐的地方"}};
            for (String[] t : seed) {
                JsonObject o = new JsonObject();
                o.addProperty("TagId", q.store().nextId());
                o.addProperty("TagName", t[0]);
                o.addProperty("hot", Boolean.parseBoolean(t[1]));
                o.addProperty("Description", t[2]);
                o.addProperty("DateCreated", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()));
                o.addProperty("ItemCount", 0);
                rows.add(o);
            }
        }
        JsonArray out = new JsonArray();
        for (JsonObject t : rows) if (hot == null || t.get("hot").getAsBoolean() == hot) out.add(t);
        return out;
    }

    /** A praise of a topic post (form toKen, objectId), or null when objectId is no topic post. */
    public static Reply topicPraise(Req q) {
        JsonObject b = q.store().find("topicBlogs", "MicroblogId", q.form("objectId"));
        if (b == null) return null;
        JsonObject me = q.store().userByToken(q.form("toKen"));
        if (me == null) return Reply.json(stMsg(2, "请重新登录"));
        JsonObject p = new JsonObject();
        p.addProperty("UserId", me.get("id").getAsLong());
        p.addProperty("UserName", str(me, "userName"));
        p.addProperty("PictureUrl", "");
        b.getAsJsonArray("PraiseUsers").add(p);
        b.addProperty("PraiseCount", b.get("PraiseCount").getAsInt() + 1);
        return Reply.json(stMsg(0, "点赞成功"));
    }

    /** A comment on a topic post (form userId, commentedObjectId, body, parentId), or null when it is no topic post. */
    public static Reply topicComment(Req q) {
        JsonObject b = q.store().find("topicBlogs", "MicroblogId", q.form("commentedObjectId"));
        if (b == null) return null;
        JsonObject u = q.store().user(Long.parseLong(q.form("userId")));
        if (u == null || q.form("body") == null || q.form("body").trim().isEmpty()) return Reply.json(stMsg(1, "评论失败"));
        JsonObject c = new JsonObject();
        c.addProperty("Id", q.store().nextId());
        c.addProperty("CommenId", c.get("Id").getAsLong());
        c.addProperty("CommentedObjectId", q.form("commentedObjectId"));
        c.addProperty("ParentId", Long.parseLong(q.form("parentId")));
        c.addProperty("UserId", u.get("id").getAsLong());
        c.addProperty("Author", str(u, "userName"));
        c.addProperty("Body", q.form("body"));
        c.addProperty("DateCreated", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
        q.store().table("topicComments").add(c);
        b.addProperty("CommentCount", b.get("CommentCount").getAsInt() + 1);
        return Reply.json(stMsg(0, "评论成功"));
    }

    static JsonObject st0List(JsonArray list) {
        JsonObject msg = new JsonObject();
        msg.addProperty("totalCount", list.size());
        msg.addProperty("count", list.size());
        msg.add("list", list);
        JsonObject out = new JsonObject();
        out.addProperty("st", 0);
        out.add("msg", msg);
        return out;
    }

    static JsonObject stMsg(int st, String msg) {
        JsonObject out = new JsonObject();
        out.addProperty("st", st);
        out.addProperty("msg", msg);
        return out;
    }

    /** A text field of a multipart body, or null. */
    static String partText(Req q, String name) {
        Req.Part p = q.part(name);
        return p == null ? null : new String(p.bytes, java.nio.charset.StandardCharsets.UTF_8);
    }

    /** Every value of a repeated form field (xUtils sends a list as the same name several times). */
    static List<String> formAll(Req q, String name) {
        List<String> out = new ArrayList<>();
        for (String kv : q.text().split("&")) {
            int eq = kv.indexOf('=');
            if (eq <= 0) continue;
            try {
                if (java.net.URLDecoder.decode(kv.substring(0, eq), "UTF-8").equals(name)) {
                    out.add(java.net.URLDecoder.decode(kv.substring(eq + 1), "UTF-8"));
                }
            } catch (java.io.UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        return out;
    }

    /** Students of a class. */
    static List<JsonObject> membersOf(Req q, long classId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject u : q.store().table("users")) {
            if (u.get("userRole").getAsInt() == 1 && u.has("classIds")
                    && u.getAsJsonArray("classIds").contains(new com.google.gson.JsonPrimitive(classId))) out.add(u);
        }
        return out;
    }

    static JsonObject result0(JsonElement msg) {
        JsonObject out = new JsonObject();
        out.addProperty("result", 0);
        out.add("msg", msg);
        return out;
    }
}
