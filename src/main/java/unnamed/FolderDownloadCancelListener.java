package unnamed;

import tortara.ui.screen.PinterestFolderScreen;

/** Lets the folder screen download again once the wait is dismissed. */
public final class FolderDownloadCancelListener implements Runnable {
    private final PinterestFolderScreen screen;

    public FolderDownloadCancelListener(PinterestFolderScreen screen) {
        this.screen = screen;
    }

    public void run() {
        PinterestFolderScreen.setLoading(screen, false);
    }
}
