/*
 * Reloads the Pinterest favorites list, so rows changed on the multi-select screen disappear.
 */
package unnamed;

import tortara.ui.screen.PinterestFavoritesScreen;

/** Rebuilds the favorites list after a multi-select change. */
public final class FavoritesSelectionCallback implements Runnable {
    private final PinterestFavoritesScreen screen;

    public FavoritesSelectionCallback(PinterestFavoritesScreen screen) {
        this.screen = screen;
    }

    public void run() {
        PinterestFavoritesScreen.reload(screen);
    }
}
