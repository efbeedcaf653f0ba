/*
 * Shows the download queue as a list: each refresh reads a snapshot from the queue manager and
 * appends one row per entry, with a percentage only on the active ones. While the screen is
 * visible, a timer schedules a RefreshTask every second. showNotify refreshes at once and then
 * starts that timer, and hideNotify cancels it. The refresh command calls the same inherited
 * refresh() on demand.
 */
package tortara.ui.screen;

import java.util.Timer;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import tortara.model.Track;
import tortara.store.Configuration;
import tortara.store.DownloadQueueManager;
import tortara.ui.BaseList;
import tortara.ui.Navigator;
import tortara.util.Lang;

import unnamed.RefreshTask;

/**
 * Screen showing the current download queue.
 */
public final class DownloadQueueScreen extends BaseList {

    private final Command refreshCommand = new Command(Lang.tr("download.refresh"), Command.SCREEN, 2);
    private Timer refreshTimer;

    public DownloadQueueScreen(final Navigator navigator) {
        super(Lang.tr("download.queue"), navigator);
        addCommand(refreshCommand);
        populateItems();
    }

    /**
     * Appends rows without clearing the list first. An empty snapshot gives one placeholder row
     * with no icon.
     */
    public void populateItems() {
        final DownloadQueueManager.Entry[] entries = DownloadQueueManager.getInstance().getQueueSnapshot();

        if (entries.length == 0) {
            append(Lang.tr("download.queue_empty"), null);
        } else {
            for (int i = 0; i < entries.length; i++) {
                final Track track = entries[i].track;
                // A null track gives an empty title rather than failing.
                final String title = (track == null) ? "" : track.getDisplayTitle(Lang.tr("details.unknown_artist"));
                final String text;
                if (entries[i].active) {
                    // An active entry at progress 42 gets " (42%)" appended after its translated
                    // label.
                    text = Lang.tr("download.queue_active", title) + " (" + entries[i].progress + "%)";
                } else {
                    text = Lang.tr("download.queue_pending", title);
                }
                append(text, Configuration.musicIcon);
            }
        }
    }

    /**
     * Selecting a row does nothing, so the rows are display-only.
     */
    public void handleSelection() {
    }

    public void handleCommand(final Command cmd, final Displayable disp) {
        if (cmd == refreshCommand) {
            refresh();
        }
    }

    public void showNotify() {
        super.showNotify();
        refresh();
        startRefreshTimer();
    }

    public void hideNotify() {
        stopRefreshTimer();
        super.hideNotify();
    }

    private void startRefreshTimer() {
        // Cancels any earlier timer so that repeated showNotify calls never leave two timers
        // running.
        stopRefreshTimer();
        refreshTimer = new Timer();
        // The first run comes after 1000 ms, then one every 1000 ms.
        refreshTimer.schedule(new RefreshTask(this), 1000L, 1000L);
    }

    private void stopRefreshTimer() {
        if (refreshTimer != null) {
            // A cancelled Timer cannot be scheduled again, so it is dropped and a new one is made
            // on the next show.
            refreshTimer.cancel();
            refreshTimer = null;
        }
    }

    // Entry points used by the refresh timer task from another package.
    public static void refreshFromTask(DownloadQueueScreen screen) {
        screen.refresh();
    }

    public static Navigator navigatorOf(DownloadQueueScreen screen) {
        return screen.navigator;
    }
}
