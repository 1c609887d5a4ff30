/*
 * Turns server pushes, received chat packets and sent packets into MessageCache rows, and serves
 * them back as chat pages, conversation summaries, recommendation lists and unread counts. Every
 * insert path fills the same columns and differs mainly in how objectid, the key of a
 * conversation, is chosen. Reads then filter on userid, objectid or groupid, and mtype. Rows below
 * state 3 count as unread. The update methods raise unread rows to 3, and rows already at 4 are
 * left alone. One SqliteHelper is shared through a lazily built singleton.
 */
package cn.norrozo.rrt.data.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import aedu.im.packet.BasePacket;
import aedu.im.packet.Message.MessageBody;
import aedu.im.packet.Message.MessagePacket;
import cn.norrozo.rrt.data.bean.ChatHistory;
import cn.norrozo.rrt.data.bean.ChatIntentModel;
import cn.norrozo.rrt.data.bean.ReceiveNoticeRecordModel;
import cn.norrozo.rrt.ui.MyApplication;
import cn.norrozo.rrt.ui.im.Message;
import cn.norrozo.rrt.utils.StringUtils;

/**
 * The local cache of chat messages, notices and recommendations of the older screens: the
 * MessageCache table of rrt.db (SqliteHelper). mtype is the message kind (0 chat, 1 group chat,
 * 3 notice, 4 recommendation); state 3 means read, 4 read and reported to the server. The
 * methods with a DBCallback run on a background thread and answer on the main thread; the others
 * run on the calling thread. Values always go to SQLite as parameters.
 */
public class RecentContactsHelper {

    /**
     * Receives the query result on the main thread; the caller casts it to the type named in each
     * async method's comment.
     */
    public interface DBCallback {
        void call(Object result);
    }

    /**
     * mtype codes; plain chat is 0 and appears as a literal in the SQL below.
     */
    private static final int TYPE_GROUP = 1;
    private static final int TYPE_NOTICE = 3;
    private static final int TYPE_RECOMMEND = 4;
    /**
     * Unread rows are matched with state<3, so raising a row to 3 or 4 takes it out of every
     * unread count.
     */
    private static final int STATE_READ = 3;
    private static final int STATE_SYNCED = 4;

    private static RecentContactsHelper instance;

    private final SqliteHelper helper;
    /**
     * One worker thread, so the async queries run one at a time in the order they were queued.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler handler = new Handler(Looper.getMainLooper());

    private RecentContactsHelper() {
        helper = new SqliteHelper(MyApplication.getInstance(), null);
    }

    /**
     * synchronized, so two threads calling at once still build only one instance and one
     * SqliteHelper.
     */
    public static synchronized RecentContactsHelper getInstance() {
        if (instance == null) {
            instance = new RecentContactsHelper();
        }
        return instance;
    }

    /**
     * The signed-in user's id as text; every row is tagged with it in userid, and every read
     * filters on it.
     */
    private String me() {
        return String.valueOf(MyApplication.getInstance().getCurrentUser().getId());
    }

    //---------------------------------- writing ----------------------------------

    /** Keeps a notice, recommendation or chat message pushed by the server (an already kept one stays). */
    public void insertMessageChace(ReceiveNoticeRecordModel model, int state) {
        // Read once so that userid, objectid and tocln all use the same id.
        String me = me();
        ContentValues values = new ContentValues();
        // A missing sender leaves fromcln empty; a missing receiver means the message was sent to
        // the user.
        String from = model.PubUser == null ? "" : String.valueOf(model.PubUser.UserId);
        String to = model.RecieveUser == null ? me : String.valueOf(model.RecieveUser.UserId);
        values.put("userid", me);
        // For a group the key is the group id; otherwise it is whichever side is not the user.
        // Example: me "7", from "7", to "9" gives "9"; from "9", to "7" also gives "9".
        values.put("objectid", model.Type == TYPE_GROUP ? nonNull(model.GroupId) : (me.equals(from) ? to : from));
        values.put("fromcln", from);
        values.put("tocln", to);
        values.put("guid", model.MessageId);
        values.put("autoid", model.LineId);
        values.put("mtype", model.Type);
        values.put("state", state);
        values.put("mctype", model.BodyType);
        values.put("content", model.MessageContent);
        // Only the first entry of each attachment list is kept; a null or empty list stores null.
        values.put("audiouri", first(model.Audio));
        values.put("pictureuri", first(model.Pic));
        values.put("fileuri", first(model.File));
        values.put("sender", model.PubUser == null ? "" : nonNull(model.PubUser.UserName));
        values.put("receiver", model.RecieveUser == null ? "" : nonNull(model.RecieveUser.UserName));
        values.put("sendtime", nonNull(model.PubTime));
        values.put("pushmsgtype", model.HeadType);
        values.put("groupid", model.GroupId);
        values.put("groupname", model.GroupName);
        values.put("grouptype", String.valueOf(model.GroupType));
        values.put("url", model.Url);
        values.put("urlpicture", model.UrlPicture);
        values.put("urldescription", model.UrlDescription);
        insert(values);
    }

