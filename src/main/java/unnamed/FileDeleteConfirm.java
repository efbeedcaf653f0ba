/*
 * Runs on confirmation: deletes each path, counts the successes, returns to the screen shown
 * before the multi-select screen and shows the count.
 */
package unnamed;

import javax.microedition.lcdui.AlertType;

import tortara.ui.Navigator;
import tortara.ui.screen.MultiFileSelectScreen;
import tortara.util.Lang;

/** Deletes the confirmed files and returns to the browser. */
public class FileDeleteConfirm implements Runnable {
    private final MultiFileSelectScreen screen;
    private final String[] paths;

    public FileDeleteConfirm(MultiFileSelectScreen screen, String[] paths) {
        this.screen = screen;
        this.paths = paths;
    }

    public void run() {
        int deleted = 0;
        for (int i = 0; i < paths.length; i++) {
            if (MultiFileSelectScreen.deleteFileOf(paths[i])) deleted++;
        }
        Navigator navigator = MultiFileSelectScreen.navigatorOf(screen);
        // Goes back before the alert is shown, so the alert appears over the previous screen.
        navigator.backTo(MultiFileSelectScreen.previousScreenOf(screen));
        // Only a full success gives a confirmation. For example, 5 paths with 4 deleted shows a
        // warning with "4".
        navigator.showAlert(Lang.tr("bulk.files_deleted", Integer.toString(deleted)),
                deleted == paths.length ? AlertType.CONFIRMATION : AlertType.WARNING);
    }
}
