/*
 * Runs once clearing has been confirmed: it reads whether the screen shows the archive, clears
 * only that list, reloads the screen and confirms with a message that names the cleared list.
 */
package unnamed;

import javax.microedition.lcdui.AlertType;

import tortara.store.WattpadProgressManager;
import tortara.ui.screen.WattpadLibraryScreen;
import tortara.util.Lang;

/**
 * Confirmed clearing of the shown list (active library or archive).
 */
public final class LibraryClearConfirm implements Runnable {
    private final WattpadLibraryScreen screen;

    public LibraryClearConfirm(WattpadLibraryScreen screen) {
        this.screen = screen;
    }

    public void run() {
        // Read once and reused, so the cleared list and the alert text always agree.
        boolean archived = WattpadLibraryScreen.isArchived(screen);
        WattpadProgressManager.getInstance().clear(archived);
        screen.reload();
        screen.navigator.showAlert(
                Lang.tr(archived ? "wattpad.archived_cleared" : "wattpad.library_cleared"), AlertType.CONFIRMATION);
    }
}
