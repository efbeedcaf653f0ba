/*
 * Keeps an ordered queue of tracks with a selected index and drives one MMAPI player over it,
 * reporting state changes to a single listener. play closes any running player, marks the state
 * LOADING and opens the track on a new thread. open builds and starts the player, then, under the
 * lock, installs it only if no later play, stop or skip has changed the state or track in the
 * meantime. Pausing closes the player and remembers the position in resumeAt, so resuming reopens
 * the stream and seeks. End-of-media events advance to the next track until the queue runs out.
 * Queue and state fields are guarded by the instance lock, while stream opening and player setup
 * run outside it.
 */
package tortara.store;

import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

import tortara.model.Track;
import tortara.net.Network;
import tortara.util.Utils;

/**
 * The play queue and the one MMAPI player. The player is always built from a stream the manager
 * opens itself (file:// or http://) and handed to Manager.createPlayer(InputStream, type).
 */
public final class PlaybackManager implements PlayerListener {
    /**
     * getState returns these values: play sets LOADING, open moves it to PLAYING or ERROR,
     * playPause sets PAUSED, stop sets STOPPED and the end of media sets FINISHED.
     */
    public static final int STOPPED = 0;
    public static final int LOADING = 1;
    public static final int PLAYING = 2;
    public static final int PAUSED = 3;
    public static final int FINISHED = 4;
    public static final int ERROR = 5;

    public interface Listener {
        void playbackChanged();
    }

    /**
     * Parallel to AUDIO_TYPES: the extension at index i maps to the type at the same index, so
     * both .mid and .midi give audio/midi, and the two arrays must keep the same length and order.
     */
    private static final String[] AUDIO_EXTENSIONS = {".wav", ".mp3", ".mid", ".midi", ".amr", ".au", ".aac", ".m4a"};
    private static final String[] AUDIO_TYPES = {"audio/x-wav", "audio/mpeg", "audio/midi", "audio/midi", "audio/amr",
            "audio/basic", "audio/aac", "audio/mp4"};

    private static PlaybackManager instance;

    private final Vector queue = new Vector();
    private String title = "";
    /**
     * Stays -1 while the queue is empty; add sets it to 0 when the first tracks arrive, and next
     * and previous keep it inside the queue.
     */
    private int index = -1;
    private int state = STOPPED;
    /** Microseconds; where a paused or restored track resumes. */
    private long resumeAt;
    /**
     * player, connection and stream belong to the running track: open sets them together and
     * closePlayer releases them together.
     */
    private Player player;
    private Connection connection;
    private InputStream stream;
    private Listener listener;

    public static synchronized PlaybackManager getInstance() {
        if (instance == null) instance = new PlaybackManager();
        return instance;
    }

