package unnamed;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.TextField;

import tortara.store.PinterestFavoritesManager;
import tortara.ui.Navigator;
import tortara.util.Lang;

/** Shared steps of the folder callbacks: new folder, results of a move or a download. */
final class FolderDialogs {
    private FolderDialogs() {
    }

    /** Creates the folder named in the field and closes the dialog; false when the name is empty. */
    static boolean create(Navigator navigator, TextField field) {
        String name = field.getString().trim();
        if (name.length() == 0) {
            navigator.showAlert(Lang.tr("pinterest.folder_name_required"), AlertType.ERROR);
            return false;
        }
        PinterestFavoritesManager.getInstance().createFolder(name);
        navigator.back();
        navigator.showAlert(Lang.tr("pinterest.folder_created"), AlertType.CONFIRMATION);
        return true;
    }

    static void downloaded(Navigator navigator, String path) {
        navigator.dismissAlert();
        if (path == null) {
            navigator.showAlert(Lang.tr("pinterest.download_error"), AlertType.ERROR);
        } else {
            navigator.showAlert(Lang.tr("pinterest.downloaded", path), AlertType.CONFIRMATION);
        }
    }
}
