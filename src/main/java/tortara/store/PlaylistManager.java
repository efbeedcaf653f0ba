/*
 * Stores user playlists as a single JSON document in one RMS record and edits it by rewriting the
 * whole document. Each public method re-reads and parses the stored text through root() and finds
 * a playlist by its string Id. For changes it rebuilds the Tracks page, updates TrackCount and
 * saves the full document back. Ids come from a NextId counter kept in the same document. The
 * public methods lock the instance, so one read-modify-write through this manager is not
 * interleaved with another.
 */
package tortara.store;

import javax.microedition.rms.RecordStoreException;

import tortara.model.Playlists;
import tortara.model.Track;
import tortara.model.Tracks;

import unnamed.JsonArray;
import unnamed.JsonObject;
import unnamed.JsonParser;

/**
 * The custom (favorites) playlists, kept in RMS as one page:
 * {"Items":[{"Id","Name","Custom":true,"TrackCount","Tracks":{"Items":[...]}}],"NextId":n}.
 */
public final class PlaylistManager {
    private static PlaylistManager instance;

    /**
     * Record 1 of "storage.favorites", seeded with an empty object, so a fresh store parses to no
     * playlists.
     */
    private final JsonRecordStore storage = new JsonRecordStore("storage.favorites", 1, "{}");

    public static synchronized PlaylistManager getInstance() {
        if (instance == null) instance = new PlaylistManager();
        return instance;
    }

    private PlaylistManager() {
    }

    private JsonObject root() {
        // No in-memory copy is kept. A record that fails to load or parse reads as an empty
        // object, and the next create or change saves over it with only the new data.
        try {
            return JsonParser.parse(storage.load());
        } catch (Exception e) {
            return new JsonObject();
        }
    }

    private static JsonArray items(JsonObject root) {
        JsonArray items = root.getArray("Items");
        return items == null ? new JsonArray() : items;
    }

    public synchronized Playlists getPlaylists() {
        Playlists playlists = new Playlists();
        playlists.parse(root());
        return playlists;
    }

    public synchronized String create(String name) throws RecordStoreException {
        JsonObject root = root();
        // NextId starts at 1 and only grows: the first playlist gets "1" and leaves NextId at 2.
        int id = root.getInt("NextId", 1);
        JsonObject p = new JsonObject();
        p.put("Id", Integer.toString(id));
        p.put("Name", name);
        p.put("Custom", true);
        p.put("TrackCount", 0);
        p.put("Tracks", new Tracks().toJSON());
        JsonArray items = items(root);
        items.add(p);
        // The array is put back because items(root) returns a fresh array when Items is missing.
        root.put("Items", items);
        root.put("NextId", id + 1);
        storage.save(root.toString());
        return Integer.toString(id);
    }

    public synchronized Track[] getTracks(String playlistId) {
        JsonObject p = find(root(), playlistId);
        return p == null ? new Track[0] : tracksOf(p);
    }

    /** Appends the tracks the playlist lacks; returns how many were added. */
    public synchronized int addTracks(String playlistId, Track[] tracks) throws RecordStoreException {
        return change(playlistId, tracks, true);
    }

    /** Removes the given tracks; returns how many were removed. */
    public synchronized int removeTracks(String playlistId, Track[] tracks) throws RecordStoreException {
        return change(playlistId, tracks, false);
    }

    private int change(String playlistId, Track[] given, boolean add) throws RecordStoreException {
        JsonObject root = root();
        JsonObject p = find(root, playlistId);
        // An unknown id changes nothing and saves nothing.
        if (p == null) return 0;
        Track[] held = tracksOf(p);
        // For a removal, out keeps the held tracks that are not in given, so changed counts the
        // removals. For an add, out keeps every held track and changed starts at 0.
        java.util.Vector out = new java.util.Vector();
        for (int i = 0; i < held.length; i++) {
            if (add || indexOf(given, held[i]) < 0) out.addElement(held[i]);
        }
        int changed = held.length - out.size();
        // Each given track is checked against out as it grows, so duplicates within given are
        // added once: held [A,B] with given [B,C,C] gives [A,B,C] and returns 1. Null entries are
        // skipped.
        for (int i = 0; add && i < given.length; i++) {
            Track[] now = new Track[out.size()];
            out.copyInto(now);
            if (given[i] != null && indexOf(now, given[i]) < 0) {
                out.addElement(given[i]);
                changed++;
            }
        }
        Track[] result = new Track[out.size()];
        out.copyInto(result);
        p.put("Tracks", new Tracks(result).toJSON());
        p.put("TrackCount", result.length);
        // Rebuilt so the changed playlist replaces its old copy.
        JsonArray items = items(root);
        JsonArray rebuilt = new JsonArray();
        for (int i = 0; i < items.size(); i++) {
            JsonObject o = items.getObject(i);
            rebuilt.add(playlistId.equals(o.getString("Id", "")) ? p : o);
        }
        root.put("Items", rebuilt);
        storage.save(root.toString());
        return changed;
    }

    private static int indexOf(Track[] tracks, Track t) {
        for (int i = 0; i < tracks.length; i++) {
            // Tracks match by Track.isSame, not by reference; null entries never match.
            if (tracks[i] != null && tracks[i].isSame(t)) return i;
        }
        return -1;
    }

    private static Track[] tracksOf(JsonObject p) {
        Tracks t = new Tracks();
        JsonObject o = p.getObject("Tracks");
        if (o != null) t.parse(o);
        return t.getTracks();
    }

    private static JsonObject find(JsonObject root, String id) {
        JsonArray items = items(root);
        for (int i = 0; i < items.size(); i++) {
            JsonObject o = items.getObject(i);
            // The first item with a matching Id wins; null items are skipped.
            if (o != null && o.getString("Id", "").equals(id)) return o;
        }
        return null;
    }
}
