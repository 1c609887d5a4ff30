package stubserver;

import org.junit.rules.ExternalResource;

/**
 * Starts the backend stand-in server ({@link StubServer}) in-process on an ephemeral port for a test
 * and points the app's fixed host names at it (system properties http.proxyHost=127.0.0.1 and
 * http.proxyPort=port, which OkHttp and HttpURLConnection follow); stops it and restores the
 * properties afterwards. Use: {@code @Rule public StubServerRule server = new StubServerRule();}
 * then {@code server.store()} for the state and {@code server.received()} for the requests.
 */
public class StubServerRule extends ExternalResource {

    private static final String[] KEYS = {"http.proxyHost", "http.proxyPort"};

    private StubServer server;
    private final String[] saved = new String[KEYS.length];

    @Override
    protected void before() throws Throwable {
        server = StubServer.start(0);
        for (int i = 0; i < KEYS.length; i++) saved[i] = System.getProperty(KEYS[i]);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
    }

    @Override
    protected void after() {
        for (int i = 0; i < KEYS.length; i++) {
            if (saved[i] == null) System.clearProperty(KEYS[i]);
            else System.setProperty(KEYS[i], saved[i]);
        }
        server.stop();
    }

    public StubServer server() {
        return server;
    }

    public int port() {
        return server.port();
    }

    public Store store() {
        return server.store();
    }

    public java.util.List<Req> received() {
        return server.received();
    }
}
