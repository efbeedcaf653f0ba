/*
 * Answers the story request behind continue reading: the raw reply text goes with the saved entry
 * array straight to WattpadScreen.openLatest, and a failure only shows a translated error alert
 * without the exception's details.
 */
package unnamed;

import javax.microedition.lcdui.AlertType;

import tortara.net.HttpTextOperation;
import tortara.ui.screen.WattpadScreen;
import tortara.util.Lang;

/**
 * Story reply for "continue reading": opens the reader at the saved place.
 */
public final class LatestStoryCallback implements HttpTextOperation.Listener {
    private final WattpadScreen screen;
    private final String[] entry;

    public LatestStoryCallback(WattpadScreen screen, String[] entry) {
        this.screen = screen;
        this.entry = entry;
    }

    public void onText(String text) {
        WattpadScreen.openLatest(screen, entry, text);
    }

    public void onError(Exception e) {
        screen.navigator.showAlert(Lang.tr("wattpad.error"), AlertType.ERROR);
    }
}
