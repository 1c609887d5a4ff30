package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stands in for the school platform's HTTP backends (the Retrofit {@code network/api/Api} on the
 * base URLs of {@code network/Network}, the old {@code UrlConst}/xUtils {@code HttpRequest}, and
 * {@code framework/http}), which cannot be reached here.
 *
 * <p><b>How the app reaches it.</b> The server listens on 127.0.0.1 only (an ephemeral port unless
 * one is given) and is used as an HTTP proxy: a run sets {@code -Dhttp.proxyHost=127.0.0.1
 * -Dhttp.proxyPort=<port>}, so OkHttp (default ProxySelector) and HttpURLConnection send every
 * {@code http://} request here with the absolute URL in the request line. The server dispatches on
 * host + path (an exact path wins over one with {name} segments). Tests use the JUnit rule {@code stubserver.StubServerRule} (src/test/java), which
 * starts the server in-process and sets those properties. From the command line, in the project's
 * top directory (the seed is read from there): {@code java -cp target/classes:<dependency class
 * path> stubserver.StubServer [port]} prints {@code stub server listening on 127.0.0.1:<port>} and
 * the {@code -D} options to give the app's JVM, then serves until killed. In-process:
 * {@link #start(int)}, then set the {@link #properties()} as system properties; {@link #stop()}.
 *
 * <p><b>State.</b> {@link Store}: seed users, classes, schools, apps, ads and news come from
 * {@code stubs/stubserver/seed.json} (see Store.readSeed for where it is looked up); what the app
 * posts is kept in the store's tables and answered from there. Answers use the envelopes the
 * callers parse: {@link Reply#ok} / {@link Reply#fail} (AeduResponse result/errorCode/data),
 * {@link Reply#apiResult} (framework/http ApiResult), {@link Reply#json} (bare JSON, old shapes).
 * The app reads AeduResponse errorCode 1 as "not signed in" (it opens the login prompt: use
 * {@link Reply#notSignedIn}), 3 as "gone" ({@link Reply#GONE}), 0 and -1 silently, any other code
 * (e.g. {@link Reply#REFUSED}) by showing errorMessage.
 * Uploads: {@link Req#part} reads a multipart part, {@link Store#putFile} keeps its bytes under a
 * URL that the server then serves to GETs. {@link #received()} lists the requests that reached the
 * server, for tests.
 *
 * <p><b>Adding endpoints (one file per area).</b> Write {@code stubs/stubserver/<Area>Endpoints.java}
 * in this package, a class with {@code public static void register(Router r)}, where {@code <Area>}
 * is one of the names in {@link #AREAS} (Server, Core, Auth, Im, Uiroot, Desk, Social, Helpers,
 * Widgets, Stubs, Dec, Notice, Game). The server calls each that exists; nothing else to edit. Example:
 * <pre>
 *   public final class DeskEndpoints {
 *       public static void register(Router r) {
 *           r.post("newapi.school-portal.example/app-api/api/v1/notices/{id}/read", q -> {
 *               JsonObject n = q.store().find("notices", "id", q.param("id"));
 *               if (n == null) return Reply.fail(Reply.GONE, "通知不存在");
 *               n.addProperty("read", true);
 *               return Reply.ok(n);
 *           });
 *       }
 *   }
 * </pre>
 * A route names the host and the whole path as the request has it (base URL path + method path);
 * host {@code *} matches any host. A route given twice (same method, host and path) stops the
 * server with an error naming both areas. An area that needs a socket of its own (the IM server) opens
 * it in register() on 127.0.0.1 (port 0), names what the app needs to reach it with
 * {@link Router#property} (e.g. the IM host and port the app's Connecter reads) and closes it
 * through {@link Router#onStop}. Unknown requests get HTTP 404 with an
 * AeduResponse failure and are logged to stderr ("stub server: no endpoint for ...").
 */
public final class StubServer {

    /** Areas whose {@code stubserver.<Area>Endpoints.register(Router)} is called, when the class exists. */
    static final String[] AREAS = {"Server", "Core", "Auth", "Im", "Uiroot", "Desk", "Social", "Helpers",
            "Widgets", "Stubs", "Dec", "Notice", "Game"};

    private static volatile StubServer current;

    private final HttpServer http;
    private final ExecutorService pool;
    private final Router router;
    private final List<Req> received = Collections.synchronizedList(new ArrayList<>());

    private StubServer(HttpServer http, ExecutorService pool, Router router) {
        this.http = http;
        this.pool = pool;
        this.router = router;
    }

    /** Starts a server on 127.0.0.1:port (0 = any free port) with a fresh store from the seed. */
    public static StubServer start(int port) throws IOException {
        Router router = new Router(new Store(Store.readSeed()));
        register(router);
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        ExecutorService pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        StubServer server = new StubServer(http, pool, router);
        http.createContext("/", server::serve);
        http.setExecutor(pool);
        http.start();
        current = server;
        return server;
    }

    private static void register(Router router) {
        for (String area : AREAS) {
            Class<?> c;
            try {
                c = Class.forName("stubserver." + area + "Endpoints");
            } catch (ClassNotFoundException absent) {
                continue;
            }
            router.area = area;
            try {
                Method m = c.getMethod("register", Router.class);
                m.invoke(null, router);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("stub server: " + c.getName() + ".register(Router) failed", e);
            }
        }
    }

    /**
     * The running server of this process (the last one started), or null: lets other stand-ins
     * (e.g. the JMessage one) keep their data in its {@link #store()}.
     */
    public static StubServer current() {
        return current;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public Store store() {
        return router.store;
    }

    /**
     * The system properties that point the app here: http.proxyHost/http.proxyPort and those the
     * areas set with {@link Router#property} (e.g. the IM socket's host and port).
     */
    public java.util.Map<String, String> properties() {
        java.util.Map<String, String> m = new java.util.LinkedHashMap<>();
        m.put("http.proxyHost", "127.0.0.1");
        m.put("http.proxyPort", String.valueOf(port()));
        m.putAll(router.properties);
        return m;
    }

    /** The requests that reached the server, oldest first. */
    public List<Req> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    public void stop() {
        for (Runnable r : router.onStop) r.run();
        http.stop(0);
        pool.shutdownNow();
        if (current == this) current = null;
    }

    private void serve(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            URI uri = ex.getRequestURI();
            String host = uri.getHost();
            if (host == null) {
                host = ex.getRequestHeaders().getFirst("Host");
                if (host == null) host = "";
                int colon = host.lastIndexOf(':');
                if (colon > 0 && host.indexOf(']') < colon) host = host.substring(0, colon);
            }
            Req req = new Req(ex.getRequestMethod(), host.toLowerCase(), uri.getPath() == null ? "/" : uri.getPath(),
                    uri.getRawQuery(), ex.getRequestHeaders(), readAll(ex.getRequestBody()), router.store);
            received.add(req);
            synchronized (router.store) {
                Router.Handler h = router.find(req);
                Object[] file = req.method.equals("GET") ? router.store.file(req.host + req.path) : null;
                if (file != null) {
                    reply = Reply.bytes((String) file[0], (byte[]) file[1]);
                } else if (h == null) {
                    System.err.println("stub server: no endpoint for " + req);
                    reply = Reply.status(404, "no stand-in endpoint for " + req);
                } else {
                    reply = h.handle(req);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.status(500, "stand-in server error: " + e);
        }
        ex.getResponseHeaders().set("Content-Type", reply.contentType);
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body);
        }
        ex.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
        return buf.toByteArray();
    }

    /** Runs the server until the process is stopped: {@code stubserver.StubServer [port]}. */
    public static void main(String[] args) throws Exception {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("stub server listening on 127.0.0.1:" + server.port());
        StringBuilder opts = new StringBuilder();
        for (java.util.Map.Entry<String, String> e : server.properties().entrySet()) {
            opts.append(" -D").append(e.getKey()).append('=').append(e.getValue());
        }
        System.out.println("app JVM options:" + opts);
        Thread.currentThread().join();
    }
}
