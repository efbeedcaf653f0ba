/*
 * Measures connection speed in three phases run in sequence: best-of-three ping, a timed download,
 * then a timed upload, each over HTTP with a watchdog task cancelled on every exit. During the
 * transfer phases the listener gets progress at most every quarter second. onResult fires once
 * with all three figures only if no stop is seen between phases, and exceptions reach onError only
 * while not stopped.
 */
package tortara.net;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.TimerTask;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

import tortara.util.Utils;

public class SpeedTestOperation extends NetworkOperation {
    public interface Listener {
        void onProgress(int phase, long bytesTransferred, long elapsedMs);
        void onResult(long pingMs, long downloadBps, long uploadBps);
        void onError(Exception error);
    }

    public static final int PHASE_PING = 1;
    public static final int PHASE_DOWNLOAD = 2;
    public static final int PHASE_UPLOAD = 3;

    private static final String UA = "TortaRa/1.0 (MIDP-2.0; CLDC-1.1)";

    /**
     * The download asks for 4 MiB but stops after 10 s; the upload sends up to 1 MiB or runs 8 s,
     * whichever comes first, in 16 KiB chunks.
     */
    private static final int DOWNLOAD_BYTES = 4 * 1024 * 1024;
    private static final long DOWNLOAD_MS = 10000L;
    private static final int UPLOAD_BYTES = 1024 * 1024;
    private static final long UPLOAD_MS = 8000L;
    private static final int CHUNK = 16 * 1024;

    private static final long SOCKET_TIMEOUT_MS = 20000L;
    private static final long REPORT_MS = 250L;

    private final Listener listener;

    public SpeedTestOperation(Listener listener) {
        this.listener = listener;
    }

    protected void handleError(Exception error) {
        // Errors arriving after a stop are dropped, so a cancelled test reports nothing further.
        if (!isStopped()) {
            listener.onError(error);
        }
    }

    protected void execute() {
        try {
            long ping = measurePing();
            // The measure methods return early values such as 0 when stopped; these checks discard
            // them instead of reporting them as results.
            if (isStopped()) {
                return;
            }
            long down = measureDownload();
            if (isStopped()) {
                return;
            }
            long up = measureUpload();
            if (isStopped()) {
                return;
            }
            listener.onResult(ping, down, up);
        } catch (Exception error) {
            if (!isStopped()) {
                listener.onError(error);
            }
        }
    }

    private static String url(String query) {
        return "http://service.example/speedtest.php?" + query;
    }

    // Keeps the fastest of up to three round trips.
    private long measurePing() throws IOException {
        // A best of -1 means no round trip has completed yet; if none completes, 0 is returned.
        long best = -1L;
        for (int i = 0; i < 3 && !isStopped(); i++) {
            HttpConnection connection = null;
            DataInputStream in = null;
            TimerTask watchdog = null;
            // Timing starts before the connection opens, so each round trip includes setup as well
            // as reading the whole response.
            long started = System.currentTimeMillis();
            try {
                connection = Network.openConnection(url("op=ping"),
                        Connector.READ);
                connection.setRequestProperty("User-Agent", UA);
                connection.setRequestMethod(HttpConnection.GET);
                watchdog = Network.armWatchdog(connection,
                        SOCKET_TIMEOUT_MS);
                int responseCode = connection.getResponseCode();
                if (responseCode != HttpConnection.HTTP_OK) {
                    throw new IOException("HTTP " + responseCode);
                }
                in = new DataInputStream(connection.openInputStream());
                byte[] buffer = new byte[64];
                // The body is read to end-of-stream and thrown away; only when it finishes
                // matters.
                while (in.read(buffer) != -1) {
                    if (isStopped()) {
                        // This returns the best time so far, possibly -1, which execute discards
                        // after its own stop check.
                        return best;
                    }
                }
                long rtt = System.currentTimeMillis() - started;
                if (best < 0L || rtt < best) {
                    best = rtt;
                }
            } finally {
                if (watchdog != null) {
                    watchdog.cancel();
                }
                Utils.closeQuietly(in);
                Utils.closeQuietly(connection);
            }
            // A 150 ms pause separates attempts but is skipped after the last; an interrupt ends
            // the loop with the best time so far.
            if (i < 2) {
                try {
                    Thread.sleep(150L);
                } catch (InterruptedException ignored) {
                    break;
                }
            }
        }
        return best < 0L ? 0L : best;
    }

