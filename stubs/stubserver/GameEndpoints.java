package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Endpoints of the stand-in server (see {@link StubServer}) for the quiz/battle game
 * ({@code ui/desk/supersholar}, the old {@code UrlConst} names on {@code keypk<host>/api/} and
 * {@code /api2/}): the game's own sign-in and grade, scores, settings, the quizzes and what they post,
 * the battle's questions and results, cards and the card store, the daily sign-in, a friend's details.
 * Answers use the game's bare JSON shape {@code {"status":200, ...}}.
 * <p>State: one row per player in table "supersholarUsers" (made at the game's sign-in, keyed by the
 * app's user id, which is also the player's id); questions (ten per grade), words, cards and subject scores come
 * from the seed tables "supersholarQuestions", "supersholarWords", "supersholarCards",
 * "supersholarScores"; what the app posts is kept in "supersholarAnswers" (quizzes),
 * "supersholarBattles" (one row per battle room: its questions and both players' results),
 * "supersholarOwnCards", "supersholarActiveCards" and "supersholarSigns".
 * The battle's socket side (matching, relaying packets) is in {@link ImSocketServer}.
 */
public final class GameEndpoints {

    private GameEndpoints() {
    }

    public static void register(Router r) {
        String api = "*/api/";
        String api2 = "*/api2/";

        // ---- sign-in to the game, grade (DeskIconHandle.handleSuperSholar, ChoiceGrade, SelectionAdapter)
        r.get(api + "Login", q -> {
            JsonObject u = player(q.store(), q.arg("userId"));
            if (u == null) {
                u = new JsonObject();
                u.addProperty("UserId", Long.parseLong(q.arg("userId")));
                u.addProperty("Account", q.arg("account"));
                u.addProperty("UserName", q.arg("userName"));
                u.addProperty("UserFace", q.arg("userFace"));
                u.addProperty("GradeId", 0);
                u.addProperty("Level", "1");
                u.addProperty("Integral", 100);
                u.addProperty("Wealth", 200);
                u.addProperty("Score", 0);
                u.addProperty("Disparity", 0);
                u.addProperty("DelayDisplay", 3);
                u.addProperty("DelaySpell", 3);
                u.addProperty("SoundType", 1);
                q.store().table("supersholarUsers").add(u);
            }
            return detail(u);
        });
        r.get(api + "GetGrade", q -> {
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
            return list(sections);
        });
        r.post(api + "SetGrade", q -> {
            JsonObject u = player(q.store(), q.arg("userId"));
            if (u == null) return fail("用户不存在");
            u.addProperty("GradeId", Integer.parseInt(q.arg("gradeId")));
            return ok();
        });

        // ---- main screen: scores and radar chart, challenge list (SupersholarMain, SupersholarScore, SupersholarChanllage)
        r.get(api + "GetScore", q -> {
            JsonObject out = status200();
            out.add("score", score(q.store(), q.arg("userId")));
            out.add("challenge", challenge(q.store(), q.arg("userId")));
            return Reply.json(out);
        });
        r.get(api + "GetChallengeList", q -> {
            List<JsonObject> players = new ArrayList<>(q.store().table("supersholarUsers"));
            players.sort((a, b) -> b.get("Integral").getAsInt() - a.get("Integral").getAsInt());
            JsonArray top = new JsonArray();
            for (JsonObject p : players.subList(0, Math.min(3, players.size()))) top.add(opponent(p));
            JsonArray out = new JsonArray();
            String[][] kinds = {{"1", "全球挑战", "false"}, {"2", "密室对战", "true"}, {"3", "校园争霸", "false"}};
            for (String[] k : kinds) {
                JsonObject c = new JsonObject();
                c.addProperty("Category", Integer.parseInt(k[0]));
                c.addProperty("Title", k[1]);
                c.addProperty("IsNeedPwd", Boolean.parseBoolean(k[2]));
                c.add("UserList", top);
                out.add(c);
            }
            return list(out);
        });
        r.get(api + "GetFriendDetail", q -> {
            JsonObject out = status200();
            out.add("me", friend(q.store(), q.arg("userId")));
            out.add("friend", friend(q.store(), q.arg("friendId")));
            return Reply.json(out);
        });

        // ---- settings (SupersholarMain, SetIntelligent)
        r.get(api + "GetSettings", q -> {
            JsonObject u = player(q.store(), q.arg("userId"));
            JsonArray list = new JsonArray();
            for (String key : new String[]{"DelayDisplay", "DelaySpell", "SoundType"}) {
                JsonObject o = new JsonObject();
                o.addProperty("Key", key);
                o.addProperty("Value", u == null ? (key.equals("SoundType") ? 1 : 3) : u.get(key).getAsInt());
                list.add(o);
            }
            return list(list);
        });
        r.post(api + "UpdateSmartSet", q -> {
            JsonObject u = player(q.store(), q.arg("userId"));
            if (u == null) return fail("用户不存在");
            List<String> keys = all(q, "key"), values = all(q, "value");
            for (int i = 0; i < keys.size() && i < values.size(); i++) {
                u.addProperty(keys.get(i), Integer.parseInt(values.get(i)));
            }
            return ok();
        });

        // ---- quizzes (AdaptiveTraining, UltimateRadio, GuessWrite, ListenRead, CoffeTime)
        r.get(api + "GetAdaptiveQuestion", q -> list(take(gradeQuestions(q), q.qInt("size", 10))));
        r.get(api + "GetUltimateQuestion", q -> list(take(gradeQuestions(q), q.qInt("size", 10))));
        r.post(api + "PostUltimateAnswer", q -> {
            String answer = q.arg("answer");
            int right = 0, total = 0;
            for (String a : answer.split(",")) {
                total++;
                if (a.endsWith(":1")) right++;
            }
            keepAnswer(q, "ultimate", answer);
            JsonObject u = player(q.store(), q.arg("userId"));
            int increase = right * 2;
            if (u != null) {
                u.addProperty("Integral", u.get("Integral").getAsInt() + increase);
                u.addProperty("Wealth", u.get("Wealth").getAsInt() + right);
            }
            JsonObject out = status200();
            out.addProperty("increase", increase);
            out.addProperty("wealth", u == null ? 0 : u.get("Wealth").getAsInt());
            out.addProperty("isSuccess", right * 2 >= total);
            return Reply.json(out);
        });
        r.get(api + "GetGuessWriteQuestion", q -> {
            JsonArray out = new JsonArray();
            for (JsonElement w : take(q.store().table("supersholarWords"), q.qInt("size", 10))) {
                JsonObject o = w.getAsJsonObject();
                JsonObject g = new JsonObject();
                g.add("WordId", o.get("WordId"));
                g.add("QuestionId", o.get("WordId"));
                g.addProperty("Type", 1);
                g.add("Question", o.get("Means"));
                g.add("Descrition", o.get("Sentence"));
                g.add("Answer", o.get("Spelling"));
                out.add(g);
            }
            return list(out);
        });
        r.get(api + "GetListenWrite", q -> list(words(q)));
        r.get(api + "GetWords", q -> list(words(q)));
        r.post(api + "PostWords", q -> {
            keepAnswer(q, "words", q.arg("answer"));
            return ok();
        });

        // ---- battle questions and results (BattleConnection, InBattle)
        r.get(api2 + "GetBattleQuestion", q -> battleQuestions(q));
        r.get(api2 + "GetBattleRoomQuestion", q -> battleQuestions(q));
        r.post(api2 + "PostBattleAnswer", q -> {
            JsonObject battle = q.store().find("supersholarBattles", "challengeId", q.arg("ChallengeId"));
            if (battle == null) return fail("对战不存在");
            String me = q.arg("UserId");
            JsonObject result = new JsonObject();
            result.addProperty("UserId", me);
            result.addProperty("Answers", q.arg("Answers"));
            result.addProperty("Integral", Integer.parseInt(q.arg("Integral")));
            result.addProperty("Experience", Integer.parseInt(q.arg("Experience")));
            result.addProperty("Time", Integer.parseInt(q.arg("Time")));
            battle.add("result_" + me, result);
            String other = me.equals(str(battle, "userId")) ? str(battle, "opponentId") : str(battle, "userId");
            JsonObject theirs = battle.has("result_" + other) ? battle.getAsJsonObject("result_" + other) : null;
            int mine = result.get("Integral").getAsInt();
            JsonObject flag = new JsonObject();
            // 0: the other side has not finished yet (the app then compares the scores itself)
            flag.addProperty("Flage", theirs == null ? 0 : mine >= theirs.get("Integral").getAsInt() ? 1 : 2);
            flag.addProperty("Remark", "");
            flag.addProperty("Integral", mine);
            JsonObject out = status200();
            out.add("result", flag);
            out.add("own", submitModel(q.store(), me, other, mine));
            out.add("other", submitModel(q.store(), other, me, theirs == null ? 0 : theirs.get("Integral").getAsInt()));
            return Reply.json(out);
        });

        // ---- cards and the card store (Card, CardStore, InBattle)
        r.get(api + "GetOwnCard", q -> {
            String user = q.arg("userId");
            JsonArray own = new JsonArray(), group = new JsonArray();
            for (JsonObject o : q.store().where("supersholarOwnCards", "UserId", user)) {
                if (o.get("Total").getAsInt() <= 0) continue;
                JsonObject card = card(q.store(), o.get("PropId").getAsString());
                JsonObject m = new JsonObject();
                m.add("PropId", o.get("PropId"));
                m.add("PropName", card.get("Name"));
                m.add("Total", o.get("Total"));
                m.add("Type", card.get("Type"));
                m.add("ImageUrl", card.get("ImageUrl"));
                own.add(m);
            }
            for (JsonObject a : q.store().where("supersholarActiveCards", "UserId", user)) {
                JsonObject card = card(q.store(), a.get("PropId").getAsString());
                JsonObject g = new JsonObject();
                g.add("ActivateId", a.get("ActivateId"));
                g.add("PropId", a.get("PropId"));
                g.add("PropName", card.get("Name"));
                g.add("Type", card.get("Type"));
                g.add("ImageUrl", card.get("ImageUrl"));
                g.add("DownImageUrl", card.get("ImageUrl"));
                g.add("UsedImageUrl", card.get("ImageUrl"));
                group.add(g);
            }
            JsonObject out = status200();
            out.add("list", own);
            out.add("group", group);
            return Reply.json(out);
        });
        r.get(api + "GetCardList", q -> list(Store.array(q.store().table("supersholarCards"))));
        r.post(api + "BuyCard", q -> {
            JsonObject u = player(q.store(), q.arg("UserId"));
            JsonObject card = card(q.store(), q.arg("PropId"));
            int count = Integer.parseInt(q.arg("Count"));
            if (u == null || card == null) return fail("卡片不存在");
            int price = card.get("Price").getAsInt() * count;
            if (u.get("Wealth").getAsInt() < price) return fail("财富值不足");
            u.addProperty("Wealth", u.get("Wealth").getAsInt() - price);
            JsonObject own = ownCard(q.store(), q.arg("UserId"), q.arg("PropId"));
            own.addProperty("Total", own.get("Total").getAsInt() + count);
            return ok();
        });
        r.post(api + "AddProp", q -> {
            String user = q.arg("userId");
            for (String prop : q.arg("propIds").split(",")) {
                if (q.store().where("supersholarActiveCards", "UserId", user).size() >= 4) return fail("卡槽已满");
                JsonObject own = ownCard(q.store(), user, prop);
                if (own.get("Total").getAsInt() <= 0) return fail("没有这张卡片");
                own.addProperty("Total", own.get("Total").getAsInt() - 1);
                JsonObject a = new JsonObject();
                a.addProperty("ActivateId", q.store().nextId());
                a.addProperty("UserId", user);
                a.addProperty("PropId", Integer.parseInt(prop));
                q.store().table("supersholarActiveCards").add(a);
            }
            return ok();
        });
        r.post(api + "RemoveProp", q -> {
            for (String id : q.arg("activateIds").split(",")) {
                JsonObject a = q.store().find("supersholarActiveCards", "ActivateId", id);
                if (a == null) continue;
                q.store().table("supersholarActiveCards").remove(a);
                JsonObject own = ownCard(q.store(), str(a, "UserId"), str(a, "PropId"));
                own.addProperty("Total", own.get("Total").getAsInt() + 1);
            }
            return ok();
        });
        r.post(api + "UseCard", q -> {
            JsonObject a = q.store().find("supersholarActiveCards", "ActivateId", q.arg("activateId"));
            if (a == null) return fail("卡片不存在");
            q.store().table("supersholarActiveCards").remove(a);
            return ok();
        });

        // ---- daily sign-in (SignIn, SignGridAdapter)
        r.get(api + "GetSignList", q -> {
            String user = q.arg("userId");
            Calendar day = Calendar.getInstance();
            String today = DAY.format(day.getTime());
            day.set(Calendar.DAY_OF_MONTH, 1);
            int month = day.get(Calendar.MONTH);
            JsonArray list = new JsonArray();
            boolean signedToday = false;
            while (day.get(Calendar.MONTH) == month) {
                String date = DAY.format(day.getTime());
                boolean signed = signed(q.store(), user, date);
                if (date.equals(today)) signedToday = signed;
                JsonObject d = new JsonObject();
                d.addProperty("Date", date);
                d.addProperty("Status", signed);
                d.addProperty("BoxType", day.get(Calendar.DAY_OF_MONTH) % 7 == 0 ? 1 : 0);
                d.addProperty("IsAllow", !signed && date.compareTo(today) < 0);
                d.addProperty("ReSigninPay", 10);
                list.add(d);
                day.add(Calendar.DAY_OF_MONTH, 1);
            }
            JsonObject u = player(q.store(), user);
            JsonObject out = status200();
            out.addProperty("total", list.size());
            out.addProperty("integral", u == null ? 0 : u.get("Integral").getAsInt());
            out.addProperty("today", signedToday);
            out.add("list", list);
            return Reply.json(out);
        });
        r.post(api + "Sign", q -> sign(q, DAY.format(new Date())));
        r.post(api + "RetroactiveSign", q -> {
            // the app names no day: the latest day of this month before today not yet signed
            Calendar day = Calendar.getInstance();
            int month = day.get(Calendar.MONTH);
            for (day.add(Calendar.DAY_OF_MONTH, -1); day.get(Calendar.MONTH) == month; day.add(Calendar.DAY_OF_MONTH, -1)) {
                if (!signed(q.store(), q.arg("userId"), DAY.format(day.getTime()))) return sign(q, DAY.format(day.getTime()));
            }
            return fail("没有可补签的日期");
        });
    }

    private static final SimpleDateFormat DAY = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    static JsonObject player(Store store, String userId) {
        return userId == null ? null : store.find("supersholarUsers", "UserId", userId);
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static JsonObject status200() {
        JsonObject out = new JsonObject();
        out.addProperty("status", 200);
        return out;
    }

    private static Reply ok() {
        return Reply.json(status200());
    }

    private static Reply fail(String msg) {
        JsonObject out = new JsonObject();
        out.addProperty("status", 500);
        out.addProperty("msg", msg);
        return Reply.json(out);
    }

    private static Reply detail(JsonObject user) {
        JsonObject out = status200();
        out.add("detail", user);
        return Reply.json(out);
    }

    private static Reply list(JsonArray list) {
        JsonObject out = status200();
        out.addProperty("total", list.size());
        out.add("list", list);
        return Reply.json(out);
    }

    /** The bank's questions of the asking player's grade (the one set with SetGrade). */
    private static List<JsonObject> gradeQuestions(Req q) {
        JsonObject u = player(q.store(), q.arg("userId"));
        return q.store().where("supersholarQuestions", "GradeId", u == null ? 0 : u.get("GradeId").getAsInt());
    }

    private static JsonArray take(List<JsonObject> rows, int size) {
        JsonArray out = new JsonArray();
        for (int i = 0; i < rows.size() && i < size; i++) out.add(rows.get(i));
        return out;
    }

    /** All values of a form field that the app sends several times (key=..&key=..). */
    private static List<String> all(Req q, String name) throws Exception {
        List<String> out = new ArrayList<>();
        for (String pair : q.text().split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && URLDecoder.decode(pair.substring(0, eq), "UTF-8").equals(name)) {
                out.add(URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return out;
    }

    private static void keepAnswer(Req q, String kind, String answer) {
        JsonObject row = new JsonObject();
        row.addProperty("kind", kind);
        row.addProperty("userId", q.arg("userId"));
        row.addProperty("answer", answer);
        q.store().table("supersholarAnswers").add(row);
    }

    private static JsonArray words(Req q) {
        JsonArray out = new JsonArray();
        for (JsonElement w : take(q.store().table("supersholarWords"), q.qInt("size", 10))) {
            JsonObject o = w.getAsJsonObject();
            JsonObject m = new JsonObject();
            m.add("WordIdId", o.get("WordId"));
            for (String k : new String[]{"Spelling", "Pronunciation", "Means", "ManSound", "WomanSound", "ChildrenSound"}) {
                m.add(k, o.get(k));
            }
            out.add(m);
        }
        return out;
    }

    /** The subject scores (radar chart) of a player: seed rows of "supersholarScores". */
    private static JsonObject score(Store store, String userId) {
        JsonArray list = new JsonArray();
        JsonObject min = null, max = null;
        int total = 0;
        for (JsonObject s : store.where("supersholarScores", "UserId", userId)) {
            JsonObject m = new JsonObject();
            m.add("SubjectName", s.get("SubjectName"));
            m.add("Score", s.get("Score"));
            list.add(m);
            total += s.get("Score").getAsInt();
            if (min == null || s.get("Score").getAsInt() < min.get("Score").getAsInt()) min = m;
            if (max == null || s.get("Score").getAsInt() > max.get("Score").getAsInt()) max = m;
        }
        JsonObject out = new JsonObject();
        out.addProperty("Total", total);
        out.add("Min", min == null ? new JsonObject() : min);
        out.add("Max", max == null ? new JsonObject() : max);
        out.add("List", list);
        return out;
    }

    /** Battles won and lost (from the results kept by PostBattleAnswer) and the rank by points. */
    private static JsonObject challenge(Store store, String userId) {
        int success = 0, fail = 0;
        for (JsonObject b : store.table("supersholarBattles")) {
            JsonObject mine = b.has("result_" + userId) ? b.getAsJsonObject("result_" + userId) : null;
            String other = userId.equals(str(b, "userId")) ? str(b, "opponentId") : str(b, "userId");
            JsonObject theirs = b.has("result_" + other) ? b.getAsJsonObject("result_" + other) : null;
            if (mine == null || theirs == null) continue;
            if (mine.get("Integral").getAsInt() >= theirs.get("Integral").getAsInt()) success++;
            else fail++;
        }
        JsonObject me = player(store, userId);
        int ranking = 1;
        for (JsonObject p : store.table("supersholarUsers")) {
            if (me != null && p.get("Integral").getAsInt() > me.get("Integral").getAsInt()) ranking++;
        }
        JsonObject out = new JsonObject();
        out.addProperty("Ranking", ranking);
        out.addProperty("Success", success);
        out.addProperty("Fail", fail);
        out.addProperty("Odds", success + fail == 0 ? 0 : Math.round(success * 1000.0 / (success + fail)) / 10.0);
        return out;
    }

    private static JsonObject friend(Store store, String userId) {
        JsonObject p = player(store, userId);
        JsonObject out = new JsonObject();
        out.add("user", p == null ? new JsonObject() : opponent(p));
        out.add("score", score(store, userId));
        out.add("challenge", challenge(store, userId));
        return out;
    }

    /** A player as the game's User (UserId, rrtUserId, UserName, UserFace, Integral). */
    private static JsonObject opponent(JsonObject p) {
        JsonObject u = new JsonObject();
        u.add("UserId", p.get("UserId"));
        u.addProperty("rrtUserId", str(p, "UserId"));
        u.add("UserName", p.get("UserName"));
        u.add("UserFace", p.get("UserFace"));
        u.add("Integral", p.get("Integral"));
        return u;
    }

    /** The questions of a battle room: the same set and challenge id for both players. */
    private static Reply battleQuestions(Req q) {
        String room = q.arg("roomId");
        JsonObject battle = q.store().find("supersholarBattles", "roomId", room);
        if (battle == null) {
            battle = new JsonObject();
            battle.addProperty("roomId", room);
            battle.addProperty("challengeId", q.store().nextId());
            battle.addProperty("userId", q.arg("userId"));
            battle.addProperty("opponentId", q.arg("opponentId"));
            battle.add("questions", take(gradeQuestions(q), 5));
            q.store().table("supersholarBattles").add(battle);
        }
        JsonObject out = status200();
        out.add("challengeId", battle.get("challengeId"));
        out.add("questionList", battle.get("questions"));
        out.addProperty("total", battle.getAsJsonArray("questions").size());
        return Reply.json(out);
    }

    private static JsonObject submitModel(Store store, String from, String to, int integral) {
        JsonObject p = player(store, from);
        JsonObject m = new JsonObject();
        m.addProperty("UserName", p == null ? "" : str(p, "UserName"));
        m.addProperty("UserFace", p == null ? "" : str(p, "UserFace"));
        m.addProperty("Integral", integral);
        m.addProperty("From", from.isEmpty() ? 0 : Integer.parseInt(from));
        m.addProperty("To", to.isEmpty() ? 0 : Integer.parseInt(to));
        return m;
    }

    private static JsonObject card(Store store, String propId) {
        return store.find("supersholarCards", "PropId", propId);
    }

    private static JsonObject ownCard(Store store, String user, String propId) {
        for (JsonObject o : store.where("supersholarOwnCards", "UserId", user)) {
            if (str(o, "PropId").equals(propId)) return o;
        }
        JsonObject o = new JsonObject();
        o.addProperty("UserId", user);
        o.addProperty("PropId", Integer.parseInt(propId));
        o.addProperty("Total", 0);
        store.table("supersholarOwnCards").add(o);
        return o;
    }

    private static boolean signed(Store store, String user, String date) {
        for (JsonObject s : store.where("supersholarSigns", "UserId", user)) {
            if (str(s, "Date").equals(date)) return true;
        }
        return false;
    }

    private static Reply sign(Req q, String date) {
        String user = q.arg("userId");
        if (signed(q.store(), user, date)) return fail("已经签到过了");
        JsonObject s = new JsonObject();
        s.addProperty("UserId", user);
        s.addProperty("Date", date);
        q.store().table("supersholarSigns").add(s);
        JsonObject u = player(q.store(), user);
        if (u != null) u.addProperty("Integral", u.get("Integral").getAsInt() + 5);
        JsonObject box = new JsonObject();
        box.addProperty("integral", 5);
        box.add("prop", new JsonArray());
        JsonObject out = status200();
        out.add("box", box);
        return Reply.json(out);
    }
}
