/*
 * Runs on confirmation: removes the entry from the progress store by its ENTRY_ID field, reloads
 * the library screen and confirms with an alert.
 */
package unnamed;

import javax.microedition.lcdui.AlertType;

import tortara.store.WattpadProgressManager;
import tortara.ui.screen.WattpadLibraryScreen;
import tortara.util.Lang;

/**
 * Confirmed removal of one library entry.
 */
public final class EntryRemoveConfirm implements Runnable {
    private final WattpadLibraryScreen screen;
    private final String[] entry;

    public EntryRemoveConfirm(WattpadLibraryScreen screen, String[] entry) {
        this.screen = screen;
        this.entry = entry;
    }

    public void run() {
        WattpadProgressManager.getInstance().remove(entry[WattpadProgressManager.ENTRY_ID]);
        screen.reload();
        screen.navigator.showAlert(Lang.tr("wattpad.removed"), AlertType.CONFIRMATION);
    }
}
