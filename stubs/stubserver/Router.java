package stubserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the backend stand-in server (see {@link StubServer}): the table of endpoints.
 * A route is written as one string {@code "host/path"}, the path as the app's request has it
 * (base URL path plus the Api method's path), e.g. {@code "newapi.school-portal.example/app-api/api/v1/users/accounts"}.
 * {@code "*"} as host matches any host (a route with a named host wins over it); a path segment
 * {@code {name}} matches one segment, read back with {@link Req#param(String)}.
 */
public final class Router {

    /** One endpoint: gets the request, gives the answer. Runs under the store's lock. */
    public interface Handler {
        Reply handle(Req req) throws Exception;
    }

    private static final class Route {
        final String method;
        final String host;
        final String[] segments;
        final Handler handler;
        final String area;

        Route(String method, String host, String[] segments, Handler handler, String area) {
            this.method = method;
            this.host = host;
            this.segments = segments;
            this.handler = handler;
            this.area = area;
        }
    }

    private final List<Route> routes = new ArrayList<>();
    final List<Runnable> onStop = new ArrayList<>();
    final Map<String, String> properties = new LinkedHashMap<>();
    final Store store;
    /** The area whose register() is running (named in the error about a route given twice). */
    String area = "";

    Router(Store store) {
        this.store = store;
    }

    public Store store() {
        return store;
    }

    public Router get(String route, Handler h) {
        return add("GET", route, h);
    }

    public Router post(String route, Handler h) {
        return add("POST", route, h);
    }

    public Router put(String route, Handler h) {
        return add("PUT", route, h);
    }

    public Router delete(String route, Handler h) {
        return add("DELETE", route, h);
    }

    /** Any method. */
    public Router any(String route, Handler h) {
        return add(null, route, h);
    }

    /** Work to do when the server stops (e.g. closing a socket an area opened). */
    public void onStop(Runnable r) {
        onStop.add(r);
    }

    /**
     * A system property the app must see to reach something of an area (e.g. the IM socket's port);
     * StubServerRule sets each while the server runs, main() prints them as -D options.
     */
    public void property(String key, String value) {
        properties.put(key, value);
    }

    private Router add(String method, String route, Handler h) {
        String r = route.replaceFirst("^https?://", "");
        int slash = r.indexOf('/');
        String host = slash < 0 ? r : r.substring(0, slash);
        String path = slash < 0 ? "/" : r.substring(slash);
        String[] segs = split(path);
        for (Route old : routes) {
            if (old.host.equals(host.toLowerCase()) && Arrays.equals(old.segments, segs)
                    && (old.method == null || method == null || old.method.equals(method))) {
                throw new IllegalStateException("stub server: " + route + " is served twice (" + old.area
                        + "Endpoints and " + area + "Endpoints): keep one");
            }
        }
        routes.add(new Route(method, host.toLowerCase(), segs, h, area));
        return this;
    }

    static String[] split(String path) {
        String p = path.replaceAll("/+", "/");
        if (p.startsWith("/")) p = p.substring(1);
        if (p.endsWith("/")) p = p.substring(0, p.length() - 1);
        return p.isEmpty() ? new String[0] : p.split("/");
    }

    /**
     * The handler for a request (its path parameters filled in), or null. A named host wins over
     * "*", and of the routes that match, the one with the fewest {name} segments.
     */
    Handler find(Req req) {
        String[] segs = split(req.path);
        for (int pass = 0; pass < 2; pass++) {
            Route best = null;
            Map<String, String> bestParams = null;
            for (Route r : routes) {
                boolean hostOk = pass == 0 ? r.host.equals(req.host) : r.host.equals("*");
                if (!hostOk || (r.method != null && !r.method.equalsIgnoreCase(req.method))) continue;
                Map<String, String> params = match(r.segments, segs);
                if (params != null && (best == null || params.size() < bestParams.size())) {
                    best = r;
                    bestParams = params;
                }
            }
            if (best != null) {
                req.params = bestParams;
                return best.handler;
            }
        }
        return null;
    }

    private static Map<String, String> match(String[] pattern, String[] segs) {
        if (pattern.length != segs.length) return null;
        Map<String, String> params = new LinkedHashMap<>();
        for (int i = 0; i < pattern.length; i++) {
            String p = pattern[i];
            if (p.startsWith("{") && p.endsWith("}")) {
                params.put(p.substring(1, p.length() - 1), segs[i]);
            } else if (!p.equalsIgnoreCase(segs[i])) {
                return null;
            }
        }
        return params;
    }
}
