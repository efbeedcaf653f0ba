/*
 * Runs after the user confirms removal in the Pinterest multi-select screen. Pins and boards are
 * removed in bulk by id, and each folder is deleted one at a time. The change callback then runs,
 * the screen goes back, and a confirmation shows the total count.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.AlertType;

import tortara.store.PinterestFavoritesManager;
import tortara.ui.Navigator;
import tortara.ui.screen.PinterestMultiSelectScreen;
import tortara.util.Lang;

/** Removes the selected pins, boards and folders once confirmed, then leaves the selection. */
public final class RemoveConfirmListener implements Runnable {
    private final PinterestMultiSelectScreen screen;
    private final Vector entries;

    public RemoveConfirmListener(PinterestMultiSelectScreen screen, Vector entries) {
        this.screen = screen;
        this.entries = entries;
    }

    public void run() {
        PinterestFavoritesManager fm = PinterestFavoritesManager.getInstance();
        // Sums the counts the two bulk calls return; the ids come from slot 0 of each collected
        // record.
        int removed = fm.removePins(ids(PinterestMultiSelectScreen.collect(entries, PinterestMultiSelectScreen.TYPE_PIN)))
                + fm.removeBoards(ids(PinterestMultiSelectScreen.collect(entries, PinterestMultiSelectScreen.TYPE_BOARD)));
        Vector folders = PinterestMultiSelectScreen.collect(entries, PinterestMultiSelectScreen.TYPE_FOLDER);
        // Each folder adds one to the count whatever deleteFolder does, so 2 folders always add 2.
        for (int i = 0; i < folders.size(); i++) {
            fm.deleteFolder(((String[]) folders.elementAt(i))[0]);
            removed++;
        }
        Runnable onChanged = PinterestMultiSelectScreen.onChangedOf(screen);
        if (onChanged != null) onChanged.run();
        Navigator navigator = screen.navigator;
        // Back is called before the alert, so the confirmation appears over the screen below the
        // selection.
        navigator.back();
        navigator.showAlert(Lang.tr("pinterest.removed_many", String.valueOf(removed)), AlertType.CONFIRMATION);
    }

    /** The ids (slot 0) of pin or board records. */
    static String[] ids(Vector records) {
        String[] ids = new String[records.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = ((String[]) records.elementAt(i))[0];
        }
        return ids;
    }
}
