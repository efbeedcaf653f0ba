/*
 * After the user confirms, deletes the downloaded data of the story shown by its id. It then
 * refreshes the story screen and its header and shows a confirmation alert. The story screen
 * itself is not left.
 */
package unnamed;

import javax.microedition.lcdui.AlertType;

import tortara.store.WattpadDownloadManager;
import tortara.ui.screen.WattpadStoryScreen;
import tortara.util.Lang;

/**
 * Confirmed removal of a story's downloaded chapters.
 */
public final class RemoveDownloadConfirmListener implements Runnable {
    private final WattpadStoryScreen screen;

    public RemoveDownloadConfirmListener(WattpadStoryScreen screen) {
        this.screen = screen;
    }

    public void run() {
        WattpadDownloadManager.getInstance().deleteStory(WattpadStoryScreen.storyIdOf(screen));
        screen.refresh();
        WattpadStoryScreen.updateHeader(screen);
        screen.navigator.showAlert(Lang.tr("wattpad.download_removed"),
                AlertType.CONFIRMATION);
    }
}
