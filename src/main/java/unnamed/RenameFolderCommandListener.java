/*
 * Handles OK and Cancel on the Pinterest folder rename form. A trimmed blank name keeps the form
 * open with an error. Otherwise the folder is renamed by its FOLDER_ID, the form closes, the
 * favorites list reloads, and an alert reports the outcome.
 */
package unnamed;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

import tortara.store.PinterestFavoritesManager;
import tortara.ui.Commands;
import tortara.ui.screen.PinterestFavoritesScreen;
import tortara.util.Lang;

/** Rename dialog of a favorites folder. */
public final class RenameFolderCommandListener implements CommandListener {
    private final PinterestFavoritesScreen screen;
    private final String[] folder;
    /**
     * Text field of the rename form; it is read only when OK arrives.
     */
    private final TextField field;

    public RenameFolderCommandListener(PinterestFavoritesScreen screen, String[] folder, TextField field) {
        this.screen = screen;
        this.folder = folder;
        this.field = field;
    }

    public void commandAction(Command c, Displayable d) {
        if (c == Commands.ok()) {
            String name = field.getString().trim();
            if (name.length() == 0) {
                screen.navigator.showAlert(Lang.tr("pinterest.folder_name_required"), AlertType.ERROR);
                return;
            }
            boolean renamed = PinterestFavoritesManager.getInstance()
                    .renameFolder(folder[PinterestFavoritesManager.FOLDER_ID], name);
            // Unlike a blank name, a failed rename still closes the form and reloads; only the
            // alert text and type differ.
            screen.navigator.back();
            PinterestFavoritesScreen.reload(screen);
            screen.navigator.showAlert(Lang.tr(renamed ? "pinterest.folder_renamed" : "pinterest.save_error"),
                    renamed ? AlertType.CONFIRMATION : AlertType.ERROR);
        } else if (c == Commands.cancel()) {
            screen.navigator.back();
        }
    }
}
