package tortara.model;

import java.util.Vector;

import unnamed.JsonArray;
import unnamed.JsonObject;

public class Tracks extends JsonListResult {
    private static final JsonItemFactory TRACK_FACTORY = new JsonItemFactory() {
        public Object create(JsonObject item) {
            return Track.fromJSON(item);
        }
    };

    /**
     * Never null; empty until a parse or the array constructor sets it.
     */
    private Track[] tracks = new Track[0];

    public Tracks() {
    }

    public Tracks(Track[] tracks) {
        // The given array is kept, not copied.
        this.tracks = tracks == null ? new Track[0] : tracks;
    }

    public Track[] getTracks() {
        return tracks;
    }

    protected JsonItemFactory factory() {
        return TRACK_FACTORY;
    }

    protected void acceptItems(Vector items) {
        Track[] out = new Track[items.size()];
        // Each parse replaces the array rather than appending to it.
        items.copyInto(out);
        tracks = out;
    }

    /** {"Items":[...]}, readable by parse(); null tracks are left out. */
    public JsonObject toJSON() {
        JsonArray arr = new JsonArray();
        for (int i = 0; i < tracks.length; i++) {
            if (tracks[i] != null) arr.add(tracks[i].toJSON());
        }
        JsonObject o = new JsonObject();
        o.put("Items", arr);
        return o;
    }
}
