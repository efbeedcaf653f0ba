package unnamed;

import javax.microedition.lcdui.Image;

import tortara.net.BinaryImageLoadOperation;
import tortara.ui.screen.PinterestPinScreen;
import tortara.util.Utils;

/** Puts the loaded pin image, fitted to the screen, above the details. */
public final class PinImageLoadCallback implements BinaryImageLoadOperation.Listener {
    private final PinterestPinScreen screen;

    public PinImageLoadCallback(PinterestPinScreen screen) {
        this.screen = screen;
    }

    public void onImage(Image image) {
        int w = screen.getWidth() - 8;
        PinterestPinScreen.imageItemOf(screen).setImage(Utils.resizeImageToFit(image, w, screen.getHeight() * 2 / 3));
    }

    public void onError(Exception e) {
        // the details stay without an image
    }
}
