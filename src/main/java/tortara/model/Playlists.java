/*
 * Holds playlists parsed from a JSON list, either one page or several pages joined together.
 * factory() supplies one shared PlaylistItemFactory, acceptItems replaces the array with a parsed
 * batch, and add appends another result's playlists after the current ones.
 */
package tortara.model;

import java.util.Vector;

import unnamed.PlaylistItemFactory;

public class Playlists extends JsonListResult {
    private Playlist[] playlists  = new Playlist[0];

    private static final JsonItemFactory PLAYLIST_FACTORY = new PlaylistItemFactory();

    public Playlist[] getPlaylists() {
        return playlists;
    }

    public void setPlaylists(Playlist[] playlists) {
        // Null becomes an empty array, so size and getPlaylists never return null after this
        // setter.
        this.playlists = (playlists != null) ? playlists : new Playlist[0];
    }

    public int size() {
        return playlists.length;
    }

    protected JsonItemFactory factory() {
        return PLAYLIST_FACTORY;
    }

    protected void acceptItems(Vector items) {
        Playlist[] out = new Playlist[items.size()];
        // Every element must be a Playlist or the copy fails.
        items.copyInto(out);
        setPlaylists(out);
    }

    /**
     * Merges by concatenation: with 3 playlists here and 2 in the argument, the result has 5, the
     * argument's at indexes 3 and 4. The hasMore flag is copied from the argument on each non-null
     * call, even when it brings no items.
     */
    public void add(Playlists playlists) {
        if (playlists == null) {
            return;
        }

        Playlist[] other = playlists.getPlaylists();
        if (other == null || other.length == 0) {
            setHasMore(playlists.hasMore());
            return;
        }

        if (this.playlists == null || this.playlists.length == 0) {
            this.playlists = new Playlist[other.length];
            System.arraycopy(other, 0, this.playlists, 0, other.length);
            setHasMore(playlists.hasMore());
            return;
        }

        int base = this.playlists.length;
        int add = other.length;
        Playlist[] merged = new Playlist[base + add];
        System.arraycopy(this.playlists, 0, merged, 0, base);
        System.arraycopy(other, 0, merged, base, add);
        this.playlists = merged;
        setHasMore(playlists.hasMore());
    }
}
