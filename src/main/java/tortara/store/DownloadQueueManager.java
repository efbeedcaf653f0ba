/*
 * Keeps one shared queue of tracks and passes them to DownloadManager one at a time, showing
 * progress in an alert that the user can minimize. enqueue drops tracks that are null, already
 * downloaded or already active in DownloadManager, appends the rest unless the queue already holds
 * them, and starts the chain only when no run is in progress. Each completion or failure callback
 * clears current, updates a counter and posts startNext through the navigator's callSerially, so
 * each later download is started from there. Shared state is guarded by this instance's monitor,
 * and UI calls are made outside the lock or posted. When the queue is empty the run ends, and a
 * summary alert appears if the progress alert was still showing.
 */
package tortara.store;

import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Gauge;

import tortara.model.Track;
import tortara.ui.Navigator;
import tortara.util.Lang;

/**
 * Queues bulk downloads and runs them one at a time, showing progress in an alert.
 */
public final class DownloadQueueManager implements CommandListener {
    /**
     * Row of a queue snapshot: active marks the track being downloaded, and progress is its
     * percent, which is 0 for waiting rows.
     */
    public static final class Entry {
        public final Track track;
        public final boolean active;
        public final int progress;

        Entry(Track track, boolean active, int progress) {
            this.track = track;
            this.active = active;
            this.progress = progress;
        }
    }

    /**
     * Created lazily under the class lock in getInstance, so every caller shares one queue.
     */
    private static DownloadQueueManager instance;
    /**
     * Shared by every progress alert; commandAction matches it by identity.
     */
    private static final Command MINIMIZE_COMMAND = new Command(Lang.tr("download.minimize"), Command.SCREEN, 1);

    /**
     * Tracks waiting to start, in FIFO order; startNext moves the head into current.
     */
    private final Vector pending = new Vector();
    /**
     * Set by the latest enqueue call; every alert and posted step goes through it.
     */
    private Navigator navigator;
    private Track current;
    private int progress;
    /**
     * Totals for the run; enqueue resets them only when no run is in progress, so tracks added
     * mid-run count toward the same totals.
     */
    private int completed;
    private int failed;
    /**
     * True from the enqueue that starts a chain until startNext finds pending empty, so a second
     * chain is never started while one is running.
     */
    private boolean running;
    /**
     * Once set, showProgress neither shows nor updates the alert until a new run resets it.
     */
    private boolean minimized;
    private Alert progressAlert;
    private Gauge progressGauge;

    public static synchronized DownloadQueueManager getInstance() {
        if (instance == null) {
            instance = new DownloadQueueManager();
        }
        return instance;
    }

    private DownloadQueueManager() {
    }

    /**
     * A track listed twice in tracks is queued once, because contains finds the first copy already
     * appended.
     */
    public void enqueue(Navigator source, Track[] tracks) {
        if (source == null || tracks == null || tracks.length == 0) {
            return;
        }
        DownloadManager manager = DownloadManager.getInstance();
        Vector additions = new Vector();
        for (int i = 0; i < tracks.length; i++) {
            Track track = tracks[i];
            if (track == null || manager.isDownloaded(track) || manager.isDownloadActive(track)) {
                continue;
            }
            additions.addElement(track);
        }
        boolean startNow = false;
        int queued = 0;
        synchronized (this) {
            navigator = source;
            if (!running) {
                completed = 0;
                failed = 0;
                minimized = false;
            }
            for (int i = 0; i < additions.size(); i++) {
                Track candidate = (Track) additions.elementAt(i);
                if (contains(candidate)) {
                    continue;
                }
                pending.addElement(candidate);
                queued++;
            }
            // Only the call that sets running starts the chain; a call during a run only appends
            // and refreshes the alert.
            startNow = !running && pending.size() > 0;
            if (startNow) {
                running = true;
            }
        }
        // queued counts only tracks actually appended, so input made up entirely of duplicates
        // shows the none message even while a run continues.
        if (queued == 0) {
            source.showAlert(Lang.tr("bulk.download_none"), AlertType.INFO);
            return;
        }
        showProgress();
        if (startNow) {
            startNext();
        }
    }

    /**
     * Active track first, then pending in order; one download at 40% plus two waiting gives three
     * entries, the first active with progress 40.
     */
    public synchronized Entry[] getQueueSnapshot() {
        Entry[] snapshot = new Entry[pending.size() + (current == null ? 0 : 1)];
        int offset = 0;
        if (current != null) {
            snapshot[offset++] = new Entry(current, true, progress);
        }
        for (int i = 0; i < pending.size(); i++) {
            snapshot[offset++] = new Entry((Track) pending.elementAt(i), false, 0);
        }
        return snapshot;
    }

    public synchronized boolean isRunning() {
        return running;
    }

    public void commandAction(Command command, Displayable displayable) {
        if (command == MINIMIZE_COMMAND) {
            minimize();
        }
    }

