package cn.norrozo.rrt.ui.im;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFactory;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.transport.socket.nio.NioSocketConnector;

/** The other side of an old (MINA) chat: a client on another device, with the app's own codec. */
final class ImSocketPeer extends IoHandlerAdapter {

    /**
     * A copy-on-write list, because messageReceived runs on MINA's IO thread while the test reads
     * the list from its own thread.
     */
    final List<Object> received = new CopyOnWriteArrayList<>();
    private final NioSocketConnector connector = new NioSocketConnector();
    final IoSession session;

    ImSocketPeer(int port, ProtocolCodecFactory codec) {
        // The codec filter is added before connecting so the very first packet is already encoded.
        connector.getFilterChain().addLast("codec", new ProtocolCodecFilter(codec));
        connector.setHandler(this);
        ConnectFuture future = connector.connect(new InetSocketAddress("127.0.0.1", port));
        future.awaitUninterruptibly();
        session = future.getSession();
    }

    @Override
    public void messageReceived(IoSession session, Object message) {
        received.add(message);
    }

    void write(Object packet) {
        // Waiting on each write keeps the wire order the same as the order of calls.
        session.write(packet).awaitUninterruptibly();
    }

    void close() {
        connector.dispose();
    }
}
