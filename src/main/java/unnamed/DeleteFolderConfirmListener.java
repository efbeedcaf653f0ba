/*
 * Runs on confirmation: deletes the folder by its ID in the favorites store, then reloads the
 * screen so the folder disappears, then shows a confirmation alert.
 */
package unnamed;

import javax.microedition.lcdui.AlertType;

import tortara.store.PinterestFavoritesManager;
import tortara.ui.screen.PinterestFavoritesScreen;
import tortara.util.Lang;

/** Deletes a favorites folder and its pins once confirmed. */
public final class DeleteFolderConfirmListener implements Runnable {
    private final PinterestFavoritesScreen screen;
    private final String[] folder;

    public DeleteFolderConfirmListener(PinterestFavoritesScreen screen, String[] folder) {
        this.screen = screen;
        this.folder = folder;
    }

    public void run() {
        // The folder is a String array; only its FOLDER_ID entry is used.
        PinterestFavoritesManager.getInstance().deleteFolder(folder[PinterestFavoritesManager.FOLDER_ID]);
        PinterestFavoritesScreen.reload(screen);
        screen.navigator.showAlert(Lang.tr("pinterest.folder_deleted"), AlertType.CONFIRMATION);
    }
}
