/*
 * Listener for the story request made when a search result is picked. In both outcomes it first
 * clears the results screen's loading state, then either shows the story with its reply text or
 * shows a generic error alert.
 */
package unnamed;

import javax.microedition.lcdui.AlertType;

import tortara.net.HttpTextOperation;
import tortara.ui.screen.WattpadResultsScreen;
import tortara.util.Lang;

/**
 * Story reply for a picked result: opens its chapter list.
 */
public final class StoryTextCallback implements HttpTextOperation.Listener {
    private final WattpadResultsScreen screen;
    private final String[] story;

    public StoryTextCallback(WattpadResultsScreen screen, String[] story) {
        this.screen = screen;
        this.story = story;
    }

    public void onText(String text) {
        // Loading is cleared before showStory runs, so the screen is no longer marked busy even if
        // showing the story throws.
        WattpadResultsScreen.setLoading(screen, false);
        WattpadResultsScreen.showStory(screen, story, text);
    }

    public void onError(Exception e) {
        WattpadResultsScreen.setLoading(screen, false);
        screen.navigator.showAlert(Lang.tr("wattpad.error"), AlertType.ERROR);
    }
}
