/*
 * Ends a single download from the favorites screen. Success and failure both clear the loading
 * flag so another download can start, then hand the result to FolderDialogs.downloaded.
 */
package unnamed;

import tortara.net.PinterestImageDownloadOperation;
import tortara.ui.screen.PinterestFavoritesScreen;

/** Reports a download from the favorites screen. */
public final class DownloadCompleteCallback implements PinterestImageDownloadOperation.Listener {
    private final PinterestFavoritesScreen screen;

    public DownloadCompleteCallback(PinterestFavoritesScreen screen) {
        this.screen = screen;
    }

    public void onDownloaded(String path) {
        PinterestFavoritesScreen.setLoading(screen, false);
        FolderDialogs.downloaded(screen.navigator, path);
    }

    public void onError(Exception e) {
        PinterestFavoritesScreen.setLoading(screen, false);
        // A failure passes null in place of a path.
        FolderDialogs.downloaded(screen.navigator, null);
    }
}