    private long measureDownload() throws IOException {
        HttpConnection connection = null;
        DataInputStream in = null;
        TimerTask watchdog = null;
        long total = 0L;
        long started = 0L;
        long lastReport = 0L;
        try {
            connection = Network.openConnection(
                    url("op=download&bytes=" + DOWNLOAD_BYTES), Connector.READ);
            connection.setRequestProperty("User-Agent", UA);
            connection.setRequestMethod(HttpConnection.GET);
            watchdog = Network.armWatchdog(connection,
                    SOCKET_TIMEOUT_MS);
            int responseCode = connection.getResponseCode();
            if (responseCode != HttpConnection.HTTP_OK) {
                throw new IOException("HTTP " + responseCode);
            }
            in = new DataInputStream(connection.openInputStream());
            byte[] buffer = new byte[CHUNK];
            // The clock starts only after the response code arrives, so connection setup is left
            // out of throughput.
            started = System.currentTimeMillis();
            lastReport = started;
            int read;
            while ((read = in.read(buffer)) != -1) {
                if (isStopped()) {
                    return 0L;
                }
                total += read;
                long now = System.currentTimeMillis();
                // The time cap ends the loop with bytes already counted, including the read that
                // crossed the limit.
                if (now - started >= DOWNLOAD_MS) {
                    break;
                }
                if (now - lastReport >= REPORT_MS) {
                    lastReport = now;
                    listener.onProgress(PHASE_DOWNLOAD, total, now - started);
                }
            }
            long elapsed = System.currentTimeMillis() - started;
            // Clamping elapsed to 1 ms avoids dividing by zero when the whole body arrives within
            // one clock tick.
            if (elapsed < 1L) {
                elapsed = 1L;
            }
            // Bits per second: 4,194,304 bytes in 8,000 ms gives 4,194,304 * 8 * 1000 / 8000 =
            // 4,194,304 bps.
            return (total * 8L * 1000L) / elapsed;
        } finally {
            if (watchdog != null) {
                watchdog.cancel();
            }
            Utils.closeQuietly(in);
            Utils.closeQuietly(connection);
        }
    }

    private long measureUpload() throws IOException {
        HttpConnection connection = null;
        OutputStream out = null;
        DataInputStream in = null;
        TimerTask watchdog = null;
        long started = 0L;
        long lastReport = 0L;
        long sent = 0L;
        try {
            connection = Network.openConnection(url("op=upload"),
                    Connector.READ_WRITE);
            connection.setRequestProperty("User-Agent", UA);
            connection.setRequestMethod(HttpConnection.POST);
            connection.setRequestProperty("Content-Type",
                    "application/octet-stream");
            // Content-Length always announces the full 1 MiB, even when the time cap stops the
            // write loop early.
            connection.setRequestProperty("Content-Length",
                    String.valueOf(UPLOAD_BYTES));
            watchdog = Network.armWatchdog(connection,
                    SOCKET_TIMEOUT_MS);
            out = connection.openOutputStream();
            // The buffer is never filled, so the body is all zero bytes; only its size matters.
            byte[] buffer = new byte[CHUNK];
            started = System.currentTimeMillis();
            lastReport = started;
            while (sent < UPLOAD_BYTES) {
                if (isStopped()) {
                    return 0L;
                }
                // The last chunk is trimmed to what remains; 1 MiB divides evenly into 64 chunks
                // of 16 KiB.
                int chunk = (int) Math.min(CHUNK, UPLOAD_BYTES - sent);
                out.write(buffer, 0, chunk);
                // Flushing each chunk hands it to the connection before the clock is read.
                out.flush();
                sent += chunk;
                long now = System.currentTimeMillis();
                if (now - started >= UPLOAD_MS) {
                    break;
                }
                if (now - lastReport >= REPORT_MS) {
                    lastReport = now;
                    listener.onProgress(PHASE_UPLOAD, sent, now - started);
                }
            }
            // Only a complete upload closes the output and waits for the reply; an upload cut
            // short by the cap is rated on the bytes written, with elapsed taken at the loop's
            // end.
            boolean fullUpload = sent >= UPLOAD_BYTES;
            long elapsed = System.currentTimeMillis() - started;
            if (fullUpload) {
                out.close();
                out = null;
                int responseCode = connection.getResponseCode();
                if (responseCode == HttpConnection.HTTP_OK) {
                    in = new DataInputStream(connection.openInputStream());
                    byte[] drain = new byte[128];
                    while (in.read(drain) != -1) {
                        if (isStopped()) {
                            break;
                        }
                    }
                }
                // For a full upload elapsed is re-read after the reply is drained, so the server's
                // response time counts toward upload time.
                elapsed = System.currentTimeMillis() - started;
            }
            if (elapsed < 1L) {
                elapsed = 1L;
            }
            // Same formula as the download: 1,048,576 bytes over 4,000 ms gives 2,097,152 bps.
            return (sent * 8L * 1000L) / elapsed;
        } finally {
            if (watchdog != null) {
                watchdog.cancel();
            }
            Utils.closeQuietly(in);
            Utils.closeQuietly(connection);
            Utils.closeQuietly(out);
        }
    }

}
