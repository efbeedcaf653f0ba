/*
 * Shows a fixed set of tracks as a multiple-choice BaseList and turns the checked rows into bulk
 * actions chosen by the source constant. Queue and playlist actions are offered for every source,
 * download for every source except downloads, delete only for downloads, and removal only for a
 * custom playlist. Row art is reused from the list the user came from when that list already holds
 * a real image for the row. Otherwise the music icon is shown and the row's cover URL is handed to
 * loadArt. Destructive actions only raise a confirmation whose callback receives this screen and
 * the selected tracks; playlistOf exposes the playlist to the removal callback.
 */
package tortara.ui.screen;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

import tortara.model.Playlist;
import tortara.model.Track;
import tortara.store.Configuration;
import tortara.ui.BaseList;
import tortara.ui.DownloadActions;
import tortara.ui.Navigator;
import tortara.ui.PlayerNavHelper;
import tortara.util.Lang;
import tortara.util.Utils;

import unnamed.DownloadDeleteConfirm;
import unnamed.PlaylistRemoveConfirm;

/**
 * Multi-select screen for online and download rows.
 */
public final class MultiTrackSelectScreen extends BaseList {
    /**
     * Values for the source argument. They decide which commands the constructor adds; any value
     * other than SOURCE_DOWNLOADS also gets the download command.
     */
    public static final int SOURCE_TRACKS = 0;
    public static final int SOURCE_DOWNLOADS = 1;
    public static final int SOURCE_PLAYLIST = 2;

    private final Track[] tracks;
    /**
     * May be null. It is consulted only to decide whether removal is offered, and it is passed out
     * through playlistOf.
     */
    private final Playlist playlist;
    /**
     * The plain title without the " - select" suffix; it is also the label passed to addToQueue.
     */
    private final String title;
    private final int source;

    private final Command selectAllCommand = new Command(Lang.tr("note.select_all"), Command.SCREEN, 1);
    private final Command deselectAllCommand = new Command(Lang.tr("note.deselect_all"), Command.SCREEN, 2);
    private final Command addQueueCommand = new Command(Lang.tr("queue.add_to_queue"), Command.SCREEN, 3);
    private final Command addPlaylistCommand = new Command(Lang.tr("playlist.add_track"), Command.SCREEN, 4);
    private final Command downloadCommand = new Command(Lang.tr("download.action"), Command.SCREEN, 5);
    private final Command deleteCommand = new Command(Lang.tr("download.delete"), Command.SCREEN, 6);
    private final Command removeCommand = new Command(Lang.tr("playlist.remove_selected"), Command.SCREEN, 7);

    public MultiTrackSelectScreen(Navigator navigator, String title, Track[] tracks, int source, Playlist playlist) {
        // Same as the full constructor with no source list, so every row starts with the music
        // icon and queues its art URL.
        this(navigator, title, tracks, source, playlist, null);
    }

    public MultiTrackSelectScreen(Navigator navigator, String title, Track[] tracks, int source, Playlist playlist,
                                  BaseList sourceList) {
        super(title + " - " + Lang.tr("action.select"), navigator, List.MULTIPLE);
        this.title = title;
        this.tracks = tracks == null ? new Track[0] : tracks;
        this.source = source;
        this.playlist = playlist;

        // Parallel to the rows; entries stay null for rows whose art was reused, so those rows are
        // not given a URL for loading.
        String[] urls = new String[this.tracks.length];
        for (int i = 0; i < this.tracks.length; i++) {
            Track track = this.tracks[i];
            // A null track still gets a row with an empty label, keeping row indexes aligned with
            // the tracks array.
            String label = track == null ? "" : track.getDisplayTitle(Lang.tr("details.unknown_artist"));
            // Art is borrowed only when the source list has a row at the same index. For example,
            // with a 3-row source list, rows 3 and up always take the placeholder path.
            Image reusedArt = sourceList != null && i < sourceList.size()
                    ? sourceList.getImage(i) : null;
            // The music icon counts as "no art yet", so a borrowed placeholder still triggers a
            // fresh load.
            if (reusedArt != null && reusedArt != Configuration.musicIcon) {
                append(label, reusedArt);
            } else {
                append(label, Configuration.musicIcon);
                urls[i] = Utils.withArtType(track == null ? null : track.getImageUrl(), 1);
            }
        }

        addCommand(selectAllCommand);
        addCommand(deselectAllCommand);
        addCommand(addQueueCommand);
        addCommand(addPlaylistCommand);
        // Download and delete are mutually exclusive: download for non-download sources, delete
        // only for downloads.
        if (source != SOURCE_DOWNLOADS) {
            addCommand(downloadCommand);
        }
        if (source == SOURCE_DOWNLOADS) {
            addCommand(deleteCommand);
        }
        // Removal needs both the playlist source and a non-null custom playlist; other playlists
        // get no remove command.
        if (source == SOURCE_PLAYLIST && playlist != null && playlist.isCustom()) {
            addCommand(removeCommand);
        }
        // Runs after every row exists, so the URL array indexes match the appended rows.
        loadArt(urls);
    }

