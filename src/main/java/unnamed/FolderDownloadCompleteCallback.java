/*
 * Ends a download from the folder screen: both outcomes first clear the screen's loading flag so
 * another download can start, then FolderDialogs.downloaded reports the saved path.
 */
package unnamed;

import tortara.net.PinterestImageDownloadOperation;
import tortara.ui.screen.PinterestFolderScreen;

/** Reports a download from the folder screen. */
public final class FolderDownloadCompleteCallback implements PinterestImageDownloadOperation.Listener {
    private final PinterestFolderScreen screen;

    public FolderDownloadCompleteCallback(PinterestFolderScreen screen) {
        this.screen = screen;
    }

    public void onDownloaded(String path) {
        PinterestFolderScreen.setLoading(screen, false);
        FolderDialogs.downloaded(screen.navigator, path);
    }

    public void onError(Exception e) {
        PinterestFolderScreen.setLoading(screen, false);
        // The exception is dropped; null makes downloaded show its generic download-error alert
        // instead of a path.
        FolderDialogs.downloaded(screen.navigator, null);
    }
}
