/*
 * Saves the last playback session (title, a window of tracks, the current index and the playback
 * position) as one JSON record and reads it back through a cached, lazily parsed copy. save()
 * builds the JSON, replaces the cache, then writes it synchronously through the JsonRecordStore.
 * The getters read from that cache, parsing the stored record on first use. One lazily created
 * instance owns the record store until close().
 */
package tortara.store;

import javax.microedition.rms.RecordStoreException;

import tortara.model.Track;
import tortara.model.Tracks;

import unnamed.JsonArray;
import unnamed.JsonObject;
import unnamed.JsonParser;

public class LastSessionManager {
    private static final int MAX_SESSION_TRACKS = 100;
    private static LastSessionManager instance;

    private final JsonRecordStore storage = new JsonRecordStore("storage.last_session", 1, "{}");
    private JsonObject cached;

    public static LastSessionManager getInstance() {
        if (instance == null) instance = new LastSessionManager();
        return instance;
    }

    private LastSessionManager() {}

    /**
     * Parses the stored record only on the first call; a parse failure yields an empty object, so
     * the getters then return their defaults.
     */
    private JsonObject session() {
        if (cached == null) {
            try {
                cached = JsonParser.parse(storage.load());
            } catch (Exception e) {
                cached = new JsonObject();
            }
        }
        return cached;
    }

    public void save(String title, Tracks tracks, int index, long position) {
        if (tracks == null || tracks.getTracks() == null || tracks.getTracks().length == 0) {
            return;
        }
        try {
            Track[] all = tracks.getTracks();
            int total = all.length;
            // Keep at most MAX_SESSION_TRACKS tracks, centred on the current index
            int limit = (total < MAX_SESSION_TRACKS) ? total : MAX_SESSION_TRACKS;
            int start = 0;
            if (total > limit) {
                // Centres the window on the index and clamps it to the list, e.g. total 250, limit
                // 100: index 10 gives -40 then 0; index 240 gives 190 then 150, so tracks 150 to
                // 249 are kept.
                start = index - (limit / 2);
                if (start < 0) start = 0;
                if (start > total - limit) start = total - limit;
            }

            JsonArray subset = new JsonArray();
            int skipped = 0;
            for (int i = 0; i < limit; i++) {
                Track t = all[start + i];
                // Null tracks are skipped, so the stored list may be shorter than limit; those
                // before the current track move its index down.
                if (t != null) subset.add(t.toJSON());
                else if (start + i < index) skipped++;
            }

            // Continuing that example with no nulls, index 240 maps to 240 - 150 - 0 = 90 in the
            // stored list.
            int localIndex = index - start - skipped;
            if (localIndex < 0) localIndex = 0;
            if (localIndex >= subset.size()) localIndex = subset.size() - 1;

            JsonObject tracksJson = new JsonObject();
            tracksJson.put("Items", subset);

            JsonObject session = new JsonObject();
            session.put("title", title == null ? "" : title);
            session.put("index", localIndex);
            session.put("position", position < 0 ? 0 : position);
            session.put("tracks", tracksJson);

            // The cache is replaced before the write, so the getters return the new session even
            // if the save throws.
            cached = session;
            storage.save(session.toString());
        } catch (Exception ignored) {
        }
    }

    public boolean hasSession() {
        try {
            JsonObject session = session();
            if (!session.has("tracks")) return false;
            JsonObject tracks = session.getObject("tracks");
            // Missing keys or a malformed object throw here, and any exception counts as no
            // session.
            return tracks.getArray("Items").size() > 0;
        } catch (Exception e) {
            return false;
        }
    }

    public String getTitle() {
        return session().getString("title", "");
    }

    public int getIndex() {
        return session().getInt("index", 0);
    }

    public long getPosition() {
        return session().getLong("position", 0L);
    }

    public Tracks getTracks() {
        try {
            Tracks tracks = new Tracks();
            // Re-serialises the stored {"Items": [...]} object so Tracks can parse it; null means
            // nothing usable was stored.
            tracks.parse(session().getObject("tracks").toString());
            return tracks;
        } catch (Exception e) {
            return null;
        }
    }

    public void clear() {
        // The cache is emptied first, so reads show no session even if the write fails.
        cached = new JsonObject();
        try {
            storage.save("{}");
        } catch (RecordStoreException ignored) {
        }
    }

    public void close() {
        storage.close();
    }
}
