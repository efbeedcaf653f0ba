/*
 * Downloads one image through RedditApi's proxy and saves it under the configured Reddit folder,
 * reporting the saved path or an error to a Listener. execute fetches the bytes, checks whether
 * the operation was stopped, then has write create each missing parent directory and write the
 * file under a cleaned-up name.
 */
package tortara.net;

import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

import tortara.store.SettingsManager;
import tortara.util.Utils;

public final class RedditImageDownloadOperation extends NetworkOperation {
    public interface Listener {
        void onDownloaded(String path);

        void onError(Exception e);
    }

    private final String sourceUrl;
    private final String fileName;
    private final Listener listener;

    /**
     * Null url or file name become '', so later code needs no null checks and an empty url is
     * reported as an error once the operation runs.
     */
    public RedditImageDownloadOperation(String url, String fileName, Listener listener) {
        this.sourceUrl = url == null ? "" : url;
        this.fileName = fileName == null ? "" : fileName;
        this.listener = listener;
    }

    protected void execute() {
        if (sourceUrl.length() == 0) {
            listener.onError(new Exception("invalid image"));
            return;
        }

        Network network = new Network();
        this.network = network;
        byte[] image = null;
        try {
            image = network.sendHttpGetBytes(RedditApi.imageUrl(sourceUrl));
        } catch (Exception e) {
            if (!isStopped())
                listener.onError(e);
            return;
        }

        // A stop during the fetch discards the bytes without calling the listener.
        if (isStopped())
            return;

        if (image == null || image.length == 0) {
            listener.onError(new Exception("empty image"));
            return;
        }

        try {
            String path = write(image);
            if (!isStopped())
                listener.onDownloaded(path);
        } catch (Exception e) {
            if (!isStopped())
                listener.onError(e);
        }
    }

    protected void handleError(Exception e) {
        listener.onError(e);
    }

    /**
     * An existing file is truncated to zero length before writing, so a shorter image leaves no
     * old trailing bytes. The directory gets a trailing slash so the file name joins as its own
     * segment.
     */
    private String write(byte[] data) throws IOException {
        String dir = SettingsManager.getInstance().getRedditPath();
        if (dir == null || dir.length() == 0)
            dir = "file:///SDCard/TortaRa/Reddit/";
        if (!dir.endsWith("/"))
            dir = dir + "/";
        ensureDirectories(dir);

        String path = dir + sanitize(fileName);
        FileConnection connection = null;
        OutputStream out = null;
        try {
            connection = (FileConnection) Connector.open(path, Connector.READ_WRITE);
            if (!connection.exists())
                connection.create();
            else
                connection.truncate(0L);

            out = connection.openOutputStream();
            out.write(data, 0, data.length);
            out.flush();
        } finally {
            Utils.closeQuietly(out);
            if (connection != null)
                try {
                    connection.close();
                } catch (Exception e) {
                }
        }
        return path;
    }

    /**
     * Keeps ASCII letters, digits, '-', '_' and '.', turns each other character into '_', stops at
     * 64 characters, and adds '.jpg' when no dot remains; 'my pic?' becomes 'my_pic_.jpg' and a
     * blank name becomes 'reddit.jpg'.
     */
    private static String sanitize(String value) {
        String name = value == null ? "" : value.trim();
        if (name.length() == 0)
            name = "reddit";
        StringBuffer result = new StringBuffer(name.length());
        for (int i = 0; i < name.length() && result.length() < 64; i++) {
            char c = name.charAt(i);
            if ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9')
                    || c == '-' || c == '_' || c == '.')
                result.append(c);
            else
                result.append('_');
        }
        if (result.length() == 0)
            return "reddit";
        if (result.toString().indexOf('.') < 0)
            result.append(".jpg");
        return result.toString();
    }

    private static void ensureDirectories(String dir) {
        String value = dir;
        String prefix = "";
        if (value.startsWith("file:///")) {
            value = value.substring(8);
            prefix = "file:///";
        } else if (value.startsWith("file://")) {
            value = value.substring(7);
            prefix = "file:///";
        }

        String base = prefix;
        StringBuffer part = new StringBuffer();
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '/') {
                if (part.length() > 0) {
                    base = base + part.toString() + "/";
                    ensureDirExists(base);
                    part.setLength(0);
                }
            } else {
                part.append(c);
            }
        }
        if (part.length() > 0)
            ensureDirExists(base + part.toString() + "/");
    }

    /**
     * Failures are ignored here; a directory that could not be made shows up later as an exception
     * when write opens the file.
     */
    private static void ensureDirExists(String path) {
        FileConnection connection = null;
        try {
            connection = (FileConnection) Connector.open(path, Connector.READ_WRITE);
            if (!connection.exists())
                connection.mkdir();
        } catch (Exception e) {
        } finally {
            if (connection != null)
                try {
                    connection.close();
                } catch (Exception e) {
                }
        }
    }
}
