package unnamed;

import javax.microedition.lcdui.Image;

import tortara.net.BinaryImageLoadOperation;
import tortara.ui.screen.RedditProfileScreen;
import tortara.util.Utils;

/**
 * Puts the profile's icon, fitted to the screen, above its details; without one the item goes.
 */
public final class ProfileImageLoadHandler implements BinaryImageLoadOperation.Listener {
    private final RedditProfileScreen screen;

    public ProfileImageLoadHandler(RedditProfileScreen screen) {
        this.screen = screen;
    }

    public void onImage(Image image) {
        RedditProfileScreen.imageItemOf(screen).setImage(
                Utils.resizeImageToFitInside(image, screen.getWidth() - 8, screen.getHeight()));
    }

    public void onError(Exception e) {
        RedditProfileScreen.removeImageItem(screen);
    }
}
