/*
 * Runs on confirmation: empties the Reddit favorites store, reloads the screen so its list shows
 * the empty store, then confirms with an alert.
 */
package unnamed;

import javax.microedition.lcdui.AlertType;

import tortara.store.RedditFavoritesManager;
import tortara.ui.screen.RedditFavoritesScreen;
import tortara.util.Lang;

/**
 * OK of "clear all favorites".
 */
public final class ClearAllConfirm implements Runnable {
    private final RedditFavoritesScreen screen;

    public ClearAllConfirm(RedditFavoritesScreen screen) {
        this.screen = screen;
    }

    public void run() {
        RedditFavoritesManager.getInstance().clear();
        RedditFavoritesScreen.reload(screen);
        screen.navigator.showAlert(Lang.tr("reddit.cleared"), AlertType.CONFIRMATION);
    }
}
