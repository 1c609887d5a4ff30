package stubserver;

import aedu.im.packet.BasePacket;
import aedu.im.packet.Iq;
import aedu.im.packet.Message;
import aedu.im.packet.QKXB;

import com.norrozo.app.message.packet.AuthRespPacket;
import com.norrozo.app.message.packet.HeartBeatPacket;
import com.norrozo.app.message.packet.MessagePacket;
import com.norrozo.app.message.packet.Packet;

import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.transport.socket.nio.NioSocketAcceptor;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Part of the backend stand-in server (see {@link StubServer}, {@link ImEndpoints}): the IM chat
 * servers, two MINA TCP servers on 127.0.0.1 speaking the framing the app's encoders write (an
 * 8-byte header: payload length little-endian, 4 zero bytes; then the protobuf bytes).
 * <ul>
 * <li>G1 ({@code aedu.im.packet.BasePacket.Packet}; its address is in the IM service list): the
 * login iq (account + password, or phone, checked against the users), heartbeat requests after
 * {@link #setHeartbeatSeconds} of silence (answers counted in table {@code im_heartbeats}), chat
 * messages routed to the addressee (a group message to each member of the class group, "to" set to
 * the member) and kept for users who are offline until they log in, and the quiz battle's QKXB
 * packets: matching by key, school or at large, then relayed between the two players.</li>
 * <li>G2 ({@code com.norrozo.app.message.packet.Packet.Base}; reached through the properties
 * {@code im.host}/{@code im.port}): authReq of a known user id gets authResp, messages are routed
 * the same way, a heartBeat gets a heartBeat back.</li>
 * </ul>
 * Every chat message is recorded in table {@code im_messages} ({@code gen}, {@code from},
 * {@code to}, {@code content}).
 */
public class ImSocketServer {

    private final Store store;
    private NioSocketAcceptor g1, g2;
    private final AtomicLong autoId = new AtomicLong();
    private final Map<String, IoSession> g1Sessions = new ConcurrentHashMap<>();
    private final Map<String, IoSession> g2Sessions = new ConcurrentHashMap<>();
    private final Map<String, List<Object>> offline = new ConcurrentHashMap<>();
    private int heartbeatSeconds = 60;
    private final Battle battle = new Battle();

    private static volatile ImSocketServer current;

    public ImSocketServer(Store store) {
        this.store = store;
        current = this;
    }

    /** The IM servers of the running stand-in server (the last started), or null. */
    public static ImSocketServer current() {
        return current;
    }

    /** The user id of a G1 login: account (or phone) with its password; a phone alone. Null when refused. */
    private String login(String account, String password, String phone) {
        synchronized (store) {
            JsonObject user = account.isEmpty() ? store.find("users", "phone", phone) : store.userByAccount(account);
            if (user == null || (!account.isEmpty() && !ImEndpoints.str(user, "password").equals(password))) {
                return null;
            }
            return user.get("id").getAsString();
        }
    }

    private boolean knownUser(String userId) {
        synchronized (store) {
            return store.find("users", "id", userId) != null;
        }
    }

    private List<String> groupMembers(String groupId) {
        synchronized (store) {
            return ImEndpoints.classGroupMembers(store, groupId);
        }
    }

    private JsonObject record(String table, String gen, String from, String to, String content) {
        JsonObject row = new JsonObject();
        row.addProperty("gen", gen);
        row.addProperty("from", from);
        row.addProperty("to", to);
        row.addProperty("content", content);
        synchronized (store) {
            store.table(table).add(row);
        }
        return row;
    }

    /** Seconds of silence after which the G1 server asks a client for a heartbeat. */
    public void setHeartbeatSeconds(int seconds) {
        heartbeatSeconds = seconds;
        for (IoSession s : g1Sessions.values()) {
            s.getConfig().setIdleTime(IdleStatus.BOTH_IDLE, seconds);
        }
    }

    public int startG1() throws IOException {
        g1 = acceptor(new aedu.im.message.net.MessageCodecFactory(), new G1Handler());
        return g1.getLocalAddress().getPort();
    }

    public int startG2() throws IOException {
        g2 = acceptor(new aedu.im.rrt.MessageCodecFactory(), new G2Handler());
        return g2.getLocalAddress().getPort();
    }

    public void stop() {
        for (NioSocketAcceptor a : new NioSocketAcceptor[]{g1, g2}) {
            if (a != null) {
                a.dispose(false);
            }
        }
    }

    private NioSocketAcceptor acceptor(org.apache.mina.filter.codec.ProtocolCodecFactory codec, IoHandlerAdapter handler) throws IOException {
        NioSocketAcceptor acceptor = new NioSocketAcceptor();
        acceptor.setReuseAddress(true);
        acceptor.getFilterChain().addLast("codec", new ProtocolCodecFilter(codec));
        acceptor.setHandler(handler);
        acceptor.bind(new InetSocketAddress("127.0.0.1", 0));
        return acceptor;
    }

    private void deliver(Map<String, IoSession> sessions, String userId, Object packet) {
        IoSession session = sessions.get(userId);
        if (session != null && session.isConnected()) {
            session.write(packet);
        } else {
            offline.computeIfAbsent(sessions == g1Sessions ? "g1:" + userId : "g2:" + userId, k -> new CopyOnWriteArrayList<>()).add(packet);
        }
    }

    private void flushOffline(Map<String, IoSession> sessions, String userId, IoSession session) {
        List<Object> kept = offline.remove(sessions == g1Sessions ? "g1:" + userId : "g2:" + userId);
        if (kept != null) {
            for (Object packet : kept) {
                session.write(packet);
            }
        }
    }

    private static String user(IoSession session) {
        return (String) session.getAttribute("user");
    }

    // ---- G1

    private class G1Handler extends IoHandlerAdapter {

        @Override
        public void sessionCreated(IoSession session) {
            session.getConfig().setIdleTime(IdleStatus.BOTH_IDLE, heartbeatSeconds);
        }

        @Override
        public void sessionIdle(IoSession session, IdleStatus status) {
            if (user(session) != null) {
                session.write(server(user(session)).setIq(Iq.IqPacket.newBuilder().setType(Iq.IqType.Get)
                        .setAction(Iq.IqAction.newBuilder().setHeartbeatRequest(Iq.Heartbeat.Request))).build());
            }
        }

        @Override
        public void sessionClosed(IoSession session) {
            String user = user(session);
            if (user != null && g1Sessions.get(user) == session) {
                g1Sessions.remove(user);
                battle.leave(user);
            }
        }

        @Override
        public void messageReceived(IoSession session, Object message) {
            BasePacket.Packet packet = (BasePacket.Packet) message;
            if (packet.hasIq()) {
                iq(session, packet.getIq());
            } else if (user(session) == null) {
                session.closeNow();
            } else if (packet.hasMessage()) {
                chat(session, packet);
            } else if (packet.hasQkxb()) {
                battle.packet(user(session), packet);
            }
        }

        private void iq(IoSession session, Iq.IqPacket iq) {
            if (iq.getType() == Iq.IqType.Set && iq.hasAction() && iq.getAction().hasLoginaction()) {
                Iq.LoginAction login = iq.getAction().getLoginaction();
                String user = login(login.getAccount(), login.getPassword(), login.getPhone());
                Iq.LoginResponse.Builder response = Iq.LoginResponse.newBuilder();
                if (user != null) {
                    session.setAttribute("user", user);
                    IoSession old = g1Sessions.put(user, session);
                    if (old != null && old != session) {
                        old.closeNow();
                    }
                    response.setStatecode(1).setResponsemsg("登录成功");
                } else {
                    response.setStatecode(0).setResponsemsg("账号或密码错误");
                }
                session.write(server("Client").setIq(Iq.IqPacket.newBuilder().setType(Iq.IqType.Result)
                        .setActionresponse(Iq.IqActionResponse.newBuilder().setLoginresponse(response))).build());
                if (user != null) {
                    flushOffline(g1Sessions, user, session);
                }
            } else if (iq.getType() == Iq.IqType.Result && iq.hasActionresponse()
                    && iq.getActionresponse().hasHeartbeatResponse() && user(session) != null) {
                record("im_heartbeats", "g1", user(session), "MessageServer", "");
            }
        }

        private void chat(IoSession session, BasePacket.Packet packet) {
            String from = user(session);
            Message.MessageBody body = packet.getMessage().getBody();
            Message.MessagePacket message = packet.getMessage().toBuilder().setAutoid(autoId.incrementAndGet()).build();
            JsonObject row = record("im_messages", "g1", from, packet.getTo(), body.hasContent() ? body.getContent()
                    : body.hasPictureuri() ? body.getPictureuri() : body.getAudiouri());
            synchronized (store) {
                row.addProperty("guid", message.getGuid());
                row.addProperty("autoid", message.getAutoid());
            }
            if (message.getType() == Message.MessageType.Group) {
                List<String> members = groupMembers(packet.getTo());
                for (String member : members == null ? new ArrayList<String>() : members) {
                    if (!member.equals(from)) {
                        deliver(g1Sessions, member, packet.toBuilder().setFrom(from).setTo(member).setMessage(message).build());
                    }
                }
            } else {
                deliver(g1Sessions, packet.getTo(), packet.toBuilder().setFrom(from).setMessage(message).build());
            }
        }
    }

    private static BasePacket.Packet.Builder server(String to) {
        return BasePacket.Packet.newBuilder().setFrom("MessageServer").setTo(to);
    }

    // ---- G1 quiz battle (QKXB JSON {"Type": BettalMessageType value, "Content": {...}})

    private class Battle {
        static final int LOGIN = 0, MATCH_KEY = 1, MATCH_OWN = 2, MATCH_BATTLING = 3, MATCH_SUCCESS = 5,
                BATTLE_GLOBLE = 11, BATTLE_SCHOOL = 12, BATTLE_ESCAPE = 13;

        /** Waiting rooms: "key:<key>", "global" or "school:<id>" -> the player waiting there. */
        private final Map<String, Waiting> rooms = new ConcurrentHashMap<>();
        private final Map<String, String> opponents = new ConcurrentHashMap<>();
        private final AtomicLong roomIds = new AtomicLong();

        private class Waiting {
            final String user;
            final JsonObject content;
            final String id;

            Waiting(String user, JsonObject content, String id) {
                this.user = user;
                this.content = content;
                this.id = id;
            }
        }

        synchronized void packet(String from, BasePacket.Packet packet) {
            if (!"MessageServer".equals(packet.getTo())) {
                // A game packet between the two players goes on as it is.
                deliver(g1Sessions, packet.getTo(), packet.toBuilder().setFrom(from).build());
                return;
            }
            try {
                JsonObject json = JsonParser.parseString(packet.getQkxb().getQkxbjson()).getAsJsonObject();
                int type = json.has("Type") ? json.get("Type").getAsInt() : -1;
                JsonObject content = json.has("Content") && json.get("Content").isJsonObject()
                        ? json.getAsJsonObject("Content") : new JsonObject();
                if (type == MATCH_KEY) {
                    match(from, "key:" + ImEndpoints.str(content, "Key"), content, 1);
                } else if (type == BATTLE_GLOBLE) {
                    // category as the game reads it: 1 room (key), 2 global challenge, 3 campus brawl
                    match(from, "global", content, 2);
                } else if (type == BATTLE_SCHOOL) {
                    match(from, "school:" + ImEndpoints.str(json, "SchoolId"), content, 3);
                }
            } catch (RuntimeException e) {
                // not JSON: ignored, as is LOGIN, which needs no answer
            }
        }

        private void match(String user, String room, JsonObject content, int category) {
            Waiting waiting = rooms.get(room);
            if (waiting != null && waiting.user.equals(user)) {
                return;
            }
            if (waiting == null) {
                Waiting mine = new Waiting(user, content, String.valueOf(roomIds.incrementAndGet()));
                rooms.put(room, mine);
                send(user, message(MATCH_OWN, mine.id, category));
                return;
            }
            if (opponents.containsKey(waiting.user)) {
                send(user, message(MATCH_BATTLING, null, category));
                return;
            }
            rooms.remove(room);
            opponents.put(user, waiting.user);
            opponents.put(waiting.user, user);
            send(user, message(MATCH_OWN, waiting.id, category));
            send(waiting.user, success(content, waiting.id, category));
            send(user, success(waiting.content, waiting.id, category));
        }

        /** MATCH_SUCCESS carries the opponent's profile (UserId, QKXBUserId, UserName, UserFace, Integral). */
        private JsonObject success(JsonObject opponent, String id, int category) {
            JsonObject json = opponent.deepCopy();
            json.addProperty("Type", MATCH_SUCCESS);
            json.addProperty("_id", id);
            json.addProperty("category", category);
            return json;
        }

        private JsonObject message(int type, String id, int category) {
            JsonObject json = new JsonObject();
            json.addProperty("Type", type);
            if (id != null) json.addProperty("_id", id);
            json.addProperty("category", category);
            return json;
        }

        synchronized void leave(String user) {
            rooms.values().removeIf(w -> w.user.equals(user));
            String opponent = opponents.remove(user);
            if (opponent != null) {
                opponents.remove(opponent);
                send(opponent, message(BATTLE_ESCAPE, null, 0));
            }
        }

        private void send(String user, JsonObject json) {
            IoSession session = g1Sessions.get(user);
            if (session != null) {
                session.write(server(user).setQkxb(QKXB.QKXBPacket.newBuilder().setQkxbjson(json.toString())).build());
            }
        }
    }

    // ---- G2

    private class G2Handler extends IoHandlerAdapter {

        @Override
        public void sessionClosed(IoSession session) {
            String user = user(session);
            if (user != null && g2Sessions.get(user) == session) {
                g2Sessions.remove(user);
            }
        }

        @Override
        public void messageReceived(IoSession session, Object message) {
            Packet.Base base = (Packet.Base) message;
            if (base.hasAuthReq()) {
                String user = base.getAuthReq().getUserId();
                if (!knownUser(user)) {
                    session.closeNow();
                    return;
                }
                session.setAttribute("user", user);
                IoSession old = g2Sessions.put(user, session);
                if (old != null && old != session) {
                    old.closeNow();
                }
                session.write(Packet.Base.newBuilder().setAuthResp(AuthRespPacket.AuthResp.newBuilder()).build());
                flushOffline(g2Sessions, user, session);
            } else if (user(session) == null) {
                session.closeNow();
            } else if (base.hasHeartBeat()) {
                session.write(Packet.Base.newBuilder().setHeartBeat(HeartBeatPacket.HeartBeat.newBuilder()).build());
            } else if (base.hasMessage()) {
                MessagePacket.Message chat = base.getMessage().toBuilder().setFrom(user(session)).build();
                record("im_messages", "g2", chat.getFrom(), chat.getTo(), chat.getBody());
                Packet.Base out = Packet.Base.newBuilder().setMessage(chat).build();
                if (chat.getType() / 100 == 1) {
                    deliver(g2Sessions, chat.getTo(), out);
                } else {
                    List<String> members = groupMembers(chat.getTo());
                    for (String member : members == null ? new ArrayList<String>() : members) {
                        if (!member.equals(user(session))) {
                            deliver(g2Sessions, member, out);
                        }
                    }
                }
            }
        }
    }
}
