/*
 * Immutable track whose string fields are never null; fromJSON and toJSON use the same keys, so a
 * stored track reads back unchanged.
 */
package tortara.model;

import unnamed.JsonObject;

public class Track {
    private final String id;
    private final String name;
    private final String url;
    private final int duration;
    private final String artist;
    private final String imageUrl;

    public Track(String id, String name, String url, int duration, String artist, String imageUrl) {
        // Nulls become empty strings so isSame and getDisplayTitle can call length and equals
        // without checks.
        this.id = id == null ? "" : id;
        this.name = name == null ? "" : name;
        this.url = url == null ? "" : url;
        this.duration = duration;
        this.artist = artist == null ? "" : artist;
        this.imageUrl = imageUrl == null ? "" : imageUrl;
    }

    public static Track fromJSON(JsonObject o) {
        return new Track(o.getString("Id", ""), o.getString("Name", ""), o.getString("Url", ""),
                o.getInt("Duration", 0), o.getString("Artist", ""), o.getString("ImageUrl", ""));
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    /** Seconds; 0 when unknown. */
    public int getDuration() {
        return duration;
    }

    public String getArtist() {
        return artist;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    /** A copy of this track played from another location (a downloaded file). */
    public Track withUrl(String newUrl) {
        return new Track(id, name, newUrl, duration, artist, imageUrl);
    }

    public String getDisplayTitle(String unknownArtist) {
        // With name "Song" and an empty artist this gives "Song - " followed by unknownArtist.
        return name + " - " + (artist.length() > 0 ? artist : unknownArtist);
    }

    /** Same id when both have one, else the same url. */
    public boolean isSame(Track other) {
        // Example: ids "" and "7" fall back to comparing urls. A local copy from withUrl therefore
        // matches its source only when both carry ids.
        if (id.length() > 0 && other.id.length() > 0) return id.equals(other.id);
        return url.equals(other.url);
    }

    public JsonObject toJSON() {
        JsonObject o = new JsonObject();
        o.put("Id", id);
        o.put("Name", name);
        o.put("Url", url);
        o.put("Duration", duration);
        o.put("Artist", artist);
        o.put("ImageUrl", imageUrl);
        return o;
    }
}
