/*
 * Receives the avatar image for a PinterestUserScreen and puts it into the screen's avatar item,
 * scaled to fit 96 by 96 with its aspect ratio kept; on error the item is left unchanged.
 */
package unnamed;

import javax.microedition.lcdui.Image;

import tortara.net.BinaryImageLoadOperation;
import tortara.ui.screen.PinterestUserScreen;
import tortara.util.Utils;

/** Shows the loaded avatar on the user screen. */
public final class AvatarLoadCallback implements BinaryImageLoadOperation.Listener {
    private final PinterestUserScreen screen;

    public AvatarLoadCallback(PinterestUserScreen screen) {
        this.screen = screen;
    }

    public void onImage(Image image) {
        // resizeImageToFit also enlarges, so a 48x48 avatar is shown at 96x96.
        PinterestUserScreen.avatarItemOf(screen).setImage(Utils.resizeImageToFit(image, 96, 96));
    }

    public void onError(Exception e) {
        // no avatar
    }
}
