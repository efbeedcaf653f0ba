package tortara.ui;

import javax.microedition.lcdui.AlertType;

import tortara.model.Track;
import tortara.model.Tracks;
import tortara.store.LastSessionManager;
import tortara.store.PlaybackManager;
import tortara.ui.screen.NowPlayingScreen;
import tortara.util.Lang;

/** Entry points of the player for the other screens. */
public final class PlayerNavHelper {
    private PlayerNavHelper() {
    }

    public static void showNowPlaying(Navigator navigator) {
        navigator.forward(new NowPlayingScreen(navigator));
    }

    public static void addToQueue(Track[] tracks, String title, Navigator navigator) {
        PlaybackManager.getInstance().add(tracks, title);
        navigator.showAlert(Lang.tr("queue.added"), AlertType.CONFIRMATION);
    }

    /** Makes the tracks the queue, plays the chosen one and shows now playing. */
    public static void play(Navigator navigator, Track[] tracks, String title, int index) {
        PlaybackManager pm = PlaybackManager.getInstance();
        pm.setQueue(tracks, title, index, 0);
        pm.play(0);
        showNowPlaying(navigator);
    }

    /** Saves the queue, track and position for the next start (on exit). */
    public static void saveSession() {
        PlaybackManager pm = PlaybackManager.getInstance();
        if (pm.size() > 0) {
            LastSessionManager.getInstance().save(pm.getTitle(), new Tracks(pm.getTracks()), pm.getIndex(),
                    pm.getPosition());
        }
    }

    /** Loads the saved session into an empty queue, stopped at the saved position. */
    public static boolean restoreSession() {
        PlaybackManager pm = PlaybackManager.getInstance();
        LastSessionManager lsm = LastSessionManager.getInstance();
        if (pm.size() > 0 || !lsm.hasSession()) return false;
        Tracks tracks = lsm.getTracks();
        if (tracks == null) return false;
        pm.setQueue(tracks.getTracks(), lsm.getTitle(), lsm.getIndex(), lsm.getPosition());
        return true;
    }

    /**
     * On start: asks whether to resume the last session, then plays it in now playing. Asked once
     * the menu is shown, so the question stays over it.
     */
    public static void offerResume(final Navigator navigator) {
        if (!LastSessionManager.getInstance().hasSession()) return;
        navigator.callSerially(new Runnable() {
            public void run() {
                navigator.showConfirmationAlert(Lang.tr("session.resume_prompt"), new Runnable() {
                    public void run() {
                        if (restoreSession()) {
                            PlaybackManager.getInstance().playPause();
                            showNowPlaying(navigator);
                        }
                    }
                });
            }
        });
    }
}