    /** Keeps a chat message that arrived over the chat connection from the sender. */
    public void insertMessageChace(BasePacket.Packet packet, String from, int state) {
        // The columns shared by both packet inserts come from the packet; only the conversation
        // key, the two sides and the state differ.
        ContentValues values = packetValues(packet);
        MessageBody body = packet.getMessage().getBody();
        // Group messages are filed under the group id and all others under the sender, matching
        // the keys that getHistoryMessages looks up.
        values.put("objectid", !TextUtils.isEmpty(body.getGroupid()) ? body.getGroupid() : from);
        values.put("fromcln", from);
        values.put("tocln", packet.getTo());
        values.put("state", state);
        insert(values);
    }

    /** Keeps a chat message the user sent to the receiver. */
    public void insertMessageChace(BasePacket.Packet packet, String to) {
        ContentValues values = packetValues(packet);
        values.put("objectid", to);
        values.put("fromcln", me());
        values.put("tocln", to);
        // A sent message keeps the state carried in its packet rather than a state passed in by
        // the caller.
        values.put("state", packet.getMessage().getState());
        insert(values);
    }

    /**
     * Copies the message and body fields that are common to received and sent packets; userid is
     * always the signed-in user.
     */
    private ContentValues packetValues(BasePacket.Packet packet) {
        MessagePacket message = packet.getMessage();
        MessageBody body = message.getBody();
        ContentValues values = new ContentValues();
        values.put("userid", me());
        values.put("guid", message.getGuid());
        values.put("autoid", message.getAutoid());
        values.put("mtype", message.getType().getNumber());
        values.put("mctype", body.getType().getNumber());
        values.put("content", body.getContent());
        values.put("audiouri", body.getAudiouri());
        values.put("pictureuri", body.getPictureuri());
        values.put("sender", body.getSender());
        values.put("receiver", body.getReceiver());
        values.put("sendtime", body.getSendtime());
        values.put("receivetime", body.getReceivetime());
        values.put("groupid", body.getGroupid());
        values.put("groupname", body.getGroupname());
        values.put("grouptype", body.getGrouptype());
        values.put("errorcln", packet.getError());
        return values;
    }

