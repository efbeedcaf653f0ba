/*
 * Shows the outcome of a story download. A confirmation alert means no chapter failed; a warning
 * gives the number that did.
 */
package unnamed;

import javax.microedition.lcdui.AlertType;

import tortara.store.WattpadDownloadManager;
import tortara.ui.Navigator;
import tortara.util.Lang;

/**
 * Shows how the download went; the alert replaces the progress alert if that is still up.
 */
public final class DownloadSummaryTask implements Runnable {
    private final WattpadDownloadManager manager;
    private final Navigator navigator;
    private final int failed;

    public DownloadSummaryTask(WattpadDownloadManager manager, Navigator navigator, int failed) {
        this.manager = manager;
        this.navigator = navigator;
        this.failed = failed;
    }

    public void run() {
        // Only zero failures gives the confirmation. For example, 2 failures shows the warning
        // with "2".
        if (failed == 0) {
            navigator.showAlert(Lang.tr("wattpad.download_done"), AlertType.CONFIRMATION);
        } else {
            navigator.showAlert(Lang.tr("wattpad.download_failed", String.valueOf(failed)), AlertType.WARNING);
        }
    }
}
