package stubserver;

import org.junit.rules.ExternalResource;

import java.util.HashMap;
import java.util.Map;

/**
 * Starts the backend stand-in server ({@link StubServer}) in-process on an ephemeral port for a test
 * and points the app's fixed host names at it (system properties http.proxyHost=127.0.0.1 and
 * http.proxyPort=port, which OkHttp and HttpURLConnection follow, plus the properties the areas
 * name, e.g. the IM socket's); stops it and restores the properties afterwards. Use: {@code @Rule public StubServerRule server = new StubServerRule();}
 * then {@code server.store()} for the state and {@code server.received()} for the requests.
 */
public class StubServerRule extends ExternalResource {

    private StubServer server;
    private final Map<String, String> saved = new HashMap<>();

    @Override
    protected void before() throws Throwable {
        server = StubServer.start(0);
        for (Map.Entry<String, String> e : server.properties().entrySet()) {
            saved.put(e.getKey(), System.getProperty(e.getKey()));
            System.setProperty(e.getKey(), e.getValue());
        }
    }

    @Override
    protected void after() {
        for (Map.Entry<String, String> e : saved.entrySet()) {
            if (e.getValue() == null) System.clearProperty(e.getKey());
            else System.setProperty(e.getKey(), e.getValue());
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