    private void insert(ContentValues values) {
        // With CONFLICT_IGNORE, a row that breaks a table constraint is skipped without an
        // exception, and the returned row id (-1) is ignored, so a repeated push changes nothing.
        helper.getWritableDatabase().insertWithOnConflict("MessageCache", null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    /**
     * Sets any state, including 4 once a read message has been reported; it touches every row with
     * that guid.
     */
    public void updateState(String guid, int state) {
        update("state", state, "guid=?", guid);
    }

    /** Stores the server's line id of a kept message. */
    public void updateLineId(String messageId, long lineId) {
        update("autoid", lineId, "guid=?", messageId);
    }

    /** Marks the chat with the other user as read. */
    public void updateChatState(String userId, String objectId) {
        // Only rows below 3 change, so messages already reported (4) are not pulled back to 3 and
        // picked up again by getUnSynchronousMessage.
        update("state", STATE_READ, "userid=? AND objectid=? AND mtype=0 AND state<" + STATE_READ, userId, objectId);
    }

    /** Marks the group chat as read. */
    public void updateChatGroupState(String userId, String groupId) {
        // Group rows are matched on groupid, not objectid, the same column that group history
        // pages use.
        update("state", STATE_READ, "userid=? AND groupid=? AND mtype=" + TYPE_GROUP + " AND state<" + STATE_READ, userId, groupId);
    }

    /** Files a kept message under a group. */
    public void updateGroupId(String guid, String groupId, String groupName, String groupType) {
        // The three group columns are written as text; if no row has the guid, nothing changes.
        ContentValues values = new ContentValues();
        values.put("groupid", groupId);
        values.put("groupname", groupName);
        values.put("grouptype", groupType);
        helper.getWritableDatabase().update("MessageCache", values, "guid=?", new String[]{guid});
    }

    /** Marks the pushed messages of one kind (mtype) as read. */
    public void updatePushMessageState(String userId, int type) {
        update("state", STATE_READ, "userid=? AND mtype=? AND state<" + STATE_READ, userId, String.valueOf(type));
    }

    /** Marks every notice sent to the user by someone else as read. */
    public void updateAllUnreadNotice() {
        String me = me();
        // The parameters bind in order to fromcln, tocln and userid, and all three are the
        // signed-in user.
        update("state", STATE_READ, "fromcln!=? AND tocln=? AND userid=? AND mtype=" + TYPE_NOTICE + " AND state<" + STATE_READ,
                me, me, me);
    }

    /**
     * Writes one column on every row that matches where; int states are widened to long.
     */
    private void update(String column, long value, String where, String... args) {
        ContentValues values = new ContentValues();
        values.put(column, value);
        helper.getWritableDatabase().update("MessageCache", values, where, args);
    }

    //---------------------------------- reading ----------------------------------

    /**
     * One page (index from 0) of the chat with model: a group chat (msgType 1) by the group id,
     * otherwise by the other user; oldest first within the page, pages going back in time.
     */
    public List<Message> getHistoryMessages(String userId, ChatIntentModel model, String msgType, int index, int pageSize) {
        // Group pages match the groupid column and other chats the objectid column; msgType is
        // also bound as the mtype value.
        String by = String.valueOf(TYPE_GROUP).equals(msgType) ? "groupid" : "objectid";
        List<Message> messages = new ArrayList<>();
        // Example: index 2 and pageSize 20 give OFFSET 40, that is rows 41 to 60 counted from the
        // newest. The cursor is closed when the block ends.
        try (Cursor cursor = helper.getReadableDatabase().rawQuery(
                "SELECT * FROM MessageCache WHERE userid=? AND " + by + "=? AND mtype=? ORDER BY sendtime DESC LIMIT ? OFFSET ?",
                new String[]{userId, model.id, msgType, String.valueOf(pageSize), String.valueOf(index * pageSize)})) {
            while (cursor.moveToNext()) {
                messages.add(message(cursor, userId));
            }
        }
        // The query reads newest first so that LIMIT and OFFSET step back in time; reversing puts
        // each page in display order.
        Collections.reverse(messages);
        return messages;
    }

    /**
     * The user's conversations (chats and group chats), newest first: the last message of each,
     * with the number of unread messages from others.
     */
    public List<ChatHistory> getChatHistory(String userId) {
        List<ChatHistory> histories = new ArrayList<>();
        // One row per objectid and mtype among chats and group chats: the row whose sendtime
        // equals the latest sendtime of that conversation, with GROUP BY keeping one row if
        // several tie. unread counts that conversation's rows not sent by the user and below state
        // 3. The first ? is that fromcln check; the second is the outer userid.
        try (Cursor cursor = helper.getReadableDatabase().rawQuery(
                "SELECT m.*, (SELECT COUNT(*) FROM MessageCache u WHERE u.userid=m.userid AND u.objectid=m.objectid"
                        + " AND u.mtype=m.mtype AND u.fromcln!=? AND u.state<" + STATE_READ + ") AS unread"
                        + " FROM MessageCache m WHERE m.userid=? AND m.mtype IN (0," + TYPE_GROUP + ")"
                        + " AND m.sendtime=(SELECT MAX(l.sendtime) FROM MessageCache l WHERE l.userid=m.userid"
                        + " AND l.objectid=m.objectid AND l.mtype=m.mtype) GROUP BY m.objectid, m.mtype ORDER BY m.sendtime DESC",
                new String[]{userId, userId})) {
            while (cursor.moveToNext()) {
                ChatHistory history = new ChatHistory();
                int mtype = cursor.getInt(cursor.getColumnIndexOrThrow("mtype"));
                // If the user sent the last message, the conversation is named after its receiver;
                // otherwise after its sender.
                boolean mine = userId.equals(string(cursor, "fromcln"));
                history.messageType = mtype;
                history.objectId = string(cursor, "objectid");
                history.objectName = mine ? string(cursor, "receiver") : string(cursor, "sender");
                history.groupId = string(cursor, "groupid");
                history.groupName = string(cursor, "groupname");
                // grouptype is kept as text, so it is parsed back to a number; null is turned into
                // "" before parsing.
                history.groupType = (int) StringUtils.parseLong(nonNull(string(cursor, "grouptype")));
                history.title = mtype == TYPE_GROUP ? history.groupName : history.objectName;
                history.content = string(cursor, "content");
                history.time = string(cursor, "sendtime");
                history.unReadNum = cursor.getInt(cursor.getColumnIndexOrThrow("unread"));
                history.unread = history.unReadNum;
                histories.add(history);
            }
        }
        return histories;
    }

    /** Whether any message of the group chat is kept. */
    public boolean getLastGroupChatMessage(String groupId) {
        // LIMIT 1 stops at the first match; moveToFirst is true only when a row came back.
        try (Cursor cursor = helper.getReadableDatabase().rawQuery(
                "SELECT guid FROM MessageCache WHERE userid=? AND groupid=? AND mtype=? LIMIT 1",
                new String[]{me(), groupId, String.valueOf(TYPE_GROUP)})) {
            return cursor.moveToFirst();
        }
    }

    /** The kept recommendations, newest first (a List of Message). */
    public void getRecommondHistory(DBCallback callback) {
        // The user id is read on the calling thread before the task is queued, so the query uses
        // the user who was signed in at call time.
        final String me = me();
        async(() -> {
            List<Message> messages = new ArrayList<>();
            try (Cursor cursor = helper.getReadableDatabase().rawQuery(
                    "SELECT * FROM MessageCache WHERE userid=? AND mtype=? ORDER BY sendtime DESC",
                    new String[]{me, String.valueOf(TYPE_RECOMMEND)})) {
                while (cursor.moveToNext()) {
                    messages.add(message(cursor, me));
                }
            }
            return messages;
        }, callback);
    }

    /** {guid, line id} of the read messages not yet reported to the server (a List of String[]). */
    public void getUnSynchronousMessage(DBCallback callback) {
        final String me = me();
        async(() -> {
            List<String[]> ids = new ArrayList<>();
            try (Cursor cursor = helper.getReadableDatabase().rawQuery(
                    "SELECT guid, autoid FROM MessageCache WHERE userid=? AND fromcln!=? AND state=?",
                    new String[]{me, me, String.valueOf(STATE_READ)})) {
                while (cursor.moveToNext()) {
                    // Each entry is {guid, autoid as text}; only state exactly 3 is picked, so
                    // rows already at 4 are not reported twice.
                    ids.add(new String[]{cursor.getString(0), String.valueOf(cursor.getLong(1))});
                }
            }
            return ids;
        }, callback);
    }

    /** The number (Integer) of unread chat messages from others. */
    public void queryUnreadMessageNum(DBCallback callback) {
        final String me = me();
        async(() -> {
            try (Cursor cursor = helper.getReadableDatabase().rawQuery(
                    "SELECT COUNT(*) FROM MessageCache WHERE userid=? AND fromcln!=? AND mtype IN (0," + TYPE_GROUP + ") AND state<?",
                    new String[]{me, me, String.valueOf(STATE_READ)})) {
                // COUNT(*) returns one row; 0 is only a fallback for when no row comes back.
                return cursor.moveToFirst() ? cursor.getInt(0) : 0;
            }
        }, callback);
    }

    /**
     * Closes the shared SqliteHelper; the singleton itself is kept.
     */
    public void close() {
        helper.close();
    }

    private interface Query {
        Object run();
    }

    /**
     * Runs the query on the worker thread and posts its result to the main thread; with a null
     * callback the query still runs and its result is dropped.
     */
    private void async(final Query query, final DBCallback callback) {
        executor.execute(() -> {
            final Object result = query.run();
            if (callback != null) {
                handler.post(() -> callback.call(result));
            }
        });
    }

    /**
     * Maps one MessageCache row to a Message. getColumnIndexOrThrow throws
     * IllegalArgumentException for a column the cursor lacks, so the queries feeding this select
     * every column.
     */
    private Message message(Cursor cursor, String userId) {
        Message m = new Message();
        m.userId = string(cursor, "userid");
        m.objectId = string(cursor, "objectid");
        m.from = string(cursor, "fromcln");
        m.to = string(cursor, "tocln");
        m.guid = string(cursor, "guid");
        m.error = string(cursor, "errorcln");
        m.autoId = cursor.getLong(cursor.getColumnIndexOrThrow("autoid"));
        m.msgType = cursor.getInt(cursor.getColumnIndexOrThrow("mtype"));
        m.state = cursor.getInt(cursor.getColumnIndexOrThrow("state"));
        m.msgBodyType = cursor.getInt(cursor.getColumnIndexOrThrow("mctype"));
        m.content = string(cursor, "content");
        m.audioUri = string(cursor, "audiouri");
        m.pictureUri = string(cursor, "pictureuri");
        m.fileUri = string(cursor, "fileuri");
        m.sender = string(cursor, "sender");
        m.receiver = string(cursor, "receiver");
        m.sendtime = string(cursor, "sendtime");
        m.receivetime = string(cursor, "receivetime");
        m.pushMsgType = cursor.getInt(cursor.getColumnIndexOrThrow("pushmsgtype"));
        m.groupId = string(cursor, "groupid");
        m.groupName = string(cursor, "groupname");
        m.groupType = string(cursor, "grouptype");
        m.url = string(cursor, "url");
        m.urlPicture = string(cursor, "urlpicture");
        m.urlDescription = string(cursor, "urldescription");
        // Rows sent by userId become outgoing (TO); all others are incoming (COME).
        m.type = userId.equals(m.from) ? Message.TO : Message.COME;
        return m;
    }

    private static String string(Cursor cursor, String column) {
        return cursor.getString(cursor.getColumnIndexOrThrow(column));
    }

    private static String first(List<String> values) {
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }
}
