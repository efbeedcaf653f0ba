/*
 * Lists tracks, starts playback at the chosen row through PlayerNavHelper, and passes the whole
 * array to MultiTrackSelectScreen. The source and playlist go along, so bulk actions know where
 * the tracks came from. For downloads and custom playlists, the array is read again from storage
 * on each show, so changes made in the multi-select screen appear on return. Tracks of online
 * playlists stay as they were passed in. Only the downloads source gets the queue command.
 */
package tortara.ui.screen;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import tortara.model.Playlist;
import tortara.model.Track;
import tortara.store.Configuration;
import tortara.store.DownloadManager;
import tortara.store.PlaylistManager;
import tortara.ui.BaseList;
import tortara.ui.Navigator;
import tortara.ui.PlayerNavHelper;
import tortara.util.Lang;

/**
 * A playlist's tracks or the downloaded tracks: select plays from the chosen one, Select opens the
 * multi-select screen with this list's source.
 */
public final class TrackListScreen extends BaseList {
    private final String title;
    /**
     * One of the MultiTrackSelectScreen.SOURCE_* values; it decides whether the queue command is
     * added and where showNotify reloads tracks from.
     */
    private final int source;
    private final Playlist playlist;
    /**
     * Not final: showNotify replaces it for downloads and custom playlists.
     */
    private Track[] tracks;

    private final Command selectCommand = new Command(Lang.tr("action.select"), Command.SCREEN, 1);
    private final Command queueCommand = new Command(Lang.tr("download.queue"), Command.SCREEN, 2);

    public TrackListScreen(Navigator navigator, String title, Track[] tracks, int source, Playlist playlist) {
        super(title, navigator);
        this.title = title;
        // Null becomes an empty array, so length checks and the placeholder row work.
        this.tracks = tracks == null ? new Track[0] : tracks;
        this.source = source;
        this.playlist = playlist;
        addCommand(selectCommand);
        if (source == MultiTrackSelectScreen.SOURCE_DOWNLOADS) addCommand(queueCommand);
        populateItems();
    }

    public static void openDownloads(Navigator navigator) {
        navigator.forward(new TrackListScreen(navigator, Lang.tr("menu.downloads"),
                DownloadManager.getInstance().getDownloads(), MultiTrackSelectScreen.SOURCE_DOWNLOADS, null));
    }

    public void populateItems() {
        for (int i = 0; i < tracks.length; i++) {
            append(tracks[i].getDisplayTitle(Lang.tr("details.unknown_artist")), Configuration.musicIcon);
        }
        // The placeholder is row 0, and isValidSelection(0, 0) rejects it, so selecting it plays
        // nothing.
        if (tracks.length == 0) append(Lang.tr("status.no_data"), null);
    }

    /** Stored lists are read again, so deletions and removals made meanwhile show. */
    public void showNotify() {
        super.showNotify();
        if (source == MultiTrackSelectScreen.SOURCE_DOWNLOADS) {
            tracks = DownloadManager.getInstance().getDownloads();
        } else if (playlist != null && playlist.isCustom()) {
            tracks = PlaylistManager.getInstance().getTracks(playlist.getId());
        } else {
            // Online playlists have no local copy to reload, so no refresh is needed.
            return;
        }
        refresh();
    }

    public void handleSelection() {
        int i = getSelectedIndex();
        // Plays the whole array under this list's title as the queue name, starting at the chosen
        // row; for example, row 2 starts at the third track.
        if (isValidSelection(i, tracks.length)) PlayerNavHelper.play(navigator, tracks, title, i);
    }

    public void handleCommand(Command c, Displayable d) {
        if (c == selectCommand) {
            // Passing this as the return target lets the multi-select screen come back here, where
            // showNotify reloads any stored list.
            navigator.forward(new MultiTrackSelectScreen(navigator, title, tracks, source, playlist, this));
        } else if (c == queueCommand) {
            navigator.forward(new DownloadQueueScreen(navigator));
        }
    }

}
