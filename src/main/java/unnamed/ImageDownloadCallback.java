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
        PinterestImageViewer._access$002(viewer, false);
        FolderDialogs.downloaded(PinterestImageViewer._access$200(viewer), path);
    }

    public void onError(Exception e) {
        PinterestImageViewer._access$002(viewer, false);
        FolderDialogs.downloaded(PinterestImageViewer._access$200(viewer), null);
    }
}
