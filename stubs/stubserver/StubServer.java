/*
 * STAND-IN: one local HTTP server replacing the outside servers the app talks to
 * (service.example, api.example, lyrics-server.example, the music service and the
 * Wattpad API behind the HTTP proxy setting). The app reaches it as its HTTP proxy
 * (-Dhttp.proxyHost/-Dhttp.proxyPort), so it dispatches on the request's host and path.
 * Loopback only; the port is chosen at start. Each endpoint module is a class with a static
 * register(StubServer) method, called by start.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public final class StubServer implements HttpHandler {

    public interface Endpoint {
        void handle(Request r) throws IOException;
    }

    /** One request: host, path, decoded query, body; reply once. */
    public static final class Request {
        public final String method;
        public final String host;
        public final String path;
        public final Map<String, String> query;
        public final byte[] body;
        final HttpExchange ex;

        Request(HttpExchange ex, String host, String path, Map<String, String> query, byte[] body) {
            this.ex = ex;
            this.method = ex.getRequestMethod();
            this.host = host;
            this.path = path;
            this.query = query;
            this.body = body;
        }

        public String param(String name, String def) {
            String v = query.get(name);
            return v == null ? def : v;
        }

        public int intParam(String name, int def) {
            try {
                return Integer.parseInt(param(name, ""));
            } catch (NumberFormatException e) {
                return def;
            }
        }

        public String header(String name) {
            return ex.getRequestHeaders().getFirst(name);
        }

        public void reply(int code, String type, byte[] data) throws IOException {
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
            if (data.length > 0) {
                OutputStream out = ex.getResponseBody();
                out.write(data);
                out.close();
            }
            ex.close();
        }

        public void text(int code, String type, String s) throws IOException {
            reply(code, type + "; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
        }

        public void json(String s) throws IOException {
            text(200, "application/json", s);
        }

        public void plain(String s) throws IOException {
            text(200, "text/plain", s);
        }

        public void notFound() throws IOException {
            text(404, "text/plain", "not found: " + host + path);
        }
    }

    private final Map<String, Endpoint> endpoints = new HashMap<String, Endpoint>();
    private HttpServer server;

    /** host "*" matches any host. */
    public void register(String host, String path, Endpoint e) {
        endpoints.put(host + path, e);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static StubServer start(int port) throws IOException {
        StubServer s = new StubServer();
        CoreStub.register(s);
        MusicStub.register(s);
        PersonalStub.register(s);
        RedditStub.register(s);
        PinterestStub.register(s);
        WattpadStub.register(s);
        LyricsStub.register(s);
        s.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
        s.server.createContext("/", s);
        s.server.setExecutor(Executors.newCachedThreadPool());
        s.server.start();
        return s;
    }

    public void handle(HttpExchange ex) throws IOException {
        try {
            URI uri = ex.getRequestURI();
            String host = uri.getHost();
            if (host == null) {
                host = ex.getRequestHeaders().getFirst("Host");
                if (host == null) host = "";
                int c = host.indexOf(':');
                if (c >= 0) host = host.substring(0, c);
            }
            host = host.toLowerCase();
            String path = uri.getRawPath() == null ? "/" : uri.getRawPath();
            Request r = new Request(ex, host, path, parseQuery(uri.getRawQuery()), readAll(ex.getRequestBody()));
            Endpoint e = endpoints.get(host + path);
            if (e == null) e = endpoints.get("*" + path);
            if (e == null) {
                r.notFound();
            } else {
                e.handle(r);
            }
        } catch (Throwable t) {
            t.printStackTrace();
            byte[] msg = String.valueOf(t).getBytes(StandardCharsets.UTF_8);
            try {
                ex.sendResponseHeaders(500, msg.length);
                ex.getResponseBody().write(msg);
            } catch (IOException ignored) {
                // headers already sent
            }
            ex.close();
        }
    }

    public static Map<String, String> parseQuery(String raw) {
        Map<String, String> m = new LinkedHashMap<String, String>();
        if (raw == null) return m;
        String[] parts = raw.split("&");
        for (int i = 0; i < parts.length; i++) {
            if (parts[i].length() == 0) continue;
            int eq = parts[i].indexOf('=');
            String k = eq < 0 ? parts[i] : parts[i].substring(0, eq);
            String v = eq < 0 ? "" : parts[i].substring(eq + 1);
            m.put(decode(k), decode(v));
        }
        return m;
    }

    public static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        in.close();
        return out.toByteArray();
    }

    /** A data file of the stand-in under stubs/data (or -Dstubs.data). */
    public static String data(String name) throws IOException {
        File f = new File(System.getProperty("stubs.data", "stubs/data"), name);
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    public static void main(String[] args) throws IOException {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("stand-in server on 127.0.0.1:" + s.port());
    }
}