    private PlaybackManager() {
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** Appends the non-null tracks; the first tracks of an empty queue give it its title. */
    public synchronized int add(Track[] tracks, String queueTitle) {
        boolean wasEmpty = queue.size() == 0;
        int added = 0;
        for (int i = 0; tracks != null && i < tracks.length; i++) {
            if (tracks[i] != null) {
                queue.addElement(tracks[i]);
                added++;
            }
        }
        // Only a previously empty queue takes the title and selects its first track, so appending
        // to a non-empty queue keeps both. The listener is notified even when nothing was added.
        if (wasEmpty && added > 0) {
            index = 0;
            title = queueTitle == null ? "" : queueTitle;
        }
        changed();
        return added;
    }

    /** Replaces the queue (nulls left out) and selects the given track without playing it. */
    public void setQueue(Track[] tracks, String queueTitle, int selected, long positionMicros) {
        // Stopping first closes the player and zeroes resumeAt before the queue is swapped, so no
        // old track keeps playing.
        stop();
        synchronized (this) {
            queue.removeAllElements();
            index = -1;
        }
        add(tracks, queueTitle);
        synchronized (this) {
            title = queueTitle == null ? "" : queueTitle;
            // A selection of 0 or out of range leaves the index that add set: with 3 tracks,
            // selected 5 keeps index 0. The position is only stored; playback starts when play or
            // playPause reads it.
            if (selected > 0 && selected < queue.size()) index = selected;
            resumeAt = positionMicros;
        }
    }

    public synchronized Track[] getTracks() {
        Track[] out = new Track[queue.size()];
        queue.copyInto(out);
        return out;
    }

    public synchronized Track current() {
        return index >= 0 && index < queue.size() ? (Track) queue.elementAt(index) : null;
    }

    public synchronized int getIndex() {
        return index;
    }

    public synchronized int size() {
        return queue.size();
    }

    public synchronized String getTitle() {
        return title;
    }

    public synchronized int getState() {
        return state;
    }

    /** Microseconds into the current track. */
    public synchronized long getPosition() {
        // Only a playing player is asked. While paused, loading or stopped the stored resumeAt is
        // the answer, and it is also the answer when the player cannot report its time.
        if (player != null && state == PLAYING) {
            try {
                return player.getMediaTime();
            } catch (Exception e) {
                return resumeAt;
            }
        }
        return resumeAt;
    }

    /** Moves to the next track and plays it; false (and nothing changes) at the end of the queue. */
    public boolean next() {
        synchronized (this) {
            // With 3 tracks and index 2, index+1 is 3, so nothing moves and no playback starts.
            if (index + 1 >= queue.size()) return false;
            index++;
        }
        play(0);
        return true;
    }

    public boolean previous() {
        synchronized (this) {
            if (index <= 0) return false;
            index--;
        }
        play(0);
        return true;
    }

    /** Play/pause toggle: pauses a playing track, resumes a paused one, else plays from the start. */
    public void playPause() {
        long at;
        synchronized (this) {
            if (state == PLAYING) {
                resumeAt = getPosition();
                state = PAUSED;
                closePlayer();
                changed();
                return;
            }
            // PAUSED and STOPPED resume at resumeAt, which stop sets to 0 and setQueue may preset;
            // FINISHED, ERROR and LOADING restart the track from 0.
            at = state == PAUSED || state == STOPPED ? resumeAt : 0;
        }
        play(at);
    }

    public void stop() {
        synchronized (this) {
            closePlayer();
            resumeAt = 0;
            state = STOPPED;
        }
        changed();
    }

    /** Plays the current track from the given position on a thread of its own. */
    public void play(final long positionMicros) {
        final Track track;
        synchronized (this) {
            // The old player is closed and the state set under the lock before the loader thread
            // starts, so open can later tell whether this load is still wanted.
            closePlayer();
            track = current();
            resumeAt = positionMicros;
            state = track == null ? STOPPED : LOADING;
        }
        changed();
        if (track == null) return;
        // Opening a stream and prefetching may block, so they run off the caller's thread.
        new Thread(new Runnable() {
            public void run() {
                open(track, positionMicros);
            }
        }).start();
    }

    private void open(Track track, long positionMicros) {
        Connection c = null;
        InputStream in = null;
        Player p = null;
        try {
            String url = track.getUrl();
            String type = null;
            if (url.startsWith("http")) {
                HttpConnection http = Network.openConnection(url, Connector.READ);
                c = http;
                if (http.getResponseCode() / 100 != 2) throw new Exception("HTTP " + http.getResponseCode());
                in = http.openInputStream();
                type = http.getType();
            } else {
                c = Connector.open(url, Connector.READ);
                in = ((InputConnection) c).openInputStream();
            }
            if (type == null || !type.startsWith("audio/")) type = contentType(url);
            int semi = type.indexOf(';');
            if (semi > 0) type = type.substring(0, semi).trim();
            p = Manager.createPlayer(in, type);
            if (p == null) throw new Exception(type);
            p.addPlayerListener(this);
            // realize and prefetch come before the seek so the player is ready for setMediaTime; a
            // position of 0 skips the seek.
            p.realize();
            p.prefetch();
            if (positionMicros > 0) p.setMediaTime(positionMicros);
            synchronized (this) {
                // Another play/stop/next came first: this load is no longer wanted.
                if (state != LOADING || current() != track || player != null) {
                    throw new InterruptedException();
                }
                player = p;
                connection = c;
                stream = in;
                p.start();
                state = PLAYING;
            }
            changed();
        } catch (Throwable e) {
            // Everything opened in this attempt is released here, because nothing was handed to
            // the fields. The InterruptedException thrown above only discards a stale load, while
            // a real failure sets ERROR only if this track is still the one loading.
            if (p != null) p.close();
            Utils.closeQuietly(in);
            Utils.closeQuietly(c);
            if (e instanceof InterruptedException) return;
            synchronized (this) {
                if (state != LOADING || current() != track) return;
                state = ERROR;
            }
            changed();
        }
    }

    public void playerUpdate(Player p, String event, Object data) {
        if (!PlayerListener.END_OF_MEDIA.equals(event)) return;
        synchronized (this) {
            // Events of players already replaced or paused are not the end of the current track.
            if (p != player || state != PLAYING) return;
            closePlayer();
            resumeAt = 0;
            state = FINISHED;
        }
        // next plays the following track and notifies by itself; at the end of the queue the
        // listener is told about FINISHED instead.
        if (!next()) changed();
    }

    /** Caller holds the lock. */
    private void closePlayer() {
        // player is cleared before close, so any END_OF_MEDIA the closing player still sends fails
        // the p != player check in playerUpdate.
        Player p = player;
        player = null;
        if (p != null) {
            try {
                p.close();
            } catch (Exception ignored) {
            }
        }
        Utils.closeQuietly(stream);
        Utils.closeQuietly(connection);
        stream = null;
        connection = null;
    }

    private void changed() {
        // The listener is read once into a local, so a concurrent setListener cannot null it
        // between the check and the call.
        Listener l = listener;
        if (l != null) l.playbackChanged();
    }

    public static boolean isAudio(String name) {
        return typeIndex(name) >= 0;
    }

    /** MIME type by file extension; audio/mpeg when unknown. */
    public static String contentType(String url) {
        // Unknown extensions fall back to audio/mpeg, including urls that end in a query string
        // such as "a.mp3?x=1".
        int i = typeIndex(url);
        return i < 0 ? "audio/mpeg" : AUDIO_TYPES[i];
    }

    private static int typeIndex(String name) {
        // Case-insensitive suffix match that returns the first matching extension; a null name
        // matches nothing.
        String lower = name == null ? "" : name.toLowerCase();
        for (int i = 0; i < AUDIO_EXTENSIONS.length; i++) {
            if (lower.endsWith(AUDIO_EXTENSIONS[i])) return i;
        }
        return -1;
    }
}
