/*
 * Listener for the first page of a story search. The reply text and the query go to the search
 * screen to show results, and a failure shows a generic error alert.
 */
package unnamed;

import javax.microedition.lcdui.AlertType;

import tortara.net.HttpTextOperation;
import tortara.ui.screen.WattpadScreen;
import tortara.util.Lang;

/**
 * First page of a story search.
 */
public final class StorySearchCallback implements HttpTextOperation.Listener {
    private final WattpadScreen screen;
    private final String query;

    public StorySearchCallback(WattpadScreen screen, String query) {
        this.screen = screen;
        this.query = query;
    }

    public void onText(String text) {
        WattpadScreen.showResults(screen, query, text);
    }

    public void onError(Exception e) {
        // The exception itself is not shown; the alert carries a fixed translated message.
        screen.navigator.showAlert(Lang.tr("wattpad.error"), AlertType.ERROR);
    }
}
