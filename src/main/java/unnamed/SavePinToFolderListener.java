/*
 * Called with the folder picked for the pin shown on a PinterestPinScreen. It saves the pin there
 * and updates the screen's save commands. It then shows a failure, a confirmation for no folder,
 * or a confirmation naming the folder.
 */
package unnamed;

import javax.microedition.lcdui.AlertType;

import tortara.store.PinterestFavoritesManager;
import tortara.ui.screen.PinterestFolderPickerScreen;
import tortara.ui.screen.PinterestPinScreen;
import tortara.util.Lang;

/** Saves the shown pin into the folder picked for it. */
public final class SavePinToFolderListener implements PinterestFolderPickerScreen.Listener {
    private final PinterestPinScreen screen;

    public SavePinToFolderListener(PinterestPinScreen screen) {
        this.screen = screen;
    }

    public void onFolderSelected(String folderId) {
        PinterestFavoritesManager fm = PinterestFavoritesManager.getInstance();
        int result = fm.savePin(PinterestPinScreen.pinOf(screen), folderId);
        // Commands are updated before the result is checked, so they are refreshed even when the
        // save failed.
        PinterestPinScreen.updateSaveCommands(screen);
        if (result == PinterestFavoritesManager.FAILED) {
            screen.navigator.showAlert(Lang.tr("pinterest.save_error"), AlertType.ERROR);
        } else if (folderId == null || folderId.length() == 0) {
            screen.navigator.showAlert(Lang.tr("pinterest.added_to_loose"), AlertType.CONFIRMATION);
        } else {
            screen.navigator.showAlert(Lang.tr("pinterest.added_to_folder", fm.getFolderName(folderId)),
                    AlertType.CONFIRMATION);
        }
    }
}
