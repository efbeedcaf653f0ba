/*
 * Handles the Cancel command of the profile's posts loading alert by clearing the profile screen's
 * loading flag. The command and displayable are ignored, so any command sent here does the same.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import tortara.ui.screen.RedditProfileScreen;

/**
 * Cancel of the profile's posts loading alert.
 */
public final class ProfilePostsCancelListener implements CommandListener {
    private final RedditProfileScreen screen;

    public ProfilePostsCancelListener(RedditProfileScreen screen) {
        this.screen = screen;
    }

    public void commandAction(Command c, Displayable d) {
        RedditProfileScreen.setLoading(screen, false);
    }
}
