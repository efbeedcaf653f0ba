/*
 * Runs on confirmation: archives the story by ID in the progress store, reloads the library screen
 * and shows a confirmation alert.
 */
package unnamed;

import javax.microedition.lcdui.AlertType;

import tortara.store.WattpadProgressManager;
import tortara.ui.screen.WattpadLibraryScreen;
import tortara.util.Lang;

/**
 * Confirmed archiving of one library entry.
 */
public final class EntryArchiveConfirm implements Runnable {
    private final WattpadLibraryScreen screen;
    private final String storyId;

    public EntryArchiveConfirm(WattpadLibraryScreen screen, String storyId) {
        this.screen = screen;
        this.storyId = storyId;
    }

    public void run() {
        WattpadProgressManager.getInstance().archive(storyId);
        screen.reload();
        screen.navigator.showAlert(Lang.tr("wattpad.archived_done"), AlertType.CONFIRMATION);
    }
}
