/*
 * Stand-in for the app's servers, which can't be had here: a small HTTP server on this machine.
 * The app reaches it as its HTTP proxy (the JVM's http.proxyHost/http.proxyPort settings), so
 * requests arrive with the absolute URL of the real host; each Route answers one host (and path
 * prefix), computing its answer from the catalogue data beside it and the request's parameters.
 * Used by the start command and the tests, not by the app itself.
 */
package standin.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

public class BackendServer {
    /** One request as the server saw it. */
    public static class Request {
        public final String method, host, path;
        public final Map<String, String> params;
        public final byte[] body;
        public final Map<String, List<String>> headers;

        Request(String method, String host, String path, Map<String, String> params, byte[] body,
                Map<String, List<String>> headers) {
            this.method = method;
            this.host = host;
            this.path = path;
            this.params = params;
            this.body = body;
            this.headers = headers;
        }

        public String param(String name) {
            return params.get(name);
        }

        public String param(String name, String def) {
            String v = params.get(name);
            return v == null || v.isEmpty() ? def : v;
        }

        public int intParam(String name, int def) {
            try {
                return Integer.parseInt(params.get(name));
            } catch (RuntimeException e) {
                return def;
            }
        }
    }

    public static class Response {
        public final int status;
        public final String contentType;
        public final byte[] body;
        /** where a redirect (302) points, else null */
        public String location;

        public Response(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Response redirect(String location) {
            Response r = new Response(302, "text/plain", new byte[0]);
            r.location = location;
            return r;
        }

        public static Response json(String text) {
            return new Response(200, "application/json; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }

        public static Response bytes(String contentType, byte[] body) {
            return new Response(200, contentType, body);
        }

        public static Response notFound() {
            return new Response(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Answers the requests of one host whose path starts with a prefix; null means "not mine". */
    public interface Route {
        Response handle(Request request) throws Exception;
    }

    private static BackendServer sInstance;

    private final HttpServer mServer;
    private final List<Object[]> mRoutes = new CopyOnWriteArrayList<>();
    private final List<Request> mLog = Collections.synchronizedList(new ArrayList<Request>());

    private BackendServer() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 50);
        mServer.setExecutor(Executors.newCachedThreadPool());
        mServer.createContext("/", this::serve);
        Routes.registerAll(this);
    }

    /** Starts the one server of this JVM (once) and points the JVM's HTTP proxy settings at it. */
    public static synchronized BackendServer start() throws IOException {
        if (sInstance == null) {
            sInstance = new BackendServer();
            sInstance.mServer.start();
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(sInstance.getPort()));
        System.setProperty("http.nonProxyHosts", "");
        return sInstance;
    }

    public static synchronized BackendServer get() {
        return sInstance;
    }

    public int getPort() {
        return mServer.getAddress().getPort();
    }

    /** A route for a host ("*" for any) and a path prefix ("" for any); later routes are tried first. */
    public void route(String host, String pathPrefix, Route route) {
        mRoutes.add(0, new Object[]{host, pathPrefix, route});
    }

    /** The requests received so far, oldest first. */
    public List<Request> requests() {
        synchronized (mLog) {
            return new ArrayList<>(mLog);
        }
    }

    public void clearRequests() {
        mLog.clear();
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            URI uri = ex.getRequestURI();
            String host = uri.getHost();
            if (host == null) {
                host = ex.getRequestHeaders().getFirst("Host");
            }
            if (host != null && host.indexOf(':') > 0) {
                host = host.substring(0, host.indexOf(':'));
            }
            byte[] body = readAll(ex.getRequestBody());
            Map<String, String> params = parseQuery(uri.getRawQuery());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                params.putAll(parseQuery(new String(body, StandardCharsets.UTF_8)));
            }
            Request req = new Request(ex.getRequestMethod(), host, uri.getPath(), params, body, ex.getRequestHeaders());
            mLog.add(req);
            Response resp = null;
            for (Object[] r : mRoutes) {
                if (("*".equals(r[0]) || r[0].equals(host)) && req.path.startsWith((String) r[1])) {
                    resp = ((Route) r[2]).handle(req);
                    if (resp != null) {
                        break;
                    }
                }
            }
            if (resp == null) {
                resp = Response.notFound();
            }
            ex.getResponseHeaders().set("Content-Type", resp.contentType);
            if (resp.location != null) {
                ex.getResponseHeaders().set("Location", resp.location);
            }
            ex.sendResponseHeaders(resp.status, resp.body.length == 0 ? -1 : resp.body.length);
            OutputStream os = ex.getResponseBody();
            os.write(resp.body);
            os.close();
        } catch (Exception e) {
            byte[] msg = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(500, msg.length);
            ex.getResponseBody().write(msg);
            ex.close();
        }
    }

    public static Map<String, String> parseQuery(String query) {
        Map<String, String> map = new LinkedHashMap<>();
        if (query == null || query.isEmpty()) {
            return map;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            try {
                String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                map.put(k, v);
            } catch (Exception e) {
                // a malformed pair is skipped
            }
        }
        return map;
    }

    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            bos.write(buf, 0, n);
        }
        return bos.toByteArray();
    }
}
