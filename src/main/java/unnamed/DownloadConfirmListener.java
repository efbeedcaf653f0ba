/*
 * Runs on confirmation: starts the story screen's download of the missing chapters.
 */
package unnamed;

import tortara.ui.screen.WattpadStoryScreen;

/**
 * Confirmed download of a story's missing chapters.
 */
public final class DownloadConfirmListener implements Runnable {
    private final WattpadStoryScreen screen;

    public DownloadConfirmListener(WattpadStoryScreen screen) {
        this.screen = screen;
    }

    public void run() {
        WattpadStoryScreen.startDownload(screen);
    }
}
