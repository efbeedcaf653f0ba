package unnamed;

import tortara.ui.screen.PinterestFavoritesScreen;

/** Lets the favorites screen download again once the wait is dismissed. */
public final class DownloadCancelListener implements Runnable {
    private final PinterestFavoritesScreen screen;

    public DownloadCancelListener(PinterestFavoritesScreen screen) {
        this.screen = screen;
    }

    public void run() {
        PinterestFavoritesScreen.setLoading(screen, false);
    }
}
