/*
 * Shows the custom playlists from PlaylistManager so the given tracks can be added to one of them,
 * or to a new one named in a text box. Both paths return to the returnTo screen on success and
 * report the result in an alert. populateItems reads the playlists each time it runs, so the
 * playlists field always matches the rows that handleSelection indexes. createPlaylist is static
 * and can be used without showing this picker, as the favorites list does.
 */
package tortara.ui.screen;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import tortara.model.Playlist;
import tortara.model.Playlists;
import tortara.model.Track;
import tortara.store.PlaylistManager;
import tortara.ui.BaseList;
import tortara.ui.Commands;
import tortara.ui.Navigator;
import tortara.util.Lang;

/** Picks (or creates) a custom playlist and adds the given tracks it lacks. */
public final class PlaylistPickerScreen extends BaseList {
    /**
     * May be empty; createPlaylist then makes a playlist with no tracks and reports it with the
     * plain created message.
     */
    private final Track[] tracks;
    /**
     * Success goes back to this screen, past both the picker and the name box.
     */
    private final Displayable returnTo;
    private Playlists playlists;
    private final Command createCommand = new Command(Lang.tr("playlist.create"), Command.SCREEN, 1);

    public PlaylistPickerScreen(Navigator navigator, Track[] tracks, Displayable returnTo) {
        super(Lang.tr("playlist.select"), navigator);
        this.tracks = tracks;
        this.returnTo = returnTo;
        addCommand(createCommand);
        populateItems();
    }

    public void populateItems() {
        // Read here rather than in the constructor, so each refresh takes the rows and the indexed
        // model from the same read.
        playlists = PlaylistManager.getInstance().getPlaylists();
        Playlist[] items = playlists.getPlaylists();
        for (int i = 0; i < items.length; i++) {
            append(items[i].getName() + " (" + items[i].getTrackCount() + ")", null);
        }
        if (items.length == 0) append(Lang.tr("playlist.status.no_custom"), null);
    }

    public void handleSelection() {
        int i = getSelectedIndex();
        // Selecting the no-custom placeholder row fails this check, so nothing happens.
        if (!isValidSelection(i, playlists.size())) return;
        try {
            // The result counts only the tracks actually added. For example, 3 tracks with 1
            // already present report 2, and 0 means every track was already in the playlist.
            int added = PlaylistManager.getInstance().addTracks(playlists.getPlaylists()[i].getId(), tracks);
            // Navigation comes before the alert, so the alert appears over returnTo.
            navigator.backTo(returnTo);
            navigator.showAlert(added == 0 ? Lang.tr("playlist.error.track_already_exists")
                    : Lang.tr("bulk.playlist_result", Integer.toString(added)), AlertType.CONFIRMATION);
        } catch (Exception e) {
            // On failure the picker stays open, so another playlist can be chosen.
            navigator.showAlert(Lang.tr("playlist.error.add_track_failed"), AlertType.ERROR);
        }
    }

    public void handleCommand(Command c, Displayable d) {
        if (c == createCommand) createPlaylist(navigator, tracks, returnTo);
    }

    /** Asks for a name, creates the playlist with the tracks and returns to returnTo. */
    public static void createPlaylist(final Navigator navigator, final Track[] tracks, final Displayable returnTo) {
        // Playlist names are limited to 60 characters.
        final TextBox box = new TextBox(Lang.tr("playlist.name"), "", 60, TextField.ANY);
        box.addCommand(Commands.ok());
        box.addCommand(Commands.cancel());
        box.setCommandListener(new CommandListener() {
            public void commandAction(Command c, Displayable d) {
                // Any command other than ok, which means cancel here, only pops the name box.
                if (c != Commands.ok()) {
                    navigator.back();
                    return;
                }
                String name = box.getString().trim();
                // Names that are blank or only whitespace are refused, and the box stays open for
                // another try.
                if (name.length() == 0) {
                    navigator.showAlert(Lang.tr("playlist.error.empty_name"), AlertType.ERROR);
                    return;
                }
                try {
                    PlaylistManager pm = PlaylistManager.getInstance();
                    // create returns the new playlist's id, which addTracks takes directly; with
                    // an empty track array the playlist is simply created empty.
                    pm.addTracks(pm.create(name), tracks);
                    navigator.backTo(returnTo);
                    navigator.showAlert(Lang.tr(tracks.length > 0 ? "playlist.status.created_with_tracks"
                            : "playlist.status.created"), AlertType.CONFIRMATION);
                } catch (Exception e) {
                    // On an exception the box stays open and an error alert is shown.
                    navigator.showAlert(Lang.tr("playlist.error.create_failed"), AlertType.ERROR);
                }
            }
        });
        navigator.forward(box);
    }
}
