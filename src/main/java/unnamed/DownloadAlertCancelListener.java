package unnamed;

import tortara.ui.screen.PinterestImageViewer;

/** Lets the viewer download again once the wait is dismissed. */
public final class DownloadAlertCancelListener implements Runnable {
    private final PinterestImageViewer viewer;

    public DownloadAlertCancelListener(PinterestImageViewer viewer) {
        this.viewer = viewer;
    }

    public void run() {
        PinterestImageViewer.setDownloading(viewer, false);
    }
}
