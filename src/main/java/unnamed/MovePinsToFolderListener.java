/*
 * Finishes a multi-pin move once a folder is picked. The selected pins' ids, collected through
 * RemoveConfirmListener.ids, go to the favorites manager in one call. The screen's change callback
 * runs if there is one. A confirmation then reports the count the manager returned.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.AlertType;

import tortara.store.PinterestFavoritesManager;
import tortara.ui.screen.PinterestFolderPickerScreen;
import tortara.ui.screen.PinterestMultiSelectScreen;
import tortara.util.Lang;

/** Moves the selected pins into the picked folder. */
public final class MovePinsToFolderListener implements PinterestFolderPickerScreen.Listener {
    private final PinterestMultiSelectScreen screen;
    private final Vector pins;

    public MovePinsToFolderListener(PinterestMultiSelectScreen screen, Vector pins) {
        this.screen = screen;
        this.pins = pins;
    }

    public void onFolderSelected(String folderId) {
        int moved = PinterestFavoritesManager.getInstance().setPinsFolder(RemoveConfirmListener.ids(pins), folderId);
        Runnable onChanged = PinterestMultiSelectScreen.onChangedOf(screen);
        // The callback is optional, so null means nothing needs to refresh.
        if (onChanged != null) onChanged.run();
        screen.navigator.showAlert(
                Lang.tr("pinterest.moved_many", String.valueOf(moved)), AlertType.CONFIRMATION);
    }
}
