/*
 * After confirmation, removes the pin whose id is in slot 0 of its record, reloads the folder
 * screen it was shown in, and shows a confirmation alert. The folder screen stays open.
 */
package unnamed;

import javax.microedition.lcdui.AlertType;

import tortara.store.PinterestFavoritesManager;
import tortara.ui.screen.PinterestFolderScreen;
import tortara.util.Lang;

/** Removes a pin of a folder once confirmed. */
public final class RemovePinConfirmListener implements Runnable {
    private final PinterestFolderScreen screen;
    private final String[] pin;

    public RemovePinConfirmListener(PinterestFolderScreen screen, String[] pin) {
        this.screen = screen;
        this.pin = pin;
    }

    public void run() {
        PinterestFavoritesManager.getInstance().removePin(pin[0]);
        PinterestFolderScreen.reload(screen);
        screen.navigator.showAlert(Lang.tr("pinterest.removed_saved"), AlertType.CONFIRMATION);
    }
}
