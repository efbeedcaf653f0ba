/*
 * Handles the profile reply for a WattpadAuthorScreen: the reply is parsed with
 * WattpadApi.parseUserDetails and written into the screen's content item. A blank result and a
 * failed request both leave the not-found text in the item; the first shows an info alert, the
 * second an error alert. On success the current alert is dismissed.
 */
package unnamed;

import javax.microedition.lcdui.AlertType;

import tortara.net.HttpTextOperation;
import tortara.net.WattpadApi;
import tortara.ui.screen.WattpadAuthorScreen;
import tortara.util.Lang;

/**
 * Profile reply: fills the author screen.
 */
public final class AuthorProfileLoaded implements HttpTextOperation.Listener {
    private final WattpadAuthorScreen screen;

    public AuthorProfileLoaded(WattpadAuthorScreen screen) {
        this.screen = screen;
    }

    public void onText(String text) {
        String details = WattpadApi.parseUserDetails(text);
        // Trimming makes a result of only whitespace count as not found.
        if (details.trim().length() == 0) {
            WattpadAuthorScreen.contentOf(screen).setText(Lang.tr("wattpad.user_not_found"));
            screen.navigator.showAlert(Lang.tr("wattpad.user_not_found"), AlertType.INFO);
        } else {
            WattpadAuthorScreen.contentOf(screen).setText(details);
            screen.navigator.dismissAlert();
        }
    }

    public void onError(Exception e) {
        WattpadAuthorScreen.contentOf(screen).setText(Lang.tr("wattpad.user_not_found"));
        screen.navigator.showAlert(Lang.tr("wattpad.error"), AlertType.ERROR);
    }
}
