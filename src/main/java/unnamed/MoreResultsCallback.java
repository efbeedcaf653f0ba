package unnamed;

import javax.microedition.lcdui.AlertType;

import tortara.net.HttpTextOperation;
import tortara.ui.screen.WattpadResultsScreen;
import tortara.util.Lang;

/**
 * Next page of a story list.
 */
public final class MoreResultsCallback implements HttpTextOperation.Listener {
    private final WattpadResultsScreen screen;

    public MoreResultsCallback(WattpadResultsScreen screen) {
        this.screen = screen;
    }

    public void onText(String text) {
        WattpadResultsScreen.setLoading(screen, false);
        WattpadResultsScreen.appendMore(screen, text);
        // After the page: a no-op when it already showed an alert, which replaced the loading one.
        screen.navigator.dismissAlert();
    }

    public void onError(Exception e) {
        WattpadResultsScreen.setLoading(screen, false);
        screen.navigator.showAlert(Lang.tr("wattpad.error"), AlertType.ERROR);
    }
}
