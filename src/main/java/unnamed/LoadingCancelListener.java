package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import tortara.ui.screen.RedditCommentsScreen;

/**
 * Cancel of the comments' loading alert: Reload may start a new request.
 */
public final class LoadingCancelListener implements CommandListener {
    private final RedditCommentsScreen screen;

    public LoadingCancelListener(RedditCommentsScreen screen) {
        this.screen = screen;
    }

    public void commandAction(Command c, Displayable d) {
        RedditCommentsScreen.setLoading(screen, false);
    }
}
