/*
 * Ends a post image download. Both outcomes first clear the post screen's loading flag. Success
 * shows a confirmation naming the saved path, and failure shows a download error alert.
 */
package unnamed;

import javax.microedition.lcdui.AlertType;

import tortara.net.RedditImageDownloadOperation;
import tortara.ui.screen.RedditPostScreen;
import tortara.util.Lang;

/**
 * Reports where the post's image was saved.
 */
public final class PostDownloadResultHandler implements RedditImageDownloadOperation.Listener {
    private final RedditPostScreen screen;

    public PostDownloadResultHandler(RedditPostScreen screen) {
        this.screen = screen;
    }

    public void onDownloaded(String path) {
        RedditPostScreen.setLoading(screen, false);
        screen.navigator.showAlert(Lang.tr("reddit.downloaded", path), AlertType.CONFIRMATION);
    }

    /**
     * The exception itself is not shown; only the fixed translated message is.
     */
    public void onError(Exception e) {
        RedditPostScreen.setLoading(screen, false);
        screen.navigator.showAlert(Lang.tr("reddit.download_error"), AlertType.ERROR);
    }
}
