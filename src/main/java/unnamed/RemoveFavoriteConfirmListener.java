/*
 * After confirmation, removes one saved Pinterest pin or board by the id in slot 0 of its record.
 * It then reloads the favorites screen and shows the same confirmation for both kinds.
 */
package unnamed;

import javax.microedition.lcdui.AlertType;

import tortara.store.PinterestFavoritesManager;
import tortara.ui.screen.PinterestFavoritesScreen;
import tortara.util.Lang;

/** Removes a saved pin or board once confirmed. */
public final class RemoveFavoriteConfirmListener implements Runnable {
    private final PinterestFavoritesScreen screen;
    /**
     * Chooses between removeBoard and removePin; data must hold the id at index 0.
     */
    private final boolean board;
    private final String[] data;

    public RemoveFavoriteConfirmListener(PinterestFavoritesScreen screen, boolean board, String[] data) {
        this.screen = screen;
        this.board = board;
        this.data = data;
    }

    public void run() {
        if (board) {
            PinterestFavoritesManager.getInstance().removeBoard(data[0]);
        } else {
            PinterestFavoritesManager.getInstance().removePin(data[0]);
        }
        PinterestFavoritesScreen.reload(screen);
        screen.navigator.showAlert(Lang.tr("pinterest.removed_saved"), AlertType.CONFIRMATION);
    }
}
