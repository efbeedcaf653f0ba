/*
 * After the user confirms, removes one Reddit favorite by the post's POST_ID field, reloads the
 * favorites screen so the list is rebuilt, and shows a confirmation. The screen is not left.
 */
package unnamed;

import javax.microedition.lcdui.AlertType;

import tortara.net.RedditApi;
import tortara.store.RedditFavoritesManager;
import tortara.ui.screen.RedditFavoritesScreen;
import tortara.util.Lang;

/**
 * OK of "remove from favorites": drops the post and reloads the list.
 */
public final class RemovePostConfirm implements Runnable {
    private final RedditFavoritesScreen screen;
    private final String[] post;

    public RemovePostConfirm(RedditFavoritesScreen screen, String[] post) {
        this.screen = screen;
        this.post = post;
    }

    public void run() {
        RedditFavoritesManager.getInstance().removePost(post[RedditApi.POST_ID]);
        RedditFavoritesScreen.reload(screen);
        screen.navigator.showAlert(Lang.tr("reddit.removed_saved"), AlertType.CONFIRMATION);
    }
}
