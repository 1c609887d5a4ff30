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
                if (n != null && (keyword == null || str(n, "title").contains(keyword))) rows.add(n);
            }
            return Reply.ok(ServerEndpoints.page(rows, q.qInt("pageIndex", 1), q.qInt("pageSize", 10)));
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

        // ---- quiz/battle game (DeskIconHandle.handleSuperSholar, ChoiceGrade, SupersholarMain)
        String game = "*/api/";
        r.get(game + "Login", q -> {
            JsonObject u = q.store().find("supersholarUsers", "UserId", q.arg("userId"));
            if (u == null) {
                u = new JsonObject();
                u.addProperty("UserId", Long.parseLong(q.arg("userId")));
                u.addProperty("Account", q.arg("account"));
                u.addProperty("UserName", q.arg("userName"));
                u.addProperty("UserFace", q.arg("userFace"));
                u.addProperty("GradeId", 0);
                u.addProperty("Level", "1");
                u.addProperty("SoundType", 1);
                q.store().table("supersholarUsers").add(u);
            }
            JsonObject out = status200();
            out.add("detail", u);
            return Reply.json(out);
        });
        r.get(game + "GetGrade", q -> {
            JsonArray sections = new JsonArray();
            String[][] names = {{"1", "小学", "一年级", "二年级", "三年级"}, {"2", "初中", "七年级", "八年级", "九年级"}};
            for (String[] n : names) {
                JsonObject sec = new JsonObject();
                sec.addProperty("SectionId", Integer.parseInt(n[0]));
                sec.addProperty("Section", n[1]);
                JsonArray grades = new JsonArray();
                for (int i = 2; i < n.length; i++) {
                    JsonObject g = new JsonObject();
                    g.addProperty("GradeId", Integer.parseInt(n[0]) * 10 + i - 1);
                    g.addProperty("Name", n[i]);
                    grades.add(g);
                }
                sec.add("Grade", grades);
                sections.add(sec);
            }
            JsonObject out = status200();
            out.addProperty("total", sections.size());
            out.add("list", sections);
            return Reply.json(out);
        });
        r.get(game + "GetSettings", q -> {
            JsonObject out = status200();
            JsonArray list = new JsonArray();
            for (String[] kv : new String[][]{{"DelayDisplay", "3"}, {"DelaySpell", "3"}, {"SoundType", "1"}}) {
                JsonObject o = new JsonObject();
                o.addProperty("Key", kv[0]);
                o.addProperty("Value", Integer.parseInt(kv[1]));
                list.add(o);
            }
            out.addProperty("total", list.size());
            out.add("list", list);
            return Reply.json(out);
        });
        r.get(game + "GetChallengeList", q -> {
            JsonObject out = status200();
            out.addProperty("total", 0);
            out.add("list", new JsonArray());
            return Reply.json(out);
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

    static JsonObject status200() {
        JsonObject out = new JsonObject();
        out.addProperty("status", 200);
        return out;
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
}
