/*
 * Listener for the library's synopsis request. It clears the library screen's loading state, then
 * shows the story description parsed from the reply in an info alert; a failed request shows a
 * generic error.
 */
package unnamed;

import javax.microedition.lcdui.AlertType;

import tortara.net.HttpTextOperation;
import tortara.net.WattpadApi;
import tortara.ui.screen.WattpadLibraryScreen;
import tortara.util.Lang;

/**
 * Story reply for the library's synopsis command.
 */
public final class SynopsisLoaded implements HttpTextOperation.Listener {
    private final WattpadLibraryScreen screen;

    public SynopsisLoaded(WattpadLibraryScreen screen) {
        this.screen = screen;
    }

    public void onText(String text) {
        WattpadLibraryScreen.setLoading(screen, false);
        // An empty parsed description falls back to the empty-story message rather than a blank
        // alert.
        String description = WattpadApi.parseDescription(text);
        screen.navigator.showAlert(
                description.length() == 0 ? Lang.tr("wattpad.empty") : description, AlertType.INFO);
    }

    public void onError(Exception e) {
        WattpadLibraryScreen.setLoading(screen, false);
        screen.navigator.showAlert(Lang.tr("wattpad.error"), AlertType.ERROR);
    }
}
