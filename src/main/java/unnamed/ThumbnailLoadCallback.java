/*
 * Listener for one batch of favorite thumbnail loads. Each image is cached under its post's
 * thumbnail value and the screen is redrawn. The end of the batch, or an error, clears the
 * screen's in-flight flag and operation. Every callback first compares its token with the screen's
 * current thumbnail token.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

import tortara.net.RedditApi;
import tortara.net.RedditThumbnailOperation;
import tortara.ui.screen.RedditFavoritesScreen;

/**
 * Puts the favorites' thumbnails into the list; a batch whose token is no longer current is
 * ignored.
 */
public final class ThumbnailLoadCallback implements RedditThumbnailOperation.Listener {
    private final RedditFavoritesScreen screen;
    private final int token;

    public ThumbnailLoadCallback(RedditFavoritesScreen screen, int token) {
        this.screen = screen;
        this.token = token;
    }

    public void onImage(int index, Image image) {
        Vector items = RedditFavoritesScreen.itemsOf(screen);
        // The bounds check drops images whose index no longer fits the list; for example, index 5
        // is dropped after the list shrank to 5 items.
        if (token != RedditFavoritesScreen.thumbTokenOf(screen) || index >= items.size()) return;
        // The cache is keyed by the thumbnail string, so posts with the same thumbnail value share
        // one entry.
        RedditFavoritesScreen.thumbCacheOf(screen).put(((String[]) items.elementAt(index))[RedditApi.POST_THUMB], image);
        screen.refresh();
    }

    public void onDone() {
        if (token != RedditFavoritesScreen.thumbTokenOf(screen)) return;
        RedditFavoritesScreen.setThumbsInFlight(screen, false);
        RedditFavoritesScreen.setThumbOperation(screen, null);
    }

    public void onError(Exception error) {
        // An error ends the batch the same way as normal completion, including the token check.
        onDone();
    }
}
