/*
 * Receives the viewer's image load result: a loaded image becomes the viewer's original and is
 * scaled to the canvas, while a failure stores a translated error text for the viewer to paint.
 */
package unnamed;

import javax.microedition.lcdui.Image;

import tortara.net.BinaryImageLoadOperation;
import tortara.ui.screen.PinterestImageViewer;
import tortara.util.Lang;

/** Hands the loaded image to the viewer, or its error text. */
public final class ImageLoadCallback implements BinaryImageLoadOperation.Listener {
    private final PinterestImageViewer viewer;

    public ImageLoadCallback(PinterestImageViewer viewer) {
        this.viewer = viewer;
    }

    public void onImage(Image image) {
        PinterestImageViewer.setOriginal(viewer, image);
        PinterestImageViewer.scaleToCanvas(viewer);
    }

    public void onError(Exception e) {
        PinterestImageViewer.setError(viewer, Lang.tr("pinterest.image_error"));
        // Only a repaint is requested here, since there is no image to scale.
        viewer.repaint();
    }
}
