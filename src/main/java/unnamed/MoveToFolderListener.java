/*
 * Moves a single pin once a folder is picked for it. The folder screen is reloaded so its list
 * reflects the move, and a confirmation follows.
 */
package unnamed;

import javax.microedition.lcdui.AlertType;

import tortara.store.PinterestFavoritesManager;
import tortara.ui.screen.PinterestFolderPickerScreen;
import tortara.ui.screen.PinterestFolderScreen;
import tortara.util.Lang;

/** Moves one pin of a folder into the folder picked for it. */
public final class MoveToFolderListener implements PinterestFolderPickerScreen.Listener {
    private final PinterestFolderScreen screen;
    private final String[] pin;

    public MoveToFolderListener(PinterestFolderScreen screen, String[] pin) {
        this.screen = screen;
        this.pin = pin;
    }

    public void onFolderSelected(String folderId) {
        // The pin's id is its first element, so pin must have at least one entry.
        PinterestFavoritesManager.getInstance().setPinFolder(pin[0], folderId);
        PinterestFolderScreen.reload(screen);
        screen.navigator.showAlert(Lang.tr("pinterest.moved_one"), AlertType.CONFIRMATION);
    }
}
