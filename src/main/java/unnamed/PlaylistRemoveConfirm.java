/*
 * Runs once removal is confirmed. The playlist manager removes the tracks from the screen's
 * playlist, found by its id. The screen then goes back with a confirmation of the count. Any
 * exception instead shows a removal error alert without going back.
 */
package unnamed;

import javax.microedition.lcdui.AlertType;

import tortara.model.Track;
import tortara.store.PlaylistManager;
import tortara.ui.screen.MultiTrackSelectScreen;
import tortara.util.Lang;

/** Removes the confirmed tracks from the custom playlist and goes back to its list. */
public class PlaylistRemoveConfirm implements Runnable {
    private final MultiTrackSelectScreen screen;
    private final Track[] tracks;

    public PlaylistRemoveConfirm(MultiTrackSelectScreen screen, Track[] tracks) {
        this.screen = screen;
        this.tracks = tracks;
    }

    public void run() {
        try {
            // The count shown is the one the manager returns, not tracks.length.
            int removed = PlaylistManager.getInstance().removeTracks(
                    MultiTrackSelectScreen.playlistOf(screen).getId(), tracks);
            screen.navigator.backAndShowAlert(Lang.tr("bulk.tracks_removed", Integer.toString(removed)),
                    AlertType.CONFIRMATION);
        } catch (Exception e) {
            screen.navigator.showAlert(Lang.tr("playlist.error.remove_track_failed"), AlertType.ERROR);
        }
    }
}
