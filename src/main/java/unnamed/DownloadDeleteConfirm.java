/*
 * Runs on confirmation: deletes the given tracks through the download manager, then goes back with
 * an alert giving how many were deleted.
 */
package unnamed;

import javax.microedition.lcdui.AlertType;

import tortara.model.Track;
import tortara.store.DownloadManager;
import tortara.ui.screen.MultiTrackSelectScreen;
import tortara.util.Lang;

/** Deletes the confirmed downloads and goes back to the downloads list. */
public class DownloadDeleteConfirm implements Runnable {
    private final MultiTrackSelectScreen screen;
    private final Track[] tracks;

    public DownloadDeleteConfirm(MultiTrackSelectScreen screen, Track[] tracks) {
        this.screen = screen;
        this.tracks = tracks;
    }

    public void run() {
        int deleted = 0;
        for (int i = 0; i < tracks.length; i++) {
            // Null entries are skipped, and a track counts only when delete returns true. With 3
            // entries, one null and one failing, the alert says 1.
            if (tracks[i] != null && DownloadManager.getInstance().delete(tracks[i])) deleted++;
        }
        screen.navigator.backAndShowAlert(Lang.tr("bulk.tracks_deleted", Integer.toString(deleted)),
                AlertType.CONFIRMATION);
    }
}
