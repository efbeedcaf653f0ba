package unnamed;

import javax.microedition.lcdui.Image;

import tortara.net.BinaryImageLoadOperation;
import tortara.ui.screen.RedditPostScreen;
import tortara.util.Utils;

/**
 * Puts the post's image, fitted to the screen, above its text; without one the item goes.
 */
public final class PostImageLoadHandler implements BinaryImageLoadOperation.Listener {
    private final RedditPostScreen screen;

    public PostImageLoadHandler(RedditPostScreen screen) {
        this.screen = screen;
    }

    public void onImage(Image image) {
        RedditPostScreen.imageItemOf(screen).setImage(
                Utils.resizeImageToFitInside(image, screen.getWidth() - 8, screen.getHeight()));
    }

    public void onError(Exception e) {
        RedditPostScreen.removeImageItem(screen);
    }
}
