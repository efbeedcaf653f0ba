/*
 * Performs HTTP GETs for operations: each instance handles one transfer at a time through its
 * connection field, which abort closes from another thread. Each request hop gets a watchdog task
 * on one shared Timer that closes the connection after 60 seconds, so a stalled read ends in an
 * exception.
 */
package tortara.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * HTTP transport shared by the network operations.
 */
public class Network {
    /**
     * Redirects allowed after the first request, so a call makes at most six requests.
     */
    private static final int MAX_REDIRECTS = 5;
    private static final long TIMEOUT_MS = 60000L;
    /**
     * Created on first use inside the synchronized armWatchdog and shared by every watchdog.
     */
    private static Timer timer;

    /**
     * Volatile because abort runs on a different thread than the transfer.
     */
    private volatile HttpConnection connection;
    private volatile boolean aborted;

    public static HttpConnection openConnection(String url) throws IOException {
        return openConnection(url, Connector.READ);
    }

    public static HttpConnection openConnection(String url, int mode) throws IOException {
        // The true argument asks the connection to throw on timeouts.
        return (HttpConnection) Connector.open(url, mode, true);
    }

    /** Closes c after ms unless the returned task is cancelled first. */
    public static synchronized TimerTask armWatchdog(final HttpConnection c, long ms) {
        if (timer == null) timer = new Timer();
        TimerTask task = new TimerTask() {
            public void run() {
                close(c);
            }
        };
        timer.schedule(task, ms);
        return task;
    }

    /** GET url following redirects; the whole body of a 2xx reply, else IOException. */
    public byte[] sendHttpGetBytes(String url) throws IOException {
        for (int hop = 0; hop <= MAX_REDIRECTS; hop++) {
            // Once aborted, no new connection is opened.
            if (aborted) throw new IOException("Aborted");
            HttpConnection c = openConnection(url);
            connection = c;
            TimerTask watchdog = armWatchdog(c, TIMEOUT_MS);
            InputStream in = null;
            try {
                c.setRequestMethod(HttpConnection.GET);
                c.setRequestProperty("User-Agent", "TortaRa/1.0 (MIDP-2.0; CLDC-1.1)");
                int code = c.getResponseCode();
                if (code >= 200 && code < 300) {
                    in = c.openInputStream();
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buf = new byte[4096];
                    int n;
                    while ((n = in.read(buf)) != -1) {
                        // Checked per chunk, so an abort between reads stops the copy.
                        if (aborted) throw new IOException("Aborted");
                        out.write(buf, 0, n);
                    }
                    return out.toByteArray();
                }
                String location = c.getHeaderField("Location");
                // A non-3xx code, or a 3xx without Location, fails; a 301 with Location loops
                // again to the new url.
                if (code < 300 || code >= 400 || location == null) throw new IOException("HTTP " + code);
                url = location;
            } finally {
                // Runs on return, redirect and failure alike, so each hop's watchdog, stream and
                // connection are released before the next.
                watchdog.cancel();
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException ignored) {
                    }
                }
                close(c);
                connection = null;
            }
        }
        throw new IOException("Too many redirects");
    }

    /** Stops the transfer in progress; later requests of this instance fail. */
    public void abort() {
        aborted = true;
        close(connection);
    }

    private static void close(HttpConnection c) {
        if (c == null) return;
        try {
            c.close();
        } catch (IOException ignored) {
        }
    }
}
