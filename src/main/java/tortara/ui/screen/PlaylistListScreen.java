/*
 * Lists playlists held in a Playlists model: paged online results requested through MusicApi, or
 * the custom playlists kept by PlaylistManager. Row i is playlist i, and the row just after the
 * last playlist is the load-more row; handleSelection relies on this to tell them apart. Loading
 * more appends the next page into the same model and refreshes the rows. Opening a playlist reads
 * custom tracks from local storage or fetches online tracks, and either way pushes a
 * TrackListScreen. In favorites mode the model is read again from PlaylistManager on each show.
 */
package tortara.ui.screen;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import tortara.model.JsonListResult;
import tortara.model.Playlist;
import tortara.model.Playlists;
import tortara.model.Tracks;
import tortara.net.MusicApi;
import tortara.store.PlaylistManager;
import tortara.ui.AbstractListForwarder;
import tortara.ui.BaseList;
import tortara.ui.Navigator;
import tortara.util.Lang;

/**
 * Playlists, one row each: online pages (a last row loads the next page while the page says there
 * is more) or the custom favorites playlists. Select opens the playlist's tracks.
 */
public final class PlaylistListScreen extends BaseList {
    /**
     * Not final: favorites mode replaces it on show, and paging grows it in place.
     */
    private Playlists playlists;
    private final String keyword;
    private final String searchType;
    /**
     * Set only after construction, by openFavorites.
     */
    private boolean favorites;
    private final Command createCommand = new Command(Lang.tr("playlist.create"), Command.SCREEN, 1);

    public PlaylistListScreen(String title, Playlists playlists, Navigator navigator) {
        this(title, playlists, navigator, null, null);
    }

    public PlaylistListScreen(String title, Playlists playlists, Navigator navigator, String keyword,
                              String searchType) {
        super(title, navigator);
        // Null becomes an empty model, so size() and getPlaylists() can always be called.
        this.playlists = playlists == null ? new Playlists() : playlists;
        this.keyword = keyword;
        this.searchType = searchType;
        populateItems();
    }

    /** The custom playlists, with a command to create one. */
    public static void openFavorites(Navigator navigator) {
        PlaylistListScreen screen = new PlaylistListScreen(Lang.tr("menu.favorites"),
                PlaylistManager.getInstance().getPlaylists(), navigator);
        // The constructor has already filled the rows with favorites still false, so the
        // empty-list text there was "status.no_data"; the refresh below redraws the rows with the
        // favorites text.
        screen.favorites = true;
        screen.addCommand(screen.createCommand);
        screen.refresh();
        navigator.forward(screen);
    }

    public void populateItems() {
        Playlist[] items = playlists.getPlaylists();
        for (int i = 0; i < items.length; i++) {
            append(items[i].getName() + " (" + items[i].getTrackCount() + ")", null);
        }
        // The load-more row and the empty message never both appear: a page that says there is
        // more shows load-more even when it holds no items.
        if (playlists.hasMore()) {
            append(Lang.tr("status.load_more"), null);
        } else if (items.length == 0) {
            append(Lang.tr(favorites ? "playlist.status.no_custom" : "status.no_data"), null);
        }
    }

    public void showNotify() {
        super.showNotify();
        if (favorites) {
            // Read again on each show, so a playlist made through createCommand, or changed track
            // counts, appear on return.
            playlists = PlaylistManager.getInstance().getPlaylists();
            refresh();
        }
    }

    public void handleSelection() {
        int i = getSelectedIndex();
        if (isValidSelection(i, playlists.size())) {
            open(playlists.getPlaylists()[i]);
        } else if (i == playlists.size() && playlists.hasMore()) {
            new AbstractListForwarder(navigator, MusicApi.playlistsUrl(keyword, searchType, playlists.size())) {
                public void onDataReceived(JsonListResult result) {
                    // The new page is added to the same model, then refresh rebuilds the rows,
                    // which moves the load-more row to the end or drops it.
                    playlists.add((Playlists) result);
                    refresh();
                }
            }.start(new Playlists());
        }
    }

    private void open(final Playlist playlist) {
        // Custom playlists are read from local storage straight away; online playlists need a
        // tracks request first.
        if (playlist.isCustom()) {
            navigator.forward(new TrackListScreen(navigator, playlist.getName(),
                    PlaylistManager.getInstance().getTracks(playlist.getId()),
                    MultiTrackSelectScreen.SOURCE_PLAYLIST, playlist));
            return;
        }
        new AbstractListForwarder(navigator, MusicApi.tracksUrl(playlist.getId())) {
            public void onDataReceived(JsonListResult result) {
                navigator.forward(new TrackListScreen(navigator, playlist.getName(), ((Tracks) result).getTracks(),
                        MultiTrackSelectScreen.SOURCE_PLAYLIST, playlist));
            }
        }.start(new Tracks());
    }

    public void handleCommand(Command c, Displayable d) {
        if (c == createCommand) {
            // An empty track array makes an empty playlist; passing this as the return target
            // brings the user back here, where showNotify reloads the list.
            PlaylistPickerScreen.createPlaylist(navigator, new tortara.model.Track[0], this);
        }
    }
}
