/*
 * After confirmation, gathers the POST_ID of each chosen post and removes them from Reddit
 * favorites in one call. It then runs the change callback if there is one, goes back, and shows
 * the count the manager reports.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.AlertType;

import tortara.net.RedditApi;
import tortara.store.RedditFavoritesManager;
import tortara.ui.screen.RedditMultiSelectScreen;
import tortara.util.Lang;

/**
 * OK of "remove selected": drops the chosen posts and goes back to the favorites.
 */
public final class RemoveSelectedConfirm implements Runnable {
    private final RedditMultiSelectScreen screen;
    private final Vector chosen;

    public RemoveSelectedConfirm(RedditMultiSelectScreen screen, Vector chosen) {
        this.screen = screen;
        this.chosen = chosen;
    }

    public void run() {
        String[] ids = new String[chosen.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = ((String[]) chosen.elementAt(i))[RedditApi.POST_ID];
        }
        // The alert uses the count the manager returns rather than the number of posts chosen.
        int removed = RedditFavoritesManager.getInstance().removePosts(ids);
        Runnable onChanged = RedditMultiSelectScreen.onChangedOf(screen);
        if (onChanged != null) onChanged.run();
        screen.navigator.backAndShowAlert(Lang.tr("reddit.removed_many", String.valueOf(removed)),
                AlertType.CONFIRMATION);
    }
}
