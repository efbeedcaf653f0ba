package unnamed;

import tortara.ui.screen.RedditFavoritesScreen;

/**
 * Reloads the favorites after the multi-select screen removed some.
 */
public final class FavoritesChangedCallback implements Runnable {
    private final RedditFavoritesScreen screen;

    public FavoritesChangedCallback(RedditFavoritesScreen screen) {
        this.screen = screen;
    }

    public void run() {
        RedditFavoritesScreen.reload(screen);
    }
}
