/*
 * Builds Playlist objects from JSON items by delegating each one to Playlist.fromJSON.
 */
package unnamed;

import tortara.model.JsonItemFactory;
import tortara.model.Playlist;

public class PlaylistItemFactory implements JsonItemFactory {
    public Object create(JsonObject item) {
        return Playlist.fromJSON(item);
    }
}
