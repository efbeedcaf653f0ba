/*
 * Runs on confirmation: clears the storage screen's history, then shows a confirmation alert while
 * the storage screen stays in place.
 */
package unnamed;

import javax.microedition.lcdui.AlertType;

import tortara.ui.screen.StorageScreen;
import tortara.util.Lang;

/**
 * OK of the storage screen's "clear history" confirmation.
 */
public final class ClearHistoryConfirm implements Runnable {
    private final StorageScreen screen;

    public ClearHistoryConfirm(StorageScreen screen) {
        this.screen = screen;
    }

    public void run() {
        StorageScreen.clearHistoryOf(screen);
        screen.navigator.showAlert(Lang.tr("storage.history_cleared"), AlertType.CONFIRMATION);
    }
}
