/*
 * Callback of the folder picker for a multi-select screen. Once a folder is chosen, it saves the
 * held pins into that folder, saves the held boards, runs the screen's change hook and then shows
 * one confirmation with the combined count.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.AlertType;

import tortara.store.PinterestFavoritesManager;
import tortara.ui.screen.PinterestFolderPickerScreen;
import tortara.ui.screen.PinterestMultiSelectScreen;
import tortara.util.Lang;

/** Saves the selected pins into the picked folder, and the selected boards. */
public final class SaveToFolderListener implements PinterestFolderPickerScreen.Listener {
    private final PinterestMultiSelectScreen screen;
    private final Vector pins;
    private final Vector boards;

    public SaveToFolderListener(PinterestMultiSelectScreen screen, Vector pins, Vector boards) {
        this.screen = screen;
        this.pins = pins;
        this.boards = boards;
    }

    public void onFolderSelected(String folderId) {
        // The alert's number is the sum of what the two save calls return; for example, 3 pins
        // plus 1 board shows 4.
        int saved = PinterestFavoritesManager.getInstance().savePins(pins, folderId)
                + PinterestMultiSelectScreen.saveBoards(boards);
        // The hook is optional; without one, only the alert follows.
        Runnable onChanged = PinterestMultiSelectScreen.onChangedOf(screen);
        if (onChanged != null) onChanged.run();
        screen.navigator.showAlert(
                Lang.tr("pinterest.saved_many", String.valueOf(saved)), AlertType.CONFIRMATION);
    }
}
