/*
 * Performs an HTTP GET, or a form POST when a body is given, and reports the UTF-8 text of the
 * first 2xx response to the listener, following up to five redirects. Each hop opens a fresh
 * connection, arms a watchdog on it, and cancels and closes both in a finally block. Results and
 * errors go straight to the listener from execute, and only while the operation is not stopped, so
 * the processResponse, handleNoData and handleError hooks stay empty.
 */
package tortara.net;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.TimerTask;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

import tortara.util.Utils;

/**
 * Small text HTTP helper: fetches a text response (GET or form POST),
 * following redirects, and hands it to the listener.
 */
public class HttpTextOperation extends NetworkOperation {
    /**
     * Hops run from 0 to MAX_REDIRECTS inclusive, so at most 6 requests: the first plus 5
     * redirects.
     */
    private static final int MAX_REDIRECTS = 5;
    /**
     * 614400 bytes; readAll stops once the buffer reaches this, so a last 4096-byte chunk can push
     * the result past it by up to 4095 bytes.
     */
    private static final int DEFAULT_MAX_BYTES = 600 * 1024;
    private static final long SOCKET_TIMEOUT_MS = 60000L;

    public interface Listener {
        void onText(String text);
        void onError(Exception e);
    }

    /**
     * Adapter for callers wanting a code and operation: each successful text is reported as
     * HTTP_OK with a null operation, whatever 2xx code the server sent, and errors also pass a
     * null operation.
     */
    public static abstract class HttpTextListener implements Listener {
        public abstract void operationCompleted(String response, int responseCode, NetworkOperation op);
        public abstract void operationFailed(Exception e, NetworkOperation op);
        public void onText(String text) { operationCompleted(text, HttpConnection.HTTP_OK, null); }
        public void onError(Exception e) { operationFailed(e, null); }
    }

    private final String url;
    private final Listener listener;
    private final int maxBytes;
    /**
     * Not final because 301, 302 and 303 redirects set it to null, after which later hops go out
     * as GET.
     */
    private byte[] postBody;

    public HttpTextOperation(String url, Listener listener) {
        this(url, listener, DEFAULT_MAX_BYTES, null);
    }

    public HttpTextOperation(String url, Listener listener, int maxBytes) {
        this(url, listener, maxBytes, null);
    }

    public HttpTextOperation(String url, String postBody, Listener listener) {
        this(url, listener, DEFAULT_MAX_BYTES, postBody == null ? null : Utils.utf8ToBytes(postBody));
    }

    private HttpTextOperation(String url, Listener listener, int maxBytes, byte[] postBody) {
        this.url = url;
        this.listener = listener;
        // Zero or negative limits fall back to the default.
        this.maxBytes = maxBytes > 0 ? maxBytes : DEFAULT_MAX_BYTES;
        this.postBody = postBody;
    }

    protected void execute() {
        String current = url;
        try {
            for (int hop = 0; hop <= MAX_REDIRECTS; hop++) {
                if (isStopped()) return;
                HttpConnection conn = null;
                TimerTask watchdog = null;
                try {
                    // Write access is requested only when a body must be sent.
                    conn = Network.openConnection(current, postBody == null ? Connector.READ : Connector.READ_WRITE);
                    if (conn == null) throw new IOException("Failed to open connection");

                    conn.setRequestProperty("User-Agent", "TortaRa/1.0 (MIDP-2.0; CLDC-1.1)");
                    if (postBody == null) {
                        conn.setRequestMethod(HttpConnection.GET);
                    } else {
                        conn.setRequestMethod(HttpConnection.POST);
                        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                        // Counted in bytes of the encoded body, not characters of the original
                        // string.
                        conn.setRequestProperty("Content-Length", String.valueOf(postBody.length));
                    }
                    conn.setRequestProperty("Accept", "text/html,application/xhtml+xml,application/json,text/plain,*/*");

                    watchdog = Network.armWatchdog(conn, SOCKET_TIMEOUT_MS);
                    if (postBody != null && !isStopped()) {
                        OutputStream os = conn.openOutputStream();
                        try {
                            os.write(postBody);
                            os.flush();
                        } finally {
                            Utils.closeQuietly(os);
                        }
                    }

                    int code = conn.getResponseCode();
                    if (code >= 200 && code < 300) {
                        // A stop during the read may cut the body short, so onText is skipped in
                        // that case.
                        String text = Utils.bytesToUtf8(readAll(conn));
                        if (!isStopped()) listener.onText(text);
                        return;
                    }
                    // 301, 302 and 303 are followed with a GET and no body; 307 and 308 send the
                    // same method and body again.
                    if (code == HttpConnection.HTTP_MOVED_PERM || code == HttpConnection.HTTP_MOVED_TEMP
                            || code == HttpConnection.HTTP_SEE_OTHER || code == HttpConnection.HTTP_TEMP_REDIRECT || code == 308) {
                        String location = conn.getHeaderField("Location");
                        if (location == null || location.length() == 0) {
                            throw new IOException("Redirect without Location");
                        }
                        current = resolve(current, location);
                        // Once cleared, the body stays null for all later hops, so a later 307 or
                        // 308 resends a GET.
                        if (code != HttpConnection.HTTP_TEMP_REDIRECT && code != 308) postBody = null;
                        continue;
                    }
                    // Any other status, such as 404 or 304, ends the loop and reaches onError.
                    throw new IOException("HTTP " + code);
                } finally {
                    if (watchdog != null) watchdog.cancel();
                    Utils.closeQuietly(conn);
                }
            }
            // Reached only after every allowed hop returned a redirect; the catch below passes it
            // to onError.
            throw new IOException("Too many redirects");
        } catch (Exception e) {
            if (!isStopped()) listener.onError(e);
        }
    }

    private byte[] readAll(HttpConnection conn) throws IOException {
        DataInputStream in = null;
        try {
            in = new DataInputStream(conn.openInputStream());
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                if (isStopped()) break;
                baos.write(buf, 0, n);
                if (baos.size() >= maxBytes) break;
            }
            return baos.toByteArray();
        } finally {
            Utils.closeQuietly(in);
        }
    }

    private static String resolve(String base, String location) {
        if (location.startsWith("http://") || location.startsWith("https://")) return location;
        int schemeEnd = base.indexOf("://");
        // Without :// in the base, the location is returned unchanged.
        if (schemeEnd < 0) return location;
        int pathStart = base.indexOf('/', schemeEnd + 3);
        String origin = pathStart < 0 ? base : base.substring(0, pathStart);
        if (location.startsWith("/")) return origin + location;
        int lastSlash = base.lastIndexOf('/');
        if (lastSlash > schemeEnd + 2) return base.substring(0, lastSlash + 1) + location;
        return origin + "/" + location;
    }

    protected void processResponse(String response) {
        // No-op: listener receives the final redirected content.
    }

    protected void handleNoData() {
        // No-op: explicit failure is reported through onError.
    }

    protected void handleError(Exception e) {
        // No-op: HttpTextOperation reports failures directly.
    }
}
