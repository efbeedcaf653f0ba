/*
 * Clears the post screen's loading flag when its downloading alert is cancelled.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import tortara.ui.screen.RedditPostScreen;

/**
 * Cancel of the post's "downloading" alert.
 */
public final class PostDownloadCancelListener implements CommandListener {
    private final RedditPostScreen screen;

    public PostDownloadCancelListener(RedditPostScreen screen) {
        this.screen = screen;
    }

    /**
     * Any command of the alert counts as cancel; the command and displayable are not examined.
     */
    public void commandAction(Command c, Displayable d) {
        RedditPostScreen.setLoading(screen, false);
    }
}
