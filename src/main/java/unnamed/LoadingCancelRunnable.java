/*
 * Clears the library screen's loading flag through its static setLoading once the loading alert is
 * cancelled.
 */
package unnamed;

import tortara.ui.screen.WattpadLibraryScreen;

/**
 * Cancel of the library's loading alert.
 */
public final class LoadingCancelRunnable implements Runnable {
    private final WattpadLibraryScreen screen;

    public LoadingCancelRunnable(WattpadLibraryScreen screen) {
        this.screen = screen;
    }

    public void run() {
        WattpadLibraryScreen.setLoading(screen, false);
    }
}
