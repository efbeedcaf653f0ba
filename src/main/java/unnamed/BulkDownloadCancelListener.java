package unnamed;

import tortara.ui.screen.PinterestMultiSelectScreen;

/** Clears the multi-select download guard once the wait is dismissed. */
public final class BulkDownloadCancelListener implements Runnable {
    private final PinterestMultiSelectScreen screen;

    public BulkDownloadCancelListener(PinterestMultiSelectScreen screen) {
        this.screen = screen;
    }

    public void run() {
        PinterestMultiSelectScreen.setDownloading(screen, false);
    }
}