    public void populateItems() {
        // Rows are rendered up-front because this is a MULTIPLE-mode List.
    }

    public int badgeAt(int index) {
        // Returns badge 2 for any index isValidSelection accepts against the track count, and 0
        // otherwise.
        return isValidSelection(index, tracks.length) ? 2 : 0;
    }

    public void handleSelection() {
        // Multi-select list does not open rows directly.
    }

    public void handleCommand(Command c, Displayable d) {
        if (c == selectAllCommand) {
            setAllSelected(true);
        } else if (c == deselectAllCommand) {
            setAllSelected(false);
        } else if (c == addQueueCommand) {
            Track[] selected = selectedTracks();
            if (selected.length > 0) {
                PlayerNavHelper.addToQueue(selected, title, navigator);
            } else {
                showEmptySelection();
            }
        } else if (c == addPlaylistCommand) {
            Track[] selected = selectedTracks();
            if (selected.length == 0) {
                showEmptySelection();
            } else {
                navigator.forward(new PlaylistPickerScreen(navigator, selected, this));
            }
        } else if (c == downloadCommand) {
            Track[] selected = selectedTracks();
            if (selected.length == 0) {
                showEmptySelection();
            } else {
                DownloadActions.downloadTracks(navigator, selected);
            }
        } else if (c == deleteCommand) {
            deleteSelectedDownloads();
        } else if (c == removeCommand) {
            removeSelectedFromPlaylist();
        }
    }

    private void setAllSelected(boolean selected) {
        boolean[] flags = new boolean[size()];
        for (int i = 0; i < flags.length; i++) {
            flags[i] = selected;
        }
        setSelectedFlags(flags);
    }

    private Track[] selectedTracks() {
        // Flags are sized to tracks.length, which equals the row count since the constructor
        // appends one row per track.
        boolean[] flags = new boolean[tracks.length];
        getSelectedFlags(flags);
        // The first pass counts the checked rows so the result array can be sized exactly; the
        // second pass copies the tracks in row order. Null tracks in checked rows are copied as
        // null.
        int count = 0;
        for (int i = 0; i < flags.length; i++) {
            if (flags[i]) {
                count++;
            }
        }

        Track[] selected = new Track[count];
        int index = 0;
        for (int i = 0; i < flags.length; i++) {
            if (flags[i]) {
                selected[index++] = tracks[i];
            }
        }
        return selected;
    }

    private void showEmptySelection() {
        navigator.showAlert(Lang.tr("bulk.select_empty"), AlertType.INFO);
    }

    private void deleteSelectedDownloads() {
        final Track[] selected = selectedTracks();
        if (selected.length == 0) {
            showEmptySelection();
            return;
        }
        // The selected tracks are fixed now, so later changes to the checkboxes do not affect what
        // the confirmation deletes.
        navigator.showConfirmationAlert(Lang.tr("download.confirm.delete_selected"),
                new DownloadDeleteConfirm(this, selected), AlertType.WARNING);
    }

    private void removeSelectedFromPlaylist() {
        final Track[] selected = selectedTracks();
        if (selected.length == 0) {
            showEmptySelection();
            return;
        }
        // Same deferred pattern as delete. Removal runs only through the confirmation callback,
        // which reads the playlist via playlistOf.
        navigator.showConfirmationAlert(Lang.tr("playlist.confirm.remove_selected"),
                new PlaylistRemoveConfirm(this, selected), AlertType.WARNING);
    }

    // Entry point used by the playlist confirm in unnamed.
    public static Playlist playlistOf(MultiTrackSelectScreen screen) {
        return screen.playlist;
    }

}
