/*
 * Ends a download from the image viewer: each outcome clears the viewer's downloading flag, then
 * reports through FolderDialogs.downloaded with the saved path, or with null on error so the
 * generic error alert appears instead.
 */
package unnamed;

import tortara.net.PinterestImageDownloadOperation;
import tortara.ui.screen.PinterestImageViewer;

/** Reports the viewer's download. */
public final class ImageDownloadCallback implements PinterestImageDownloadOperation.Listener {
    private final PinterestImageViewer viewer;

    public ImageDownloadCallback(PinterestImageViewer viewer) {
        this.viewer = viewer;
    }

    public void onDownloaded(String path) {
        PinterestImageViewer.setDownloading(viewer, false);
        FolderDialogs.downloaded(PinterestImageViewer.navigatorOf(viewer), path);
    }

    public void onError(Exception e) {
        PinterestImageViewer.setDownloading(viewer, false);
        FolderDialogs.downloaded(PinterestImageViewer.navigatorOf(viewer), null);
    }
}
