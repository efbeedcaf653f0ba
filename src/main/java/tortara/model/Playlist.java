/*
 * Immutable playlist, built directly or by fromJSON from a service object. A null id or name
 * becomes an empty string, so the getters never return null.
 */
package tortara.model;

import unnamed.JsonObject;

/** An online playlist of the music service, or a custom one kept in RMS. */
public class Playlist {
    private final String id;
    private final String name;
    private final int trackCount;
    private final boolean custom;

    public Playlist(String id, String name, int trackCount, boolean custom) {
        this.id = id == null ? "" : id;
        this.name = name == null ? "" : name;
        this.trackCount = trackCount;
        this.custom = custom;
    }

    public static Playlist fromJSON(JsonObject o) {
        // Missing keys give an empty id and name, zero tracks and not custom.
        return new Playlist(o.getString("Id", ""), o.getString("Name", ""), o.getInt("TrackCount", 0),
                o.getBoolean("Custom", false));
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getTrackCount() {
        return trackCount;
    }

    public boolean isCustom() {
        return custom;
    }
}
