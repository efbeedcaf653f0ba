/*
 * Ends a pin image download. Both outcomes clear the pin screen's loading flag first. Each then
 * reports through FolderDialogs.downloaded, with the saved path on success or null on error.
 */
package unnamed;

import tortara.net.PinterestImageDownloadOperation;
import tortara.ui.screen.PinterestPinScreen;

/** Reports a pin download. */
public final class PinDownloadCallback implements PinterestImageDownloadOperation.Listener {
    private final PinterestPinScreen screen;

    public PinDownloadCallback(PinterestPinScreen screen) {
        this.screen = screen;
    }

    public void onDownloaded(String path) {
        PinterestPinScreen.setLoading(screen, false);
        FolderDialogs.downloaded(screen.navigator, path);
    }

    public void onError(Exception e) {
        PinterestPinScreen.setLoading(screen, false);
        FolderDialogs.downloaded(screen.navigator, null);
    }
}
