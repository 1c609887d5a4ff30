package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Endpoints of the stand-in server (see {@link StubServer}) for the ui root area: tasks, reading,
 * the wrong-question book, recipes, system and dynamic messages, news, the shake quiz, the shop's
 * recommended courses, the old pay site ({@link #registerPay}) and the old class site of the
 * discover screens ({@link #registerDiscover}).
 * What the app posts is kept in tables of this area (wrongQuestions, tasks, taskFeedbacks,
 * bookComments, readRecords, readingTasks, readingCounters, recipes, systemLogs, newsComments,
 * newsLikes, newsReplies, quizRecords, payOrders, the
 * class* tables) and read back.
 */
public final class UirootEndpoints {

    static final String TASK = "errotask.school-portal.example/";
    static final String NM = "newapi.school-portal.example/app-api/";
    static final String V1 = NM + "api/v1/";
    static final String NEWS = "appcms.school-portal.example/info-news/api/v1/";

    private UirootEndpoints() {
    }

    public static void register(Router r) {
        seed(r.store());
        registerPay(r);
        registerDiscover(r);

        // ---- shop: recommended courses of the video site
        r.get("mooc.school-portal.example/moocapi/api/v1/recommendations/auto-recommended-courses",
                q -> Reply.ok(Store.array(q.store().table("videoCourses"))));

        // ---- wrong-question book
        r.get(TASK + "students", q -> {
            JsonArray out = new JsonArray();
            for (JsonObject s : q.store().table("wrongSubjects")) {
                JsonObject o = s.deepCopy();
                int n = 0;
                for (JsonObject w : q.store().where("wrongQuestions", "subjectId", str(s, "subjectId"))) {
                    if (str(w, "userId").equals(String.valueOf(q.userId()))) n++;
                }
                o.addProperty("errCount", n);
                out.add(o);
            }
            return Reply.ok(out);
        });
        r.get(TASK + "sourcelist", q -> Reply.ok(Store.array(q.store().table("wrongSources"))));
        r.get(TASK + "subjectlist", q -> {
            JsonArray out = new JsonArray();
            for (JsonObject s : q.store().table("wrongSubjects")) out.add(keyValue(s.get("subjectId").getAsInt(), str(s, "subjectName")));
            return Reply.ok(out);
        });
        r.post(TASK + "save-question", q -> {
            JsonObject w = q.jsonObject();
            if (str(w, "body").isEmpty() && str(w, "files").isEmpty()) return Reply.fail(400, "题目内容为空");
            JsonObject subject = q.store().find("wrongSubjects", "subjectId", str(w, "subjectId"));
            JsonObject source = q.store().find("wrongSources", "key", str(w, "sourceId"));
            w.addProperty("userId", q.userId());
            w.addProperty("subjectName", str(subject, "subjectName"));
            w.addProperty("sourceName", str(source, "value"));
            w.addProperty("images", str(w, "files"));
            w.addProperty("createTime", now());
            q.store().add("wrongQuestions", "qId", w);
            return Reply.ok(true);
        });
        r.get(TASK + "list-question", q -> {
            long owner = q.qLong("studentId", q.userId());
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject w : q.store().where("wrongQuestions", "userId", owner)) {
                if (q.q("subjectName") != null && !q.q("subjectName").equals(str(w, "subjectName"))) continue;
                if (q.q("sourceId") != null && !q.q("sourceId").equals(str(w, "sourceId"))) continue;
                rows.add(w);
            }
            return Reply.ok(pageList(rows, q));
        });
        r.post(TASK + "remove-question", q -> {
            for (String id : String.valueOf(q.q("qIds")).split(",")) {
                q.store().table("wrongQuestions").remove(q.store().find("wrongQuestions", "qId", id.trim()));
            }
            return Reply.ok(true);
        });

        // ---- file upload (FileUtil.uploadFilesNeedUrl): an upload address, then one multipart file per call
        r.get(TASK + "api/filesystem/GetUploadUrl", q -> {
            JsonObject t = new JsonObject();
            t.addProperty("uploadUrl", "http://" + TASK + "api/filesystem/upload");
            return Reply.ok(t);
        });
        r.post(TASK + "api/filesystem/upload", q -> {
            String name = "uploads/" + q.store().nextId();
            JsonObject f = new JsonObject();
            f.addProperty("fileKey", name);
            f.addProperty("size", q.body.length);
            q.store().table("uploads").add(f);
            Req.Part file = q.part(null);
            if (file != null) q.store().putFile("http://files.example/" + name, file.contentType, file.bytes);
            JsonObject out = new JsonObject();
            out.addProperty("fileKey", name);
            out.addProperty("downloadUrl", "http://files.example/" + name);
            out.addProperty("downloadCustomUrl", name);
            out.addProperty("zipImageUrl", "http://files.example/" + name);
            out.addProperty("viewUrl", "http://files.example/" + name);
            return Reply.ok(out);
        });

        // ---- tasks and feedback
        r.get(TASK + "api/basicdata/studentsubjectlist", q -> Reply.ok(Store.array(q.store().table("wrongSubjects"))));
        r.get(TASK + "api/basicdata/classsubjectlist", q -> {
            JsonArray out = new JsonArray();
            for (long classId : classIds(q.user())) {
                JsonObject c = q.store().clazz(classId);
                JsonObject o = new JsonObject();
                o.addProperty("classId", classId);
                o.addProperty("classAlias", str(c, "classAlias"));
                o.addProperty("subjectId", 1);
                o.addProperty("subjectName", "语文");
                out.add(o);
            }
            return Reply.ok(out);
        });
        r.post(TASK + "api/task/teacher/plan/create", q -> {
            JsonObject t = q.jsonObject();
            if (str(t, "title").isEmpty()) return Reply.fail(400, "请填写标题");
            JsonArray classes = new JsonArray();
            for (JsonElement c : t.has("reciveObjectIds") ? t.getAsJsonArray("reciveObjectIds") : new JsonArray()) {
                classes.add(c.getAsJsonObject().get("classId"));
            }
            JsonObject u = q.user();
            t.add("classIds", classes);
            t.addProperty("pubUserId", q.userId());
            t.addProperty("pubUserName", str(u, "userName"));
            t.addProperty("planId", String.valueOf(q.store().nextId()));
            q.store().table("tasks").add(t);
            return Reply.ok(true);
        });
        r.get(TASK + "api/task/student/plan/list", q -> {
            List<JsonObject> rows = new ArrayList<>();
            for (long classId : classIds(q.user())) {
                for (JsonObject t : q.store().where("tasks", "classIds", classId)) {
                    boolean done = submitted(q.store(), str(t, "planId"), q.userId());
                    int status = q.qInt("statusId", 0);
                    if ((status == 1) == done && !rows.contains(t)) rows.add(apiTask(q.store(), t, done));
                }
            }
            return Reply.ok(pageList(rows, q));
        });
        r.get(TASK + "api/task/teacher/plan/list", q -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject t : q.store().table("tasks")) {
                boolean mine = str(t, "pubUserId").equals(String.valueOf(q.userId()));
                if (!"true".equals(q.q("isMy")) || mine) rows.add(apiTask(q.store(), t, false));
            }
            return Reply.ok(pageList(rows, q));
        });
        r.get(TASK + "api/task/student/plan/info", q -> taskDetail(q, q.userId()));
        r.get(TASK + "api/task/teacher/plan/info", q -> taskDetail(q, 0));
        r.post(TASK + "api/task/student/plan/submit", q -> {
            JsonObject f = q.jsonObject();
            if (q.store().find("tasks", "planId", str(f, "planId")) == null) return Reply.fail(404, "任务不存在");
            f.addProperty("userId", q.userId());
            f.addProperty("userName", str(q.user(), "userName"));
            q.store().table("taskFeedbacks").add(f);
            return Reply.ok(true);
        });
        r.get(TASK + "api/task/base/plan/log", q -> {
            JsonArray out = new JsonArray();
            for (JsonObject f : q.store().where("taskFeedbacks", "planId", q.q("planId"))) out.add(f);
            return Reply.ok(out);
        });
        r.post(TASK + "api/task/teacher/plan/remove", q -> {
            for (String id : String.valueOf(q.q("planId")).split(",")) {
                q.store().table("tasks").remove(q.store().find("tasks", "planId", id.trim()));
            }
            return Reply.ok(true);
        });

        // ---- reading
        r.get(TASK + "booktask/recommendlist", q -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject b : q.store().table("readRecords")) {
                if (!b.get("isRecommand").getAsBoolean()) continue;
                if (q.q("bookName") != null && !str(b, "bookName").contains(q.q("bookName"))) continue;
                JsonObject s = new JsonObject();
                s.add("id", b.get("recordId"));
                s.add("userId", b.get("userId"));
                s.add("bookId", b.get("bookId"));
                s.add("name", b.get("bookName"));
                s.add("author", b.get("author"));
                s.add("userName", b.get("userName"));
                s.add("cover", b.get("bookCover"));
                s.add("createTime", b.get("createTime"));
                s.add("starLevel", b.get("starLevel"));
                s.addProperty("commentCount", q.store().where("bookComments", "bookId", str(b, "bookId")).size());
                rows.add(s);
            }
            return Reply.ok(pageList(rows, q));
        });
        r.get(TASK + "booktask/mytask", q -> Reply.ok(pageList(q.store().table("readingTasks"), q)));
        r.get(TASK + "booktask/task-list-teacher", q -> Reply.ok(pageList(q.store().table("readingTasks"), q)));
        r.post(TASK + "booktask/submitreadrecord", q -> {
            JsonObject b = q.jsonObject();
            if (str(b, "bookName").isEmpty()) return Reply.fail(400, "请填写书名");
            b.addProperty("userId", q.userId());
            b.addProperty("userName", str(q.user(), "userName"));
            b.addProperty("createTime", now());
            if (str(b, "bookId").isEmpty()) b.addProperty("bookId", String.valueOf(q.store().nextId()));
            q.store().add("readRecords", "recordId", b);
            return Reply.ok(true);
        });
        r.post(TASK + "booktask/submitbookcomment", q -> {
            JsonObject b = q.jsonObject();
            b.addProperty("userId", q.userId());
            b.addProperty("createTime", now());
            q.store().add("bookComments", "commentId", b);
            return Reply.ok(true);
        });
        r.get(TASK + "booktask/student-bookrecordlist", q -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject b : q.store().where("readRecords", "userId", q.qLong("studentId", q.userId()))) rows.add(readingRecord(b));
            return Reply.ok(pageList(rows, q));
        });
        r.get(TASK + "api/basicdata/teacherrole", q -> {
            JsonObject role = new JsonObject();
            JsonArray grades = new JsonArray();
            JsonObject grade = new JsonObject();
            grade.addProperty("gradeId", 1);
            grade.addProperty("classType", 1);
            JsonArray classes = new JsonArray();
            for (long classId : classIds(q.user())) {
                JsonObject c = new JsonObject();
                c.addProperty("classId", classId);
                c.addProperty("classAlias", str(q.store().clazz(classId), "classAlias"));
                classes.add(c);
            }
            grade.add("classItems", classes);
            grades.add(grade);
            role.add("gradeItems", grades);
            JsonArray roles = new JsonArray();
            roles.add(q.user() == null ? 3 : q.user().get("userRole").getAsInt());
            role.add("roles", roles);
            return Reply.ok(role);
        });

        // ---- recipes (week numbers count from 1; a week is 7 DayRecipe rows)
        r.get(NM + "api/app/foodbook/v1/foodbook-list", q -> {
            int weekNum = q.qInt("weekNum", currentWeek());
            // a week nobody has filled in has no days yet (the app then offers to add one)
            return Reply.ok(q.store().where("recipes", "weekNum", weekNum).isEmpty() ? new JsonArray() : week(q.store(), weekNum));
        });
        r.get(NM + "api/app/foodbook/v1/weeklist", q -> {
            int weekNum = q.qInt("weekNum", currentWeek());
            JsonArray days = week(q.store(), weekNum);
            JsonObject w = new JsonObject();
            w.addProperty("weekNum", weekNum);
            w.addProperty("startDate", str(days.get(0).getAsJsonObject(), "dayDate") + " 00:00:00");
            w.addProperty("endDate", str(days.get(6).getAsJsonObject(), "dayDate") + " 23:59:59");
            return Reply.ok(w);
        });
        r.post(NM + "api/app/foodbook/v1/foodbook-save", q -> {
            JsonObject body = q.jsonObject();
            int weekNum = body.get("weekNum").getAsInt();
            for (JsonElement e : body.getAsJsonArray("items")) {
                JsonObject day = e.getAsJsonObject();
                JsonObject row = null;
                for (JsonObject d : q.store().where("recipes", "weekNum", weekNum)) {
                    if (str(d, "weekIndex").equals(str(day, "weekIndex"))) row = d;
                }
                if (row == null) {
                    row = new JsonObject();
                    row.addProperty("weekNum", weekNum);
                    row.add("weekIndex", day.get("weekIndex"));
                    q.store().table("recipes").add(row);
                }
                row.add("breakfast", day.get("breakfast"));
            }
            return Reply.ok(true);
        });

        // ---- system and dynamic messages
        r.get(V1 + "messageLog/systemLog/list", q -> Reply.ok(pageList(q.store().table("systemLogs"), q, true)));
        r.get(V1 + "messageLog/systemLog/details", q -> {
            JsonObject log = q.store().find("systemLogs", "lineId", q.q("lineId"));
            if (log == null) return Reply.fail(404, "消息不存在");
            log.addProperty("isRead", true);
            return Reply.ok(log);
        });
        r.post(V1 + "messageLog/set-all-systemlog-Read", q -> {
            for (JsonObject log : q.store().table("systemLogs")) log.addProperty("isRead", true);
            return Reply.ok(true);
        });
        r.get(V1 + "messageLog/dynamicLog/list", q -> Reply.ok(pageList(q.store().table("dynamicLogs"), q)));
        r.post(V1 + "messageLog/dynamicLog/set-read-all", q -> {
            for (JsonObject log : q.store().table("dynamicLogs")) log.addProperty("isRead", true);
            return Reply.ok(true);
        });

        // ---- news (hotspots are ServerEndpoints')
        r.get(NEWS + "news-categories", q -> Reply.ok(Store.array(q.store().table("newsCategories"))));
        r.get(NEWS + "news/app", q -> {
            List<JsonObject> rows = new ArrayList<>();
            String keywords = q.q("searchKeywords");
            for (JsonObject n : q.store().table("news")) {
                if (q.q("categoryId") != null && !q.q("categoryId").equals(str(n, "categoryId"))) continue;
                if (keywords != null && !str(n, "title").contains(keywords)) continue;
                rows.add(ServerEndpoints.news(n));
            }
            return Reply.ok(pageList(rows, q, true));
        });
        r.get(NEWS + "news/{id}/details", q -> {
            JsonObject n = q.store().find("news", "newsId", q.param("id"));
            if (n == null) return Reply.fail(404, "资讯不存在");
            JsonObject d = ServerEndpoints.news(n);
            d.addProperty("commentCount", q.store().where("newsComments", "newsId", q.param("id")).size());
            d.addProperty("currentUserIsCollect", collected(q.store(), q.param("id"), q.userId()) != null);
            d.add("relatedNews", new JsonArray());
            return Reply.ok(d);
        });
        r.get(NEWS + "news/{newsId}/comments", q ->
                Reply.ok(pageList(q.store().where("newsComments", "newsId", q.param("newsId")), q, true)));
        r.post(NEWS + "news/{newsId}/comments", q -> {
            JsonObject c = q.jsonObject();
            if (str(c, "content").trim().isEmpty()) return Reply.fail(400, "评论内容为空");
            c.addProperty("newsId", q.paramLong("newsId"));
            c.addProperty("userId", q.userId());
            c.addProperty("userName", str(q.user(), "userName"));
            c.addProperty("creatorId", q.userId());
            c.addProperty("createdBy", str(q.user(), "userName"));
            c.addProperty("createdAt", now());
            c.addProperty("likeCount", 0);
            c.addProperty("replyCount", 0);
            c.addProperty("auditStatus", 0);
            q.store().add("newsComments", "commentId", c);
            return Reply.ok(c);
        });
        r.post(NEWS + "news/{newsId}/collections", q -> {
            JsonObject c = collected(q.store(), q.param("newsId"), q.userId());
            if (c != null) {
                q.store().table("newsCollections").remove(c);
            } else {
                c = new JsonObject();
                c.addProperty("newsId", q.paramLong("newsId"));
                c.addProperty("userId", q.userId());
                q.store().table("newsCollections").add(c);
            }
            JsonObject out = new JsonObject();
            out.addProperty("isCollect", collected(q.store(), q.param("newsId"), q.userId()) != null);
            return Reply.ok(out);
        });
        r.post(NEWS + "tracking/clicks", q -> {
            q.store().table("newsTracking").add(q.jsonObject());
            return Reply.ok(true);
        });

        // ---- shake quiz (classes of the teacher, their students, picks)
        r.get(V1 + "classes/member-classes", q -> {
            JsonArray out = new JsonArray();
            for (long classId : classIds(q.user())) {
                JsonObject c = q.store().clazz(classId).deepCopy();
                c.addProperty("classType", 1);
                out.add(c);
            }
            return Reply.ok(out);
        });
        r.get(V1 + "classes/members", q -> {
            JsonArray out = new JsonArray();
            long classId = q.qLong("classId", 0);
            for (JsonObject u : q.store().where("users", "classIds", classId)) {
                if (q.q("userRole") != null && !q.q("userRole").equals(str(u, "userRole"))) continue;
                JsonObject m = new JsonObject();
                m.add("userId", u.get("id"));
                m.add("userName", u.get("userName"));
                m.add("userRole", u.get("userRole"));
                m.addProperty("classAlias", str(q.store().clazz(classId), "classAlias"));
                out.add(m);
            }
            return Reply.ok(out);
        });
        r.post(V1 + "micro-comment/quiz-records", q -> {
            JsonObject post = q.jsonObject();
            for (JsonElement e : post.has("list") ? post.getAsJsonArray("list") : new JsonArray()) {
                JsonObject row = e.getAsJsonObject();
                row.addProperty("teacherId", q.userId());
                row.addProperty("createTime", now());
                q.store().table("quizRecords").add(row);
            }
            return Reply.ok(true);
        });
        r.get(V1 + "micro-comment/quiz-records", q -> {
            JsonArray days = new JsonArray();
            int total = 0;
            for (JsonObject rec : q.store().where("quizRecords", "teacherId", q.userId())) {
                String day = str(rec, "createTime").substring(0, 10);
                JsonObject dayRow = null;
                for (JsonElement d : days) {
                    if (str(d.getAsJsonObject(), "day").equals(day)) dayRow = d.getAsJsonObject();
                }
                if (dayRow == null) {
                    dayRow = new JsonObject();
                    dayRow.addProperty("day", day);
                    dayRow.add("list", new JsonArray());
                    days.add(dayRow);
                }
                JsonObject item = new JsonObject();
                item.addProperty("date", day);
                item.addProperty("time", str(rec, "createTime").substring(11, 16));
                item.add("studentId", rec.get("studentId"));
                item.add("studentName", rec.get("studentName"));
                item.add("classAlias", rec.get("classAlias"));
                dayRow.getAsJsonArray("list").add(item);
                total++;
            }
            JsonObject out = new JsonObject();
            out.addProperty("totalCount", total);
            out.add("list", days);
            return Reply.ok(out);
        });

        // ==== write/answer flows: reading tasks, reviews, praise and comments, records, ranking and
        // recommended books; a class's students for the wrong-question book; news comment likes and replies
        r.post(TASK + "booktask/task-publish", q -> {
            JsonObject t = q.jsonObject();
            if (str(t, "bookName").isEmpty()) return Reply.fail(400, "请输入图书名称");
            t.addProperty("taskId", String.valueOf(q.store().nextId()));
            t.addProperty("bookId", String.valueOf(q.store().nextId()));
            t.add("title", t.get("bookName"));
            t.addProperty("pubUserId", q.userId());
            t.addProperty("status", 0);
            t.addProperty("statusId", 0);
            q.store().table("readingTasks").add(t);
            return Reply.ok(true);
        });
        r.get(TASK + "booktask/task-info", q -> {
            JsonObject t = q.store().find("readingTasks", "taskId", q.q("taskId"));
            if (t == null) return Reply.fail(404, "任务不存在");
            JsonObject d = new JsonObject();
            for (String f : new String[]{"taskId", "startTime", "endTime", "readDay", "dayMinute", "status"}) d.add(f, t.get(f));
            d.add("body", t.get("taskBody"));
            List<JsonObject> reviews = q.store().where("bookComments", "taskId", str(t, "taskId"));
            JsonObject book = new JsonObject();
            book.add("bookId", t.get("bookId"));
            book.add("name", t.get("bookName"));
            book.add("author", t.get("author"));
            book.add("cover", t.get("bookCover"));
            book.add("remark", t.get("bookRemark"));
            boolean mine = false;
            JsonArray list = new JsonArray();
            List<String> readers = new ArrayList<>();
            for (JsonObject c : reviews) {
                mine |= str(c, "userId").equals(String.valueOf(q.userId()));
                if (!readers.contains(str(c, "userId"))) readers.add(str(c, "userId"));
                JsonObject u = q.store().user(c.get("userId").getAsLong());
                JsonObject o = new JsonObject();
                o.addProperty("bookCommentId", str(c, "commentId"));
                for (String f : new String[]{"userId", "wonderfulContent", "readFeel", "starLevel", "createTime"}) o.add(f, c.get(f));
                o.addProperty("userName", str(u, "userName"));
                o.addProperty("classAlias", str(q.store().clazz(classIds(u).get(0)), "classAlias"));
                o.addProperty("imagePath", str(c, "images"));
                list.add(o);
            }
            book.addProperty("isComment", mine);
            d.add("book", book);
            d.add("readCommentList", list);
            d.addProperty("submitUserCount", readers.size());
            int total = 0;
            for (JsonElement c : t.getAsJsonArray("classIds")) total += students(q.store(), c.getAsLong()).size();
            d.addProperty("totalUserCount", total);
            return Reply.ok(d);
        });
        r.get(TASK + "booktask/task-classlist", q -> {
            JsonObject t = q.store().find("readingTasks", "taskId", q.q("taskId"));
            if (t == null) return Reply.fail(404, "任务不存在");
            JsonArray out = new JsonArray();
            for (JsonElement c : t.getAsJsonArray("classIds")) {
                JsonObject item = new JsonObject();
                item.add("classId", c);
                item.addProperty("classAlias", str(q.store().clazz(c.getAsLong()), "classAlias"));
                JsonArray members = new JsonArray();
                for (JsonObject u : students(q.store(), c.getAsLong())) {
                    JsonObject m = new JsonObject();
                    m.add("studentId", u.get("id"));
                    m.add("studentName", u.get("userName"));
                    m.add("classId", c);
                    boolean done = false;
                    for (JsonObject b : q.store().where("bookComments", "taskId", str(t, "taskId"))) {
                        done |= str(b, "userId").equals(str(u, "id"));
                    }
                    m.addProperty("isSubmit", done);
                    members.add(m);
                }
                item.add("students", members);
                out.add(item);
            }
            return Reply.ok(out);
        });
        r.post(TASK + "booktask/submitcounter", q -> {
            JsonObject c = q.jsonObject();
            if (str(c, "objectId").isEmpty()) return Reply.fail(400, "对象为空");
            c.addProperty("userId", q.userId());
            c.addProperty("userName", str(q.user(), "userName"));
            c.add("comment", c.get("content"));
            q.store().table("readingCounters").add(c);
            return Reply.ok(true);
        });
        r.get(TASK + "booktask/record-userlist", q -> {
            JsonArray out = new JsonArray();
            for (JsonObject c : q.store().where("readingCounters", "objectId", q.q("objectId"))) {
                if (str(c, "objectType").equals(q.q("objectType"))) out.add(c);
            }
            return Reply.ok(out);
        });
        // wrong-question book: the students of a class for a teacher's view
        r.get(TASK + "api/basicdata/studentlist", q -> {
            JsonArray out = new JsonArray();
            long classId = q.qLong("classId", 0);
            for (JsonObject u : students(q.store(), classId)) {
                JsonObject m = new JsonObject();
                m.add("userId", u.get("id"));
                m.add("userName", u.get("userName"));
                m.add("userRole", u.get("userRole"));
                m.addProperty("classAlias", str(q.store().clazz(classId), "classAlias"));
                out.add(m);
            }
            return Reply.ok(out);
        });

        // reading: one record of a student, with the book and what they wrote about it
        r.get(TASK + "booktask/student-bookrecordinfo", q -> {
            for (JsonObject b : q.store().where("readRecords", "userId", q.qLong("studentId", q.userId()))) {
                if (!str(b, "bookId").equals(q.q("bookId"))) continue;
                JsonObject comment = new JsonObject();
                comment.add("wonderfulContent", b.get("wonderfulContent"));
                comment.add("readFeel", b.get("readFeel"));
                comment.add("isRecommand", b.get("isRecommand"));
                JsonObject out = new JsonObject();
                out.add("comment", comment);
                out.add("book", readingRecord(b));
                return Reply.ok(out);
            }
            return Reply.fail(404, "记录不存在");
        });

        // reading: a recommended book with its reviews and want-to-read / have-read counts
        r.get(TASK + "booktask/bookinfo", q -> {
            JsonObject b = q.store().find("readRecords", "bookId", q.q("bookId"));
            if (b == null) return Reply.fail(404, "图书不存在");
            JsonObject book = readingRecord(b);
            JsonArray reviews = new JsonArray();
            boolean mine = false;
            for (JsonObject c : q.store().where("bookComments", "bookId", q.q("bookId"))) {
                mine |= str(c, "userId").equals(String.valueOf(q.userId()));
                JsonObject o = c.deepCopy();
                o.addProperty("bookCommentId", str(c, "commentId"));
                o.addProperty("userName", str(q.store().user(c.get("userId").getAsLong()), "userName"));
                reviews.add(o);
            }
            book.add("commentList", reviews);
            book.addProperty("isComment", mine);
            int want = 0, read = 0;
            for (JsonObject c : q.store().where("readingCounters", "objectId", q.q("bookId"))) {
                if ("1".equals(str(c, "objectType"))) want++;
                if ("2".equals(str(c, "objectType"))) read++;
            }
            book.addProperty("wantReadCount", want);
            book.addProperty("isReadCount", read);
            return Reply.ok(book);
        });

        // reading ranking: students by their reading records (of one month when yearMonth is given)
        r.get(TASK + "booktask/statictics-supperlist-class", q ->
                Reply.ok(ranking(q, students(q.store(), q.qLong("classId", 0)))));
        r.get(TASK + "booktask/statictics-supperlist-gradeschool", q -> {
            List<JsonObject> all = new ArrayList<>();
            for (JsonObject u : q.store().table("users")) {
                if (u.get("userRole").getAsInt() == 1 && str(u, "schoolId").equals(str(q.user(), "schoolId"))) all.add(u);
            }
            return Reply.ok(ranking(q, all));
        });

        // news: liking a comment (again: unliking), replies to a comment or to a reply
        r.post(NEWS + "news/{newsId}/comments/{commentId}/likes", q -> {
            JsonObject c = q.store().find("newsComments", "commentId", q.param("commentId"));
            if (c == null) return Reply.fail(404, "评论不存在");
            JsonObject mine = null;
            for (JsonObject l : q.store().where("newsLikes", "commentId", q.param("commentId"))) {
                if (str(l, "userId").equals(String.valueOf(q.userId()))) mine = l;
            }
            if (mine != null) {
                q.store().table("newsLikes").remove(mine);
            } else {
                mine = new JsonObject();
                mine.addProperty("commentId", q.paramLong("commentId"));
                mine.addProperty("userId", q.userId());
                q.store().table("newsLikes").add(mine);
            }
            int count = q.store().where("newsLikes", "commentId", q.param("commentId")).size();
            c.addProperty("likeCount", count);
            JsonObject out = new JsonObject();
            out.addProperty("isLike", q.store().table("newsLikes").contains(mine));
            out.addProperty("newLikeCount", count);
            return Reply.ok(out);
        });
        r.get(NEWS + "news/{newsId}/comments/{commentId}/replies", q ->
                Reply.ok(pageList(q.store().where("newsReplies", "commentId", q.param("commentId")), q, true)));
        r.post(NEWS + "news/{newsId}/comments/{commentId}/replies", q -> {
            JsonObject c = q.store().find("newsComments", "commentId", q.param("commentId"));
            JsonObject reply = q.jsonObject();
            if (c == null) return Reply.fail(404, "评论不存在");
            if (str(reply, "content").trim().isEmpty()) return Reply.fail(400, "评论内容为空");
            if ("2".equals(str(reply, "replyType"))) {
                reply.addProperty("replyObjectContent", str(q.store().find("newsReplies", "replyId", str(reply, "replyObjectId")), "content"));
            }
            reply.addProperty("commentId", q.paramLong("commentId"));
            reply.addProperty("creatorId", q.userId());
            reply.addProperty("createdBy", str(q.user(), "userName"));
            reply.addProperty("createdAt", now());
            reply.addProperty("auditStatus", 0);
            q.store().add("newsReplies", "replyId", reply);
            c.addProperty("replyCount", q.store().where("newsReplies", "commentId", q.param("commentId")).size());
            return Reply.ok(true);
        });
    }

    /** The students ranked by how many books they recorded, most first, numbered from 1. */
    private static JsonArray ranking(Req q, List<JsonObject> students) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject u : students) {
            int n = 0;
            for (JsonObject b : q.store().where("readRecords", "userId", str(u, "id"))) {
                if (q.q("yearMonth") == null || str(b, "createTime").startsWith(q.q("yearMonth"))) n++;
            }
            JsonObject m = new JsonObject();
            m.add("userId", u.get("id"));
            m.add("userName", u.get("userName"));
            m.addProperty("readCount", n);
            rows.add(m);
        }
        rows.sort((a, b) -> b.get("readCount").getAsInt() - a.get("readCount").getAsInt());
        JsonArray out = new JsonArray();
        for (JsonObject m : rows) {
            m.addProperty("rank", out.size() + 1);
            out.add(m);
        }
        return out;
    }

    /** A kept reading record as the app's ReadingRecord reads it. */
    private static JsonObject readingRecord(JsonObject b) {
        JsonObject o = new JsonObject();
        o.add("bookId", b.get("bookId"));
        o.add("name", b.get("bookName"));
        o.add("author", b.get("author"));
        o.add("cover", b.get("bookCover"));
        o.add("remark", b.get("bookRemark"));
        o.add("starLevel", b.get("starLevel"));
        o.add("creatTime", b.get("createTime"));
        return o;
    }

    /** The students (role 1) of a class. */
    private static List<JsonObject> students(Store s, long classId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject u : s.where("users", "classIds", classId)) {
            if (u.get("userRole").getAsInt() == 1) out.add(u);
        }
        return out;
    }

    /**
     * The old pay site (UrlConst pay(): http://pay<host>/...; bare JSON, capitalised fields): the
     * package of an app, orders made and kept here. Payment itself is the pay SDK stand-ins' and
     * answers unpaid, so an order stays at PayStatus 0 unless the app reports a cash order id.
     */
    static void registerPay(Router r) {
        r.get("*/PackageInfo", q -> {
            JsonObject out = new JsonObject();
            out.addProperty("Result", true);
            out.add("Items", Store.array(q.store().where("payPackages", "AppId", q.q("appId"))));
            out.addProperty("Count", out.getAsJsonArray("Items").size());
            return Reply.json(out);
        });
        // an app of the pay site (AppModel.AppResult) with its services and packages
        r.get("*/AppInfo", q -> {
            JsonObject out = new JsonObject();
            out.addProperty("Result", true);
            JsonArray items = new JsonArray();
            JsonObject known = q.store().find("payApps", "AppID", q.q("appId"));
            if (known != null) {
                JsonObject app = known.deepCopy();
                app.add("PackageList", Store.array(q.store().where("payPackages", "AppId", q.q("appId"))));
                app.add("UserList", new JsonArray());
                items.add(app);
            }
            out.addProperty("Count", items.size());
            out.add("Items", items);
            return Reply.json(out);
        });
        r.post("*/AddOrder", q -> {
            JsonObject user = q.store().userByToken(q.form("token"));
            JsonObject pack = q.store().find("payPackages", "PackageId", q.form("packageId"));
            JsonObject out = new JsonObject();
            if (user == null || pack == null) {
                out.addProperty("Result", false);
                out.addProperty("Message", user == null ? "请登录" : "套餐不存在");
                return Reply.json(out);
            }
            JsonObject order = new JsonObject();
            order.addProperty("LineId", String.valueOf(q.store().nextId()));
            order.add("UserId", user.get("id"));
            order.add("PackageId", pack.get("PackageId"));
            order.add("PackageName", pack.get("PackageName"));
            order.addProperty("PackageType", q.form("packageType"));
            order.addProperty("Cash", Double.parseDouble(str(pack, "Price")));
            order.addProperty("PaySN", Integer.parseInt(q.form("methodId")));
            order.addProperty("PayBank", q.form("methodName"));
            order.addProperty("PayStatus", 0);
            // a UnionPay order carries the transaction number its pay screen pays against
            order.addProperty("PayTN", "1001".equals(q.form("methodId")) ? "TN" + str(order, "LineId") : "");
            order.addProperty("CreateTime", now());
            q.store().table("payOrders").add(order);
            out.addProperty("Result", true);
            out.add("Item", order);
            return Reply.json(out);
        });
        r.get("*/MyOrders", q -> {
            JsonObject user = q.store().userByToken(q.q("token"));
            List<JsonObject> rows = user == null ? new ArrayList<>() : q.store().where("payOrders", "UserId", str(user, "id"));
            JsonObject out = new JsonObject();
            out.addProperty("Result", true);
            out.add("Items", Store.array(rows));
            out.addProperty("Count", rows.size());
            return Reply.json(out);
        });
        r.get("*/OrderDetail", q -> {
            JsonObject order = q.store().find("payOrders", "LineId", q.q("id"));
            JsonObject out = new JsonObject();
            out.addProperty("Result", order != null);
            if (order != null) out.add("Item", order);
            return Reply.json(out);
        });
        r.get("*/UpdateOrderStatus", q -> {
            JsonObject order = q.store().find("payOrders", "LineId", q.q("orderId"));
            JsonObject out = new JsonObject();
            boolean ok = order != null && q.q("cashOrderId") != null && !q.q("cashOrderId").isEmpty();
            if (ok) {
                order.addProperty("PayStatus", 1);
                order.addProperty("PayTN", q.q("cashOrderId"));
            }
            out.addProperty("Result", ok);
            return Reply.json(out);
        });
    }

    /**
     * The old class site (UrlConst nmapi_Class(): http://nmapi<host>/Class/...; bare JSON
     * {result, count, items}, capitalised fields): a class's rights, albums, photos with their
     * comments and praise, announcements, article categories and articles; the class dynamics are
     * its articles. Kept in the tables classAlbums, classPhotos, classPhotoComments,
     * classPhotoPraises, classAnnouncements, classArticleCategories, classArticles,
     * classArticleComments and classArticlePraises.
     */
    static void registerDiscover(Router r) {
        // the classes of a user (TabMain.initManagerClasses opens the first in OwnClass)
        r.get("*/Class/GetClassList", q -> {
            JsonArray items = new JsonArray();
            for (long classId : classIds(q.store().user(q.qLong("userId", 0)))) {
                JsonObject c = q.store().clazz(classId);
                if (c == null) continue;
                JsonObject o = new JsonObject();
                o.addProperty("ClassId", classId);
                o.addProperty("ClassName", str(c, "classAlias"));
                o.addProperty("Slogan", str(c, "slogan"));
                o.addProperty("ClassFace", str(c, "classFace"));
                o.add("SchoolId", c.get("schoolId"));
                items.add(o);
            }
            return Reply.json(classResult(items, items.size()));
        });
        r.get("*/Class/ClassAuthority", q -> {
            // the class's master teacher holds the album (6), photo (7) and article (9) rights
            JsonObject clazz = q.store().clazz(q.qLong("classId", 0));
            boolean master = clazz != null && str(clazz, "masterId").equals(q.q("userId"));
            JsonArray items = new JsonArray();
            for (int id : new int[]{6, 7, 9}) {
                JsonObject a = new JsonObject();
                a.addProperty("authId", id);
                a.addProperty("isOwn", master);
                items.add(a);
            }
            return Reply.json(classResult(items, items.size()));
        });
        r.get("*/Class/GetClassDynamic", q -> {
            List<JsonObject> articles = new ArrayList<>(q.store().where("classArticles", "ClassId", q.qLong("classId", 0)));
            java.util.Collections.reverse(articles);
            JsonArray items = new JsonArray();
            for (JsonObject a : articles) items.add(articleDynamic(q.store(), a));
            return Reply.json(classPage(items, q));
        });
        r.get("*/Class/GetClassAnnouncement", q -> Reply.json(classPage(
                Store.array(q.store().where("classAnnouncements", "ClassId", q.qLong("classId", 0))), q)));
        r.get("*/Class/GetClassArticleFilter", q -> Reply.json(classPage(
                Store.array(q.store().where("classArticleCategories", "ClassId", q.qLong("classId", 0))), q)));
        r.post("*/Class/PostPublishArticle", q -> {
            JsonObject out = new JsonObject();
            JsonObject user = q.store().user(Long.parseLong(q.form("UserId")));
            if (str(user, "id").isEmpty() || q.form("ArchiveTitle") == null || q.form("ArchiveTitle").isEmpty()
                    || q.form("ArchiveText") == null || q.form("ArchiveText").isEmpty()) {
                out.addProperty("result", 0);
                out.addProperty("msg", "标题或内容为空");
                return Reply.json(out);
            }
            JsonObject a = new JsonObject();
            a.addProperty("ArchiveId", String.valueOf(q.store().nextId()));
            a.addProperty("ClassId", Long.parseLong(q.form("ClassId")));
            a.addProperty("CategoryId", Long.parseLong(q.form("CategoryId")));
            a.addProperty("ArchiveTitle", q.form("ArchiveTitle"));
            a.addProperty("ArchiveText", q.form("ArchiveText"));
            a.add("UserId", user.get("id"));
            a.add("UserName", user.get("userName"));
            a.addProperty("PubTime", now());
            q.store().table("classArticles").add(a);
            out.addProperty("result", 1);
            out.addProperty("msg", "发表成功");
            return Reply.json(out);
        });
        r.get("*/Class/GetClassArticle", q -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject a : q.store().where("classArticles", "ClassId", q.qLong("classId", 0))) {
                if (str(a, "CategoryId").equals(q.q("categoryId"))) rows.add(articleOf(q.store(), a, q.qLong("userId", 0)));
            }
            java.util.Collections.reverse(rows);
            JsonObject out = new JsonObject();
            JsonObject page = classPage(Store.array(rows), q);
            out.add("result", page.remove("result"));
            out.add("msg", page);
            return Reply.json(out);
        });
        r.get("*/Class/GetArticleDetail", q -> {
            JsonObject a = q.store().find("classArticles", "ArchiveId", q.q("articleId"));
            JsonObject out = new JsonObject();
            out.addProperty("result", a == null ? -1 : 1);
            if (a != null) out.add("detail", articleOf(q.store(), a, 0));
            return Reply.json(out);
        });
        r.get("*/Class/GetArticleCommentList", q -> Reply.json(classPage(
                Store.array(q.store().where("classArticleComments", "CommentedObjectId", q.q("articleId"))), q)));
        r.post("*/Class/PostCommentArticle", q -> {
            JsonObject user = q.store().user(Long.parseLong(q.form("userId")));
            if (user == null || q.store().find("classArticles", "ArchiveId", q.form("archiveId")) == null) {
                JsonObject out = new JsonObject();
                out.addProperty("result", -1);
                out.addProperty("msg", "文章不存在");
                return Reply.json(out);
            }
            return classComment(q, user, "classArticleComments", q.form("archiveId"), "messageId");
        });
        r.post("*/Class/PraiseArticle", q -> classPraise(q, "classArticlePraises", "ArchiveId", q.q("archiveId"),
                q.qLong("userId", 0), "您已经赞过了"));
        r.get("*/Class/GetClassAlbum", q -> {
            JsonArray items = new JsonArray();
            for (JsonObject a : q.store().where("classAlbums", "ClassId", q.qLong("classId", 0))) {
                JsonObject o = a.deepCopy();
                o.addProperty("PhotoCount", q.store().where("classPhotos", "AblumId", a.get("AblumId").getAsLong()).size());
                items.add(o);
            }
            return Reply.json(classResult(items, items.size()));
        });
        r.get("*/Class/GetAlbumDetail", q -> {
            // one page of the album's photos, grouped by month ("yyyy/MM")
            List<JsonObject> photos = q.store().where("classPhotos", "AblumId", q.qLong("albumId", 0));
            int pageIndex = q.qInt("pageIndex", 1), pageSize = q.qInt("pageSize", 20);
            JsonArray months = new JsonArray();
            int n = 0;
            for (int i = (pageIndex - 1) * pageSize; i < photos.size() && i < pageIndex * pageSize; i++, n++) {
                String month = str(photos.get(i), "PubTime").substring(0, 7).replace('-', '/');
                JsonObject group = months.size() == 0 ? null : months.get(months.size() - 1).getAsJsonObject();
                if (group == null || !str(group, "Month").equals(month)) {
                    group = new JsonObject();
                    group.addProperty("Month", month);
                    group.add("List", new JsonArray());
                    months.add(group);
                }
                group.getAsJsonArray("List").add(photos.get(i));
            }
            return Reply.json(classResult(months, n));
        });
        r.get("*/Class/GetClassImageInfo", q -> {
            JsonObject photo = q.store().find("classPhotos", "PhotoId", q.q("photoId"));
            JsonObject out = new JsonObject();
            out.addProperty("result", photo == null ? -1 : 1);
            if (photo != null) {
                JsonObject o = photo.deepCopy();
                JsonArray praise = new JsonArray();
                boolean mine = false;
                for (JsonObject p : q.store().where("classPhotoPraises", "PhotoId", q.q("photoId"))) {
                    praise.add(p);
                    mine |= str(p, "UserId").equals(q.q("userId"));
                }
                o.add("Praise", praise);
                o.addProperty("GoodCount", praise.size());
                o.addProperty("IsPraise", mine);
                out.add("photo", o);
            }
            return Reply.json(out);
        });
        r.get("*/Class/GetClassAlbumCommentList", q -> {
            List<JsonObject> rows = q.store().where("classPhotoComments", "CommentedObjectId", q.q("photoId"));
            JsonObject out = classResult(Store.array(rows), rows.size());
            out.addProperty("TotalCount", rows.size());
            return Reply.json(out);
        });
        r.post("*/Class/PostClassAlbumImageComment", q -> {
            JsonObject user = q.store().user(Long.parseLong(q.form("userId")));
            if (q.store().find("classPhotos", "PhotoId", q.form("photoId")) == null || q.form("commentText") == null) {
                JsonObject out = new JsonObject();
                out.addProperty("result", -1);
                out.addProperty("msg", "照片不存在");
                return Reply.json(out);
            }
            return classComment(q, user, "classPhotoComments", q.form("photoId"), "objectId");
        });
        r.post("*/Class/AddPraiseClassAlbumImage", q -> classPraise(q, "classPhotoPraises", "PhotoId", q.form("photoId"),
                Long.parseLong(q.form("userId")), "您已赞过"));
    }

    /** Keeps the form's comment (commentText, reply to pId) on objectId in table; answers its id under idKey. */
    private static Reply classComment(Req q, JsonObject user, String table, String objectId, String idKey) {
        JsonObject c = new JsonObject();
        c.addProperty("CommenId", q.store().nextId());
        c.add("Id", c.get("CommenId"));
        c.addProperty("CommentedObjectId", objectId);
        c.addProperty("ParentId", Long.parseLong(q.form("pId")));
        c.addProperty("Body", q.form("commentText"));
        c.add("UserId", user.get("id"));
        c.add("Author", user.get("userName"));
        c.addProperty("DateCreated", now());
        q.store().table(table).add(c);
        JsonObject out = new JsonObject();
        out.addProperty("result", 1);
        out.add(idKey, c.get("CommenId"));
        return Reply.json(out);
    }

    /** A user praises an object (rows of table keyed by key) once; a second praise answers 0 and doneMsg. */
    private static Reply classPraise(Req q, String table, String key, String objectId, long userId, String doneMsg) {
        boolean done = false;
        for (JsonObject p : q.store().where(table, key, objectId)) {
            done |= str(p, "UserId").equals(String.valueOf(userId));
        }
        if (!done) {
            JsonObject p = new JsonObject();
            p.addProperty(key, objectId);
            p.addProperty("UserId", userId);
            p.addProperty("UserFace", "");
            q.store().table(table).add(p);
        }
        JsonObject out = new JsonObject();
        out.addProperty("result", done ? 0 : 1);
        out.addProperty("msg", done ? doneMsg : "点赞成功");
        return Reply.json(out);
    }

    /** An article with its praise (IsPraise for userId) and comment count (HitCount). */
    private static JsonObject articleOf(Store s, JsonObject a, long userId) {
        JsonObject o = a.deepCopy();
        JsonArray praise = new JsonArray();
        boolean mine = false;
        for (JsonObject p : s.where("classArticlePraises", "ArchiveId", str(a, "ArchiveId"))) {
            praise.add(p);
            mine |= str(p, "UserId").equals(String.valueOf(userId));
        }
        o.add("Praise", praise);
        o.addProperty("PraiseCount", praise.size());
        o.addProperty("IsPraise", mine);
        o.addProperty("HitCount", s.where("classArticleComments", "CommentedObjectId", str(a, "ArchiveId")).size());
        o.addProperty("UserPhoto", "");
        o.addProperty("LinkUrl", "");
        return o;
    }

    /** An article of the class as a class dynamic of type 1 (article). */
    private static JsonObject articleDynamic(Store s, JsonObject a) {
        JsonObject content = new JsonObject();
        content.add("Id", a.get("ArchiveId"));
        content.add("Title", a.get("ArchiveTitle"));
        content.add("Summary", a.get("ArchiveText"));
        content.add("UserName", a.get("UserName"));
        // the head picture's address; the app puts the user id in place of "default"
        content.addProperty("UserFace", "http://images.school-portal.example/head/default.jpg");
        content.addProperty("Url", "");
        JsonObject praises = new JsonObject();
        praises.add("List", new JsonArray());
        praises.addProperty("Count", 0);
        praises.addProperty("IsPraise", false);
        JsonObject comment = new JsonObject();
        comment.add("List", new JsonArray());
        comment.addProperty("Count", 0);
        JsonObject log = new JsonObject();
        log.add("Content", content);
        log.add("Praises", praises);
        log.add("Comment", comment);
        JsonObject d = new JsonObject();
        d.add("LogId", a.get("ArchiveId"));
        d.add("ClassId", a.get("ClassId"));
        d.add("UserId", a.get("UserId"));
        d.add("UserName", a.get("UserName"));
        d.addProperty("LogTypeId", 1);
        d.addProperty("LogTypeName", "文章");
        d.add("LogTime", a.get("PubTime"));
        d.add("LogContent", log);
        return d;
    }

    /** {result, count, items}: result 1 with items, 0 when there are none. */
    private static JsonObject classResult(JsonArray items, int count) {
        JsonObject out = new JsonObject();
        out.addProperty("result", count > 0 ? 1 : 0);
        out.addProperty("count", count);
        out.addProperty("TotalCount", count);
        out.add("items", items);
        return out;
    }

    /** One page (pageIndex from 1, pageSize) of items as classResult. */
    private static JsonObject classPage(JsonArray all, Req q) {
        int pageIndex = q.qInt("pageIndex", 1), pageSize = q.qInt("pageSize", 20);
        JsonArray items = new JsonArray();
        for (int i = (pageIndex - 1) * pageSize; i >= 0 && i < all.size() && i < pageIndex * pageSize; i++) items.add(all.get(i));
        JsonObject out = classResult(items, items.size());
        out.addProperty("TotalCount", all.size());
        return out;
    }

    /** The area's fixed data: subjects, question sources, news categories, a system message, a pay app and its package. */
    private static void seed(Store s) {
        if (!s.table("wrongSubjects").isEmpty()) return;
        String[] subjects = {"语文", "数学", "英语"};
        for (int i = 0; i < subjects.length; i++) {
            JsonObject o = new JsonObject();
            o.addProperty("subjectId", i + 1);
            o.addProperty("subjectName", subjects[i]);
            o.addProperty("icon", "");
            s.table("wrongSubjects").add(o);
        }
        String[] sources = {"作业", "考试", "练习"};
        for (int i = 0; i < sources.length; i++) s.table("wrongSources").add(keyValue(i + 1, sources[i]));
        Object[][] categories = {{5L, "教育"}, {7L, "家庭"}, {15L, "本地"}};
        for (Object[] c : categories) {
            JsonObject o = new JsonObject();
            o.addProperty("categoryId", (Long) c[0]);
            o.addProperty("categoryName", (String) c[1]);
            o.addProperty("parentId", 0);
            o.addProperty("level", 1);
            o.add("children", new JsonArray());
            s.table("newsCategories").add(o);
        }
        JsonObject pack = new JsonObject();
        pack.addProperty("AppId", "150");
        pack.addProperty("PackageId", "P150");
        pack.addProperty("PackageName", "期末通知书");
        pack.addProperty("Remark", "查看期末成绩通知书");
        pack.addProperty("Price", "30");
        pack.addProperty("offersPrice", 30.0);
        pack.addProperty("PakageType", 1);
        JsonArray methods = new JsonArray();
        Object[][] ways = {{1001L, "银联支付"}, {1002L, "支付宝"}, {1003L, "微信支付"}};
        for (Object[] w : ways) {
            JsonObject m = new JsonObject();
            m.addProperty("MethodId", (Long) w[0]);
            m.addProperty("MethodName", (String) w[1]);
            methods.add(m);
        }
        pack.add("MethodList", methods);
        pack.add("UserList", new JsonArray());
        pack.add("BusinessList", new JsonArray());
        s.table("payPackages").add(pack);
        JsonObject payApp = new JsonObject();
        payApp.addProperty("AppID", 150);
        payApp.addProperty("AppName", "成绩通知");
        payApp.addProperty("AppDescription", "期末成绩通知书在线查看");
        payApp.addProperty("UseCount", 12);
        payApp.addProperty("Logo", "");
        s.table("payApps").add(payApp);
        seedDiscover(s);
        Object[][] courses = {{45001L, "家庭教育第一课", 0.0}, {45002L, "亲子沟通", 9.9}};
        for (Object[] c : courses) {
            JsonObject course = new JsonObject();
            course.addProperty("courseId", (Long) c[0]);
            course.addProperty("courseName", (String) c[1]);
            course.addProperty("cover", "");
            course.addProperty("price", 19.9);
            course.addProperty("lessonCount", 10);
            course.addProperty("learnUserCount", 120);
            JsonObject rec = new JsonObject();
            rec.addProperty("courseId", (Long) c[0]);
            rec.addProperty("salePrice", (Double) c[2]);
            rec.addProperty("categoryName", "免费");
            rec.add("course", course);
            s.table("videoCourses").add(rec);
        }
        JsonObject log = new JsonObject();
        log.addProperty("lineId", 30001);
        log.addProperty("title", "欢迎使用");
        log.addProperty("content", "欢迎使用家校互动平台");
        log.addProperty("link", "");
        log.addProperty("createTime", "2026-12-01 08:00:00");
        log.addProperty("isRead", false);
        s.table("systemLogs").add(log);
    }

    /** Class 8001's album with two photos by its master teacher, an announcement and two article columns. */
    private static void seedDiscover(Store s) {
        JsonObject album = new JsonObject();
        album.addProperty("AblumId", 40001);
        album.addProperty("AblumName", "运动会");
        album.addProperty("ClassId", 8001);
        album.addProperty("DefaultPhotoUrl", "");
        album.addProperty("Description", "秋季运动会");
        album.addProperty("IsSystem", false);
        s.table("classAlbums").add(album);
        for (int i = 1; i <= 2; i++) {
            JsonObject p = new JsonObject();
            p.addProperty("PhotoId", String.valueOf(41000 + i));
            p.addProperty("PhotoName", "photo" + i + ".jpg");
            p.addProperty("PhotoUrl", "");
            p.addProperty("PhotoCaption", i == 1 ? "接力赛" : "颁奖");
            p.addProperty("UserFace", "");
            p.addProperty("PubTime", "2026-10-1" + i + " 09:00:00");
            p.addProperty("UserName", "Wang Li");
            p.addProperty("UserId", 10001);
            p.addProperty("AblumId", 40001);
            s.table("classPhotos").add(p);
        }
        JsonObject notice = new JsonObject();
        notice.addProperty("ArchiveId", "42001");
        notice.addProperty("ClassId", 8001);
        notice.addProperty("ArchiveTitle", "家长会通知");
        notice.addProperty("ArchiveText", "本周五下午召开家长会");
        notice.addProperty("PubTime", "2026-11-20 08:00:00");
        notice.addProperty("UserName", "Wang Li");
        s.table("classAnnouncements").add(notice);
        JsonObject article = new JsonObject();
        article.addProperty("ArchiveId", "44001");
        article.addProperty("ClassId", 8001);
        article.addProperty("CategoryId", 43001);
        article.addProperty("ArchiveTitle", "运动会回顾");
        article.addProperty("ArchiveText", "我们班获得了接力赛第一名");
        article.addProperty("UserId", 10001);
        article.addProperty("UserName", "Wang Li");
        article.addProperty("PubTime", "2026-10-12 18:00:00");
        s.table("classArticles").add(article);
        Object[][] columns = {{43001L, "班级活动"}, {43002L, "学习园地"}};
        for (Object[] c : columns) {
            JsonObject o = new JsonObject();
            o.addProperty("CategoryId", (Long) c[0]);
            o.addProperty("CategoryName", (String) c[1]);
            o.addProperty("ClassId", 8001);
            s.table("classArticleCategories").add(o);
        }
    }

    private static JsonObject keyValue(int key, String value) {
        JsonObject o = new JsonObject();
        o.addProperty("key", key);
        o.addProperty("value", value);
        return o;
    }

    private static List<Long> classIds(JsonObject user) {
        List<Long> out = new ArrayList<>();
        if (user != null && user.has("classIds")) {
            for (JsonElement e : user.getAsJsonArray("classIds")) out.add(e.getAsLong());
        }
        return out;
    }

    private static boolean submitted(Store s, String planId, long userId) {
        for (JsonObject f : s.where("taskFeedbacks", "planId", planId)) {
            if (str(f, "userId").equals(String.valueOf(userId))) return true;
        }
        return false;
    }

    private static int studentCount(Store s, JsonObject task) {
        int n = 0;
        for (JsonElement c : task.getAsJsonArray("classIds")) {
            for (JsonObject u : s.where("users", "classIds", c.getAsLong())) {
                if (u.get("userRole").getAsInt() == 1) n++;
            }
        }
        return n;
    }

    private static JsonObject apiTask(Store s, JsonObject t, boolean finished) {
        JsonObject o = new JsonObject();
        for (String f : new String[]{"planId", "title", "startTime", "endTime", "pubUserName"}) o.add(f, t.get(f));
        o.add("content", t.get("body"));
        o.addProperty("feedbackMethod", str(t, "feedback"));
        o.addProperty("finished", finished);
        o.addProperty("submitNum", s.where("taskFeedbacks", "planId", str(t, "planId")).size());
        o.addProperty("totalNum", studentCount(s, t));
        o.addProperty("timeSatusRemark", str(t, "endTime") + " 截止");
        return o;
    }

    private static Reply taskDetail(Req q, long studentId) {
        Store s = q.store();
        JsonObject t = s.find("tasks", "planId", q.q("planId"));
        if (t == null) return Reply.fail(404, "任务不存在");
        JsonObject d = apiTask(s, t, false);
        d.add("body", t.get("body"));
        d.add("feedback", t.get("feedback"));
        d.add("files", t.get("files"));
        d.addProperty("isSubmit", studentId != 0 && submitted(s, str(t, "planId"), studentId));
        JsonArray classes = new JsonArray();
        for (JsonElement c : t.getAsJsonArray("classIds")) {
            JsonObject tc = new JsonObject();
            tc.add("classId", c);
            tc.addProperty("classAlias", str(s.clazz(c.getAsLong()), "classAlias"));
            JsonArray students = new JsonArray();
            for (JsonObject u : s.where("users", "classIds", c.getAsLong())) {
                if (u.get("userRole").getAsInt() != 1) continue;
                JsonObject m = new JsonObject();
                m.add("userId", u.get("id"));
                m.add("userName", u.get("userName"));
                m.addProperty("isSubmit", submitted(s, str(t, "planId"), u.get("id").getAsLong()));
                students.add(m);
            }
            tc.add("studentItems", students);
            classes.add(tc);
        }
        d.add("classItems", classes);
        return Reply.ok(d);
    }

    private static JsonObject collected(Store s, String newsId, long userId) {
        for (JsonObject c : s.where("newsCollections", "newsId", newsId)) {
            if (str(c, "userId").equals(String.valueOf(userId))) return c;
        }
        return null;
    }

    /** The current week number: weeks since 2026-01-05 (a Monday), counted from 1. */
    private static int currentWeek() {
        Calendar start = Calendar.getInstance();
        start.set(2026, Calendar.JANUARY, 5, 0, 0, 0);
        return (int) ((System.currentTimeMillis() - start.getTimeInMillis()) / (7L * 24 * 3600 * 1000)) + 1;
    }

    /** The seven days of a week (Monday first) with the meals saved for them. */
    private static JsonArray week(Store s, int weekNum) {
        Calendar day = Calendar.getInstance();
        day.set(2026, Calendar.JANUARY, 5, 0, 0, 0);
        day.add(Calendar.DAY_OF_YEAR, (weekNum - 1) * 7);
        JsonArray out = new JsonArray();
        for (int i = 1; i <= 7; i++) {
            JsonObject d = new JsonObject();
            d.addProperty("rowId", weekNum * 10 + i);
            d.addProperty("weekIndex", i);
            d.addProperty("weekNum", weekNum);
            d.addProperty("dayDate", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(day.getTime()));
            d.addProperty("breakfast", "");
            for (JsonObject saved : s.where("recipes", "weekNum", weekNum)) {
                if (str(saved, "weekIndex").equals(String.valueOf(i))) d.add("breakfast", saved.get("breakfast"));
            }
            out.add(d);
            day.add(Calendar.DAY_OF_YEAR, 1);
        }
        return out;
    }

    /** One page (pageIndex from 1) of rows, as a plain list or as ListResponse {totalCount, list}. */
    private static Object pageList(List<JsonObject> rows, Req q, boolean withCount) {
        int pageIndex = q.qInt("pageIndex", 1), pageSize = q.qInt("pageSize", 20);
        JsonArray list = new JsonArray();
        int from = Math.max(0, (pageIndex - 1) * pageSize);
        for (int i = from; i < rows.size() && i < from + pageSize; i++) list.add(rows.get(i));
        if (!withCount) return list;
        JsonObject out = new JsonObject();
        out.addProperty("totalCount", rows.size());
        out.add("list", list);
        return out;
    }

    private static Object pageList(List<JsonObject> rows, Req q) {
        return pageList(rows, q, false);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    private static String str(JsonObject o, String field) {
        JsonElement e = o == null ? null : o.get(field);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }
}
