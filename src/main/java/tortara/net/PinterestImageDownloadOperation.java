/*
 * Downloads one pin image through PinterestApi's image proxy and saves the bytes to a file under
 * the configured Pinterest folder, creating any missing folders first. The listener gets the saved
 * file URL, or an error for an empty source, an empty reply, a failed request or a failed write.
 * After the request, a stop means no success callback is made.
 */
package tortara.net;

import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

import tortara.store.SettingsManager;
import tortara.util.Utils;

public final class PinterestImageDownloadOperation extends NetworkOperation {

    private final String sourceUrl;
    private final String fileName;
    private final Listener listener;

    public interface Listener {

        void onDownloaded(String path);

        void onError(Exception exception);
    }

    public PinterestImageDownloadOperation(String sourceUrl, String fileName,
                                           Listener listener) {
        // Null arguments become "", so an absent source is caught by the length check in execute.
        this.sourceUrl = sourceUrl != null ? sourceUrl : "";
        this.fileName = fileName != null ? fileName : "";
        this.listener = listener;
    }

    protected void execute() {
        if (sourceUrl.length() == 0) {
            listener.onError(new Exception("invalid image"));
            return;
        }
        Network network = new Network();
        this.network = network;
        byte[] bytes;
        try {
            // The request goes through the proxy URL, not directly to the source address.
            bytes = network.sendHttpGetBytes(PinterestApi.imageUrl(sourceUrl));
        } catch (Exception exception) {
            if (!isStopped()) {
                listener.onError(exception);
            }
            return;
        }
        // A stop during the request ends here without a callback.
        if (isStopped()) {
            return;
        }
        if (bytes == null || bytes.length == 0) {
            listener.onError(new Exception("empty image"));
            return;
        }
        try {
            String path = write(bytes);
            if (!isStopped()) {
                listener.onDownloaded(path);
            }
        } catch (Exception exception) {
            if (!isStopped()) {
                listener.onError(exception);
            }
        }
    }

    protected void handleError(Exception exception) {
        listener.onError(exception);
    }

    private String write(byte[] data) throws Exception {
        // A null or empty setting uses the default SD card folder, and a trailing slash is added
        // so the file name can be appended.
        String base = SettingsManager.getInstance().getPinterestPath();
        if (base == null || base.length() == 0) {
            base = "file:///SDCard/TortaRa/Pinterest/";
        }
        if (!base.endsWith("/")) {
            base += "/";
        }
        ensureDirectories(base);

        String fullPath = base + sanitize(fileName);
        FileConnection connection = null;
        OutputStream stream = null;
        try {
            connection = (FileConnection) Connector.open(fullPath, Connector.READ_WRITE);
            // An existing file is truncated to zero so that a shorter new image leaves none of the
            // old bytes at the end.
            if (!connection.exists()) {
                connection.create();
            } else {
                connection.truncate(0L);
            }
            stream = connection.openOutputStream();
            stream.write(data, 0, data.length);
            stream.flush();
        } finally {
            // Both the stream and the connection are closed even when writing fails; the exception
            // still reaches execute.
            Utils.closeQuietly(stream);
            if (connection != null) {
                try {
                    connection.close();
                } catch (Exception ignored) {
                }
            }
        }
        return fullPath;
    }

    /**
     * Keeps ASCII letters, digits, "-", "_" and "." and replaces every other character with "_",
     * stopping after 64 characters; a name with no dot gets ".jpg". For example "cat photo"
     * becomes "cat_photo.jpg", "a?b.png" becomes "a_b.png", and a blank name becomes "pin.jpg".
     */
    private static String sanitize(String value) {
        String fileName = value == null ? "" : value.trim();
        if (fileName.length() == 0) {
            fileName = "pin";
        }
        StringBuffer buffer = new StringBuffer(fileName.length());
        for (int i = 0; i < fileName.length() && buffer.length() < 64; i++) {
            char ch = fileName.charAt(i);
            if ((ch >= 'A' && ch <= 'Z')
                    || (ch >= 'a' && ch <= 'z')
                    || (ch >= '0' && ch <= '9')
                    || ch == '-' || ch == '_' || ch == '.') {
                buffer.append(ch);
            } else {
                buffer.append('_');
            }
        }
        if (buffer.length() == 0) {
            return "pin";
        }
        if (buffer.toString().indexOf('.') < 0) {
            buffer.append(".jpg");
        }
        return buffer.toString();
    }

    private static void ensureDirectories(String path) {
        String rest = path;
        String root = "";
        if (rest.startsWith("file:///")) {
            rest = rest.substring("file:///".length());
            root = "file:///";
        } else if (rest.startsWith("file://")) {
            rest = rest.substring("file://".length());
            root = "file:///";
        }
        String current = root;
        StringBuffer segment = new StringBuffer();
        for (int i = 0; i < rest.length(); i++) {
            char ch = rest.charAt(i);
            if (ch == '/') {
                if (segment.length() > 0) {
                    current += segment.toString() + "/";
                    segment.setLength(0);
                    ensureDirExists(current);
                }
            } else {
                segment.append(ch);
            }
        }
        if (segment.length() > 0) {
            current += segment.toString() + "/";
            ensureDirExists(current);
        }
    }

    /**
     * Any failure is ignored, so a folder that cannot be made only shows up later when the file
     * itself is opened.
     */
    private static void ensureDirExists(String path) {
        FileConnection connection = null;
        try {
            connection = (FileConnection) Connector.open(path, Connector.READ_WRITE);
            if (!connection.exists()) {
                connection.mkdir();
            }
        } catch (Exception ignored) {
        } finally {
            if (connection != null) {
                try {
                    connection.close();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
