/*
 * Shows the current track of the shared PlaybackManager, its place in the queue and its state, and
 * passes the five player commands to that manager. The screen keeps no playback state of its own:
 * each playbackChanged call reads the track, index, size and state from the manager again. The
 * constructor runs showNotify, so the screen registers itself as the listener and fills its three
 * items before it is first displayed. Lyrics opens for whatever track is current when the command
 * arrives.
 */
package tortara.ui.screen;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.StringItem;

import tortara.model.Track;
import tortara.store.PlaybackManager;
import tortara.ui.BaseForm;
import tortara.ui.Navigator;
import tortara.util.Lang;

/** The current track of the queue, its state and the player commands. */
public final class NowPlayingScreen extends BaseForm implements PlaybackManager.Listener {
    /**
     * Indexed directly by PlaybackManager.getState(), so the order must match the manager's state
     * numbering; for example, state 2 gives "player.status.playing". A state outside 0..5 would
     * throw ArrayIndexOutOfBoundsException in playbackChanged.
     */
    private static final String[] STATUS_KEYS = {"player.status.stopped", "player.status.loading",
            "player.status.playing", "player.status.paused", "player.status.finished", "status.error"};

    private final StringItem queueItem = new StringItem(null, "");
    private final StringItem trackItem = new StringItem(null, "");
    private final StringItem statusItem = new StringItem(null, "");

    private final Command playCommand = new Command(Lang.tr("player.play"), Command.SCREEN, 1);
    private final Command stopCommand = new Command(Lang.tr("player.stop"), Command.SCREEN, 2);
    private final Command nextCommand = new Command(Lang.tr("player.next"), Command.SCREEN, 3);
    private final Command previousCommand = new Command(Lang.tr("player.previous"), Command.SCREEN, 4);
    private final Command lyricsCommand = new Command(Lang.tr("lyrics.command"), Command.SCREEN, 5);

    public NowPlayingScreen(Navigator navigator) {
        super(Lang.tr("menu.now_playing"), navigator);
        append(queueItem);
        append(trackItem);
        append(statusItem);
        addCommand(playCommand);
        addCommand(stopCommand);
        addCommand(nextCommand);
        addCommand(previousCommand);
        addCommand(lyricsCommand);
        // Registers the listener and fills the items at construction, so the form is not blank on
        // its first display.
        showNotify();
    }

    public void showNotify() {
        // Registration happens again on every show, and an immediate refresh follows, so the text
        // is current as soon as the screen appears.
        PlaybackManager.getInstance().setListener(this);
        playbackChanged();
    }

    public void playbackChanged() {
        PlaybackManager pm = PlaybackManager.getInstance();
        Track track = pm.current();
        int state = pm.getState();
        // With no current track, the queue and track lines are cleared and the ready text is
        // shown, and STATUS_KEYS is not consulted.
        if (track == null) {
            queueItem.setText("");
            trackItem.setText("");
            statusItem.setText(Lang.tr("player.status.ready"));
            return;
        }
        // getIndex is zero-based, so 1 is added: index 0 of 12 in a queue titled "Mix" reads "Mix
        // (1/12)". The trailing newline puts the next item on its own line.
        queueItem.setText(pm.getTitle() + " (" + (pm.getIndex() + 1) + "/" + pm.size() + ")\n");
        trackItem.setText(track.getDisplayTitle(Lang.tr("details.unknown_artist")) + "\n");
        statusItem.setText(Lang.tr(STATUS_KEYS[state]));
    }

    protected void handleCommand(Command c, Displayable d) {
        PlaybackManager pm = PlaybackManager.getInstance();
        if (c == playCommand) {
            pm.playPause();
        } else if (c == stopCommand) {
            pm.stop();
        } else if (c == nextCommand) {
            pm.next();
        } else if (c == previousCommand) {
            pm.previous();
        } else if (c == lyricsCommand) {
            // current() can be null, as the check in playbackChanged shows; the value is passed to
            // LyricsScreen.open unchanged.
            LyricsScreen.open(navigator, pm.current());
        }
    }
}
