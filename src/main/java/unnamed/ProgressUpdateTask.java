/*
 * Carries one message and percentage to the download manager's progress alert and gauge when run.
 * The values are fixed at construction, so each update needs a new task.
 */
package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Gauge;

import tortara.store.WattpadDownloadManager;

/**
 * Updates the download progress alert on the UI thread, if it is still up.
 */
public final class ProgressUpdateTask implements Runnable {
    private final WattpadDownloadManager manager;
    private final String message;
    private final int percent;

    public ProgressUpdateTask(WattpadDownloadManager manager, String message, int percent) {
        this.manager = manager;
        this.message = message;
        this.percent = percent;
    }

    public void run() {
        Alert alert = WattpadDownloadManager.getProgressAlert(manager);
        // Either widget may be null; each is checked on its own, so a missing alert still lets the
        // gauge update.
        if (alert != null) {
            alert.setString(message);
        }
        Gauge gauge = WattpadDownloadManager.getProgressGauge(manager);
        if (gauge != null) {
            gauge.setValue(percent);
        }
    }
}
