/*
 * Downloads a chapter's text page by page from the chapterUrl endpoint and turns it into plain
 * text. It runs either as a blocking call through downloadChapter or as a NetworkOperation that
 * reports through a Listener. fetchText drives the page loop, fetchPage performs one HTTP GET
 * under a watchdog timer, and decodePage cleans the bytes before UTF-8 decoding. Pages are
 * concatenated raw and converted from HTML only once, at the end.
 */
package tortara.net;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.TimerTask;

import javax.microedition.io.HttpConnection;

import tortara.util.HtmlText;
import tortara.util.Utils;

import unnamed.OperationStopCheck;
import unnamed.StopCheck;

public class WattpadChapterOperation extends NetworkOperation {

    private final Listener listener;
    private final String partId;

    public WattpadChapterOperation(String partId, Listener listener) {
        this.partId = partId;
        this.listener = listener;
    }

    /**
     * Downloads and assembles a full chapter, blocking the calling thread. Never call from a
     * UI callback (menu action, command handler or paint routine).
     */
    public static String downloadChapter(String partId) throws IOException {
        // With no listener and no stop check, the loop runs until a blank page or MAX_PAGES.
        return fetchText(partId, null, null);
    }

    /**
     * Requests pages 1 to MAX_PAGES and stops at the first null or blank one, so a three-page
     * chapter costs four requests. The stop check runs before each page and turns a stop into an
     * IOException. onProgress receives the 1-based page number before that page is fetched.
     */
    private static String fetchText(String partId, Listener listener, StopCheck stopCheck) throws IOException {
        StringBuffer text = new StringBuffer();
        for (int page = 1; page <= MAX_PAGES; ++page) {
            if (stopCheck != null && stopCheck.shouldStop()) {
                throw new IOException("Stopped");
            }
            if (listener != null) {
                listener.onProgress(page);
            }
            String response = fetchPage(partId, page, stopCheck);
            if (response == null) {
                break;
            }
            String trimmed = response.trim();
            if (trimmed.length() == 0) {
                break;
            }
            //A JSON object instead of chapter text on the first page means the
            //chapter could not be served
            if (page == 1 && trimmed.charAt(0) == '{') {
                throw new IOException("Chapter unavailable");
            }
            text.append(response);
        }
        // Both an empty download and markup that reduces to no text count as failures.
        if (text.length() == 0) {
            throw new IOException("Empty chapter");
        }
        String chapterText = HtmlText.toText(text.toString());
        if (chapterText.length() == 0) {
            throw new IOException("Empty chapter");
        }
        return chapterText;
    }

    private static final int MAX_PAGES = 15;

    /**
     * Reading stops once a page body reaches 262144 bytes. The check follows each write of up to
     * 4096 bytes, so a page can end up to 4095 bytes over the limit.
     */
    private static final int MAX_PAGE_BYTES = 256 * 1024;

    /**
     * Passed to the watchdog armed for each page request.
     */
    private static final long SOCKET_TIMEOUT_MS = 45000L;

    private static String decodePage(byte[] raw) {
        //Four-byte UTF-8 sequences (characters outside the BMP) are replaced by a
        //space; all other bytes pass through untouched.
        ByteArrayOutputStream out = new ByteArrayOutputStream(raw.length);
        int index = 0;
        while (index < raw.length) {
            int value = raw[index] & 0xFF;
            if (value >= 0xF0) {
                out.write(' ');
                int continuations = 0;
                // Skips up to three continuation bytes (10xxxxxx) after the lead byte, so a full
                // four-byte sequence becomes one space. A sequence cut short at the end of the
                // buffer is consumed as far as it goes.
                while (continuations < 3 && index + 1 < raw.length && (raw[index + 1] & 0xC0) == 0x80) {
                    ++index;
                    ++continuations;
                }
            } else {
                out.write(value);
            }
            ++index;
        }
        return Utils.bytesToUtf8(out.toByteArray());
    }

    private static String fetchPage(String partId, int page, StopCheck stopCheck) throws IOException {
        HttpConnection connection = null;
        DataInputStream stream = null;
        TimerTask watchdog = null;
        try {
            // A non-200 status fails with an IOException carrying the code, for example "HTTP
            // 404".
            connection = Network.openConnection(WattpadApi.chapterUrl(partId, page));
            if (connection == null) {
                throw new IOException("Failed to open connection");
            }
            connection.setRequestProperty("User-Agent", "TortaRa/1.0 (MIDP-2.0; CLDC-1.1)");
            connection.setRequestMethod("GET");
            watchdog = Network.armWatchdog(connection, SOCKET_TIMEOUT_MS);
            int resultCode = connection.getResponseCode();
            if (resultCode != HttpConnection.HTTP_OK) {
                throw new IOException("HTTP " + resultCode);
            }
            stream = new DataInputStream(connection.openInputStream());
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            int read;
            while ((read = stream.read(chunk)) != -1) {
                // On stop, the part of the page read so far is decoded and returned; fetchText
                // then raises the stop before requesting the next page.
                if (stopCheck != null && stopCheck.shouldStop()) {
                    break;
                }
                body.write(chunk, 0, read);
                if (body.size() >= MAX_PAGE_BYTES) {
                    break;
                }
            }
            return decodePage(body.toByteArray());
        } finally {
            // The watchdog is cancelled and the stream and connection are closed on every exit,
            // including errors.
            if (watchdog != null) {
                watchdog.cancel();
            }
            Utils.closeQuietly(stream);
            Utils.closeQuietly(connection);
        }
    }

    /**
     * Runs the whole download on the operation's thread; OperationStopCheck ties the page loop to
     * this operation's stopped state. Neither success nor error is reported once the operation is
     * stopped.
     */
    protected void execute() {
        try {
            String text = fetchText(partId, listener, new OperationStopCheck(this));
            if (!isStopped()) {
                listener.onSuccess(text);
            }
        } catch (Exception exception) {
            if (!isStopped()) {
                listener.onError(exception);
            }
        }
    }

    /**
     * execute reports through the listener itself, so these hooks are left empty.
     */
    protected void processResponse(String response) {
    }

    protected void handleNoData() {
    }

    protected void handleError(Exception exception) {
    }

    /**
     * onProgress may be called once per page, followed by onSuccess with the plain text or onError
     * with the failure.
     */
    public interface Listener {
        void onProgress(int page);

        void onSuccess(String text);

        void onError(Exception error);
    }
}
