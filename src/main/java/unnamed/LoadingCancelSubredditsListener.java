package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import tortara.ui.screen.RedditScreen;

/**
 * Cancel of the Reddit search's loading alert: the form accepts a new search.
 */
public final class LoadingCancelSubredditsListener implements CommandListener {
    private final RedditScreen screen;

    public LoadingCancelSubredditsListener(RedditScreen screen) {
        this.screen = screen;
    }

    public void commandAction(Command c, Displayable d) {
        RedditScreen.setLoading(screen, false);
    }
}
