/*
 * Handles the Cancel command of the translating alert by clearing the post screen's loading flag.
 * The command and displayable passed in are ignored, so any command routed here does the same.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import tortara.ui.screen.RedditPostScreen;

/**
 * Cancel of the post's "translating" alert.
 */
public final class PostTranslateCancelListener implements CommandListener {
    private final RedditPostScreen screen;

    public PostTranslateCancelListener(RedditPostScreen screen) {
        this.screen = screen;
    }

    public void commandAction(Command c, Displayable d) {
        RedditPostScreen.setLoading(screen, false);
    }
}
