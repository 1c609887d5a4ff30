package cn.norrozo.rrt.ui.desk.supersholar;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import aedu.im.packet.BasePacket;
import aedu.im.packet.Iq;
import aedu.im.packet.QKXB;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.transport.socket.nio.NioSocketConnector;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import cn.norrozo.rrt.data.UrlConst;
import cn.norrozo.rrt.ui.desk.DeskTests;
import cn.norrozo.rrt.ui.im.BroadcastHelper;
import cn.norrozo.rrt.ui.im.Connection;
import cn.norrozo.rrt.ui.tab.TabMain;
import cn.norrozo.rrt.utils.DeskIconHandle;
import cn.norrozo.v1.ui.R;

/** What the game tests share: entering the game from its desk icon, the top screen, an opponent. */
final class GameTests {

    private GameTests() {
    }

    /** Signs in, taps the game's desk icon and returns the screen the game's sign-in opens. */
    static Intent enterGame(String account, String password) throws Exception {
        DeskTests.signIn(account, password);
        ActivityController<TabMain> tabs = Robolectric.buildActivity(TabMain.class).setup();
        DeskIconHandle.handleItemClick(tabs.get(), R.drawable.selector_supersholar);
        Intent[] next = new Intent[1];
        DeskTests.waitFor(() -> (next[0] = shadowOf(tabs.get()).getNextStartedActivity()) != null);
        tabs.pause().stop().destroy();
        return next[0];
    }

    /** Connects the old IM socket the battle talks over (the application keeps the IM hub registered; it connects when asked). */
    static void connectIm() throws Exception {
        BroadcastHelper.sendBroadcast("login", BroadcastHelper.RECONNECT);
        DeskTests.waitFor(() -> Connection.getSession() != null);
    }

    static void disconnectIm() {
        Connection.getInstance().reliseSession();
    }

    /** What the system reports as the top screen (the game routes battle packets by it). */
    static void onTop(Class<?> activity) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(RuntimeEnvironment.getApplication(), activity);
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
    }

    /** The opponent: the game on another device, signed in to the old IM server, speaking QKXB JSON. */
    static final class Opponent extends IoHandlerAdapter {
        final String userId;
        final List<JSONObject> received = new CopyOnWriteArrayList<>();
        private final NioSocketConnector connector = new NioSocketConnector();
        private final IoSession session;

        Opponent(String userId, String account, String password) throws Exception {
            this.userId = userId;
            connector.getFilterChain().addLast("codec", new ProtocolCodecFilter(new aedu.im.message.net.MessageCodecFactory()));
            connector.setHandler(this);
            ConnectFuture future = connector.connect(new InetSocketAddress("127.0.0.1", g1Port()));
            future.awaitUninterruptibly();
            session = future.getSession();
            session.write(BasePacket.Packet.newBuilder().setFrom("Client").setTo("MessageServer")
                    .setIq(Iq.IqPacket.newBuilder().setType(Iq.IqType.Set).setAction(Iq.IqAction.newBuilder()
                            .setLoginaction(Iq.LoginAction.newBuilder().setAccount(account).setPassword(password)))).build())
                    .awaitUninterruptibly();
        }

        @Override
        public void messageReceived(IoSession s, Object message) throws Exception {
            BasePacket.Packet packet = (BasePacket.Packet) message;
            if (packet.hasQkxb()) received.add(new JSONObject(packet.getQkxb().getQkxbjson()));
        }

        /** A game packet {"Type": type, "Content": content (+ this player's UserId)} to a user or "MessageServer". */
        void send(String to, int type, JSONObject content) throws Exception {
            JSONObject json = new JSONObject().put("Type", type).put("Content", content.put("UserId", userId));
            session.write(BasePacket.Packet.newBuilder().setFrom(userId).setTo(to)
                    .setQkxb(QKXB.QKXBPacket.newBuilder().setQkxbjson(json.toString())).build()).awaitUninterruptibly();
        }

        /** The first packet received of a type, or null. */
        JSONObject got(int type) throws Exception {
            for (JSONObject json : received) {
                if (json.getInt("Type") == type) return json;
            }
            return null;
        }

        void close() {
            connector.dispose();
        }

        private static int g1Port() throws Exception {
            // the address the server list gives the app
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = new URL(UrlConst.urlSite_service_list).openStream()) {
                byte[] b = new byte[4096];
                for (int n; (n = in.read(b)) > 0; ) out.write(b, 0, n);
            }
            return new JSONObject(out.toString("UTF-8")).getJSONArray("list").getJSONObject(0).getInt("remoteport");
        }
    }
}
