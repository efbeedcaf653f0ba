/*
 * Downloads tracks to files and remembers them. downloadAsync marks the track active and starts a
 * thread that streams the HTTP body into a file under the configured path, then appends a copy of
 * the track whose url is that file to the JSON list in record 1. The list is reread from the store
 * on every query. Writes of the list, like reads and changes of the active list, synchronize on
 * the single instance, while the file transfer itself runs outside that lock. Callbacks run on the
 * download thread.
 */
package tortara.store;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.file.FileConnection;

import tortara.model.Track;
import tortara.model.Tracks;
import tortara.net.Network;
import tortara.util.Utils;

/**
 * Saves tracks under the download path and keeps the list of downloaded tracks (their url pointing
 * at the local file) in RMS "storage.downloads".
 */
public final class DownloadManager {
    public interface Callback {
        void downloadCompleted(Download download);

        void downloadProgress(int percent);

        void downloadFailed(String message);
    }

    private static DownloadManager instance;

    /**
     * Record 1 with "{}" as default, which parses to an empty list since it has no Items.
     */
    private final JsonRecordStore storage = new JsonRecordStore("storage.downloads", 1, "{}");
    /**
     * Tracks being downloaded, matched with isSame.
     */
    private final Vector active = new Vector();

    public static synchronized DownloadManager getInstance() {
        if (instance == null) instance = new DownloadManager();
        return instance;
    }

    private DownloadManager() {
    }

    public synchronized Track[] getDownloads() {
        Tracks tracks = new Tracks();
        try {
            tracks.parse(storage.load());
        } catch (Exception e) {
            // unreadable list: nothing downloaded
        }
        return tracks.getTracks();
    }

    public boolean isDownloaded(Track track) {
        // Reads and parses the stored list on each call.
        return indexOf(getDownloads(), track) >= 0;
    }

    public synchronized boolean isDownloadActive(Track track) {
        for (int i = 0; i < active.size(); i++) {
            if (((Track) active.elementAt(i)).isSame(track)) return true;
        }
        return false;
    }

    /** Downloads on a thread of its own; ends with exactly one downloadCompleted or downloadFailed. */
    public void downloadAsync(final Track track, final Callback callback) {
        synchronized (this) {
            active.addElement(track);
        }
        new Thread(new Runnable() {
            public void run() {
                Download done = null;
                String error = null;
                try {
                    done = download(track, callback);
                } catch (Throwable e) {
                    error = e.toString();
                }
                synchronized (DownloadManager.this) {
                    // Removed before the callback, so isDownloadActive is already false when it
                    // runs.
                    active.removeElement(track);
                }
                if (done != null) {
                    callback.downloadCompleted(done);
                } else {
                    callback.downloadFailed(error);
                }
            }
        }).start();
    }

    private Download download(Track track, Callback callback) throws Exception {
        String dir = SettingsManager.getInstance().getCurrentDownloadPath();
        // A trailing slash is added so the file name is appended as a path segment.
        if (!dir.endsWith("/")) dir += "/";
        ensureDirectory(dir);
        String type = null;
        HttpConnection http = null;
        InputStream in = null;
        FileConnection file = null;
        OutputStream out = null;
        String fileUrl;
        try {
            http = Network.openConnection(track.getUrl(), Connector.READ);
            if (http.getResponseCode() / 100 != 2) throw new Exception("HTTP " + http.getResponseCode());
            type = http.getType();
            // -1 when the server sends no length, and then no progress is reported.
            long length = http.getLength();
            fileUrl = dir + fileName(track, type);
            file = (FileConnection) Connector.open(fileUrl, Connector.READ_WRITE);
            // An existing file of the same name is emptied and overwritten.
            if (file.exists()) file.truncate(0);
            else file.create();
            out = file.openOutputStream();
            in = http.openInputStream();
            byte[] buf = new byte[4096];
            long total = 0;
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
                total += n;
                // Long arithmetic avoids overflow; 2048 of 8192 bytes reports 25.
                if (length > 0) callback.downloadProgress((int) (total * 100 / length));
            }
        } finally {
            Utils.closeQuietly(out);
            Utils.closeQuietly(file);
            Utils.closeQuietly(in);
            Utils.closeQuietly(http);
        }
        // The recorded track's getUrl gives the local file.
        Download d = new Download(track.withUrl(fileUrl), fileUrl);
        synchronized (this) {
            // The list is read and rewritten under the lock so two finished downloads cannot lose
            // each other's entry; the new track goes last.
            Track[] held = getDownloads();
            Track[] all = new Track[held.length + 1];
            System.arraycopy(held, 0, all, 0, held.length);
            all[held.length] = d.track;
            storage.save(new Tracks(all).toJSON().toString());
        }
        return d;
    }

    /** Deletes the local file and the record of the track; false when it was not downloaded. */
    public synchronized boolean delete(Track track) {
        Track[] held = getDownloads();
        int i = indexOf(held, track);
        if (i < 0) return false;
        FileConnection fc = null;
        try {
            fc = (FileConnection) Connector.open(held[i].getUrl(), Connector.READ_WRITE);
            if (fc.exists()) fc.delete();
        } catch (Exception e) {
            // the record goes anyway: a file removed elsewhere must not keep it listed
        } finally {
            Utils.closeQuietly(fc);
        }
        // The list minus entry i: the part before it, then the part after shifted down by one.
        Track[] rest = new Track[held.length - 1];
        System.arraycopy(held, 0, rest, 0, i);
        System.arraycopy(held, i + 1, rest, i, rest.length - i);
        try {
            storage.save(new Tracks(rest).toJSON().toString());
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private static int indexOf(Track[] tracks, Track track) {
        for (int i = 0; i < tracks.length; i++) {
            if (tracks[i].isSame(track)) return i;
        }
        return -1;
    }

    /** "<name> - <artist>.<ext>" with characters unsafe in file names replaced. */
    private static String fileName(Track track, String type) {
        String base = track.getArtist().length() > 0 ? track.getName() + " - " + track.getArtist() : track.getName();
        StringBuffer sb = new StringBuffer();
        // Keeps at most 64 characters; characters in the listed set and control characters become
        // '_'. Name "A/B" with no artist and an unknown type gives "A_B.mp3".
        for (int i = 0; i < base.length() && sb.length() < 64; i++) {
            char c = base.charAt(i);
            sb.append("\\/:*?\"<>|".indexOf(c) >= 0 || c < ' ' ? '_' : c);
        }
        // An empty name falls back to the id, then to "track".
        if (sb.length() == 0) sb.append(track.getId().length() > 0 ? track.getId() : "track");
        // A content type containing "wav" gives .wav and one containing "midi" gives .mid;
        // anything else, null included, gives .mp3.
        String ext = type != null && type.indexOf("wav") >= 0 ? ".wav" : type != null && type.indexOf("midi") >= 0
                ? ".mid" : ".mp3";
        return sb.toString() + ext;
    }

    private static void ensureDirectory(String dir) throws Exception {
        // Creates each missing folder from the root down.
        int from = dir.indexOf('/', "file:///".length()) + 1;
        for (int slash = dir.indexOf('/', from); slash > 0; slash = dir.indexOf('/', slash + 1)) {
            FileConnection fc = (FileConnection) Connector.open(dir.substring(0, slash + 1), Connector.READ_WRITE);
            try {
                if (!fc.exists()) fc.mkdir();
            } finally {
                fc.close();
            }
        }
    }
}