    /**
     * Caller must hold the monitor; matching uses isSame rather than identity.
     */
    private boolean contains(Track track) {
        if (current != null && current.isSame(track)) {
            return true;
        }
        for (int i = 0; i < pending.size(); i++) {
            if (((Track) pending.elementAt(i)).isSame(track)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Called on the enqueue caller's thread for the first track, then through callSerially after
     * each callback.
     */
    private void startNext() {
        final Track next;
        synchronized (this) {
            // finishQueue takes no lock of its own and relies on being called here while the
            // monitor is held.
            if (pending.size() == 0) {
                current = null;
                running = false;
                finishQueue();
                return;
            }
            next = (Track) pending.elementAt(0);
            pending.removeElementAt(0);
            current = next;
            progress = 0;
        }
        showProgress();
        DownloadManager.getInstance().downloadAsync(next, new DownloadManager.Callback() {
            public void downloadCompleted(Download download) {
                synchronized (DownloadQueueManager.this) {
                    completed++;
                    current = null;
                }
                dispatchNext();
            }

            public void downloadProgress(int percent) {
                synchronized (DownloadQueueManager.this) {
                    // The identity check drops progress reports that arrive after this track has
                    // finished or another has started.
                    if (current == next) {
                        progress = percent;
                    }
                }
                showProgress();
            }

            public void downloadFailed(String message) {
                synchronized (DownloadQueueManager.this) {
                    failed++;
                    current = null;
                }
                dispatchNext();
            }
        });
    }

    /**
     * Posting through callSerially means the next download is started outside the download
     * callback.
     */
    private void dispatchNext() {
        Navigator source;
        synchronized (this) {
            source = navigator;
        }
        if (source == null) {
            return;
        }
        source.callSerially(new Runnable() {
            public void run() {
                startNext();
            }
        });
    }

    /**
     * Reads state under the lock and makes UI calls outside it; the first call in a run builds and
     * forwards the alert, and later calls post an update.
     */
    private void showProgress() {
        Navigator source;
        String message;
        int value;
        boolean created;
        synchronized (this) {
            source = navigator;
            if (source == null || minimized || !running) {
                return;
            }
            message = progressMessage();
            value = progress;
            created = progressAlert == null;
            if (created) {
                progressAlert = new Alert(null, message, null, AlertType.INFO);
                progressAlert.setTimeout(Alert.FOREVER);
                progressAlert.addCommand(MINIMIZE_COMMAND);
                progressAlert.setCommandListener(this);
                // Range 0 to 100 matches the percent values stored in progress.
                progressGauge = new Gauge(null, false, 100, value);
                try {
                    progressAlert.setIndicator(progressGauge);
                } catch (IllegalArgumentException e) {
                    // MicroEmulator 2.0.4 refuses every gauge here; the text still shows the percentage.
                }
            }
        }

        if (created) {
            source.forward(progressAlert);
        } else {
            final String alertText = message;
            final int alertProgress = value;
            // Update the already visible alert on the UI thread
            source.callSerially(new Runnable() {
                public void run() {
                    synchronized (DownloadQueueManager.this) {
                        // Checked again when the update runs, because the alert may have been
                        // minimized or the run may have ended since it was posted.
                        if (!minimized && running && progressAlert != null) {
                            progressAlert.setString(alertText);
                            if (progressGauge != null) {
                                progressGauge.setValue(alertProgress);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * For a track named Song at 40% with 2 pending, this gives the active text for Song, then "
     * (40%); ", then the remaining text for 2; a null name becomes empty.
     */
    private synchronized String progressMessage() {
        if (current == null) {
            return Lang.tr("download.queue_waiting", Integer.toString(pending.size()));
        }
        String name = current.getName() == null ? "" : current.getName();
        return Lang.tr("download.queue_active", name) + " (" + progress + "%); "
                + Lang.tr("download.queue_remaining", Integer.toString(pending.size()));
    }

    /**
     * With minimized set, later showProgress calls in this run return early, and finishQueue skips
     * the summary.
     */
    private void minimize() {
        Navigator source;
        synchronized (this) {
            minimized = true;
            progressAlert = null;
            progressGauge = null;
            source = navigator;
        }
        if (source != null) {
            source.dismissAlert();
        }
    }

    private void finishQueue() {
        Navigator source = navigator;

        // The summary appears only if the progress alert was still showing; with 3 completed and 1
        // failed, the text gets "3; 1" and a WARNING type.
        boolean visible = !minimized && progressAlert != null;
        progressAlert = null;
        progressGauge = null;
        if (source != null && visible) {
            source.dismissAlert();
            source.showAlert(Lang.tr("download.queue_finished", completed + "; " + failed),
                    failed == 0 ? AlertType.CONFIRMATION : AlertType.WARNING);
        }
    }
}
