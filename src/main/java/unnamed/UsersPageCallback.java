package unnamed;

import javax.microedition.lcdui.AlertType;

import tortara.net.HttpTextOperation;
import tortara.ui.screen.WattpadUsersScreen;
import tortara.util.Lang;

/**
 * Next page of a user search.
 */
public final class UsersPageCallback implements HttpTextOperation.Listener {
    private final WattpadUsersScreen screen;

    public UsersPageCallback(WattpadUsersScreen screen) {
        this.screen = screen;
    }

    public void onText(String text) {
        WattpadUsersScreen.setLoading(screen, false);
        if (text == null || text.trim().length() == 0) {
            screen.navigator.showAlert(Lang.tr("wattpad.empty"), AlertType.INFO);
        } else {
            WattpadUsersScreen.appendMore(screen, text);
        }
        // After the page: a no-op when it already showed an alert, which replaced the loading one.
        screen.navigator.dismissAlert();
    }

    public void onError(Exception e) {
        WattpadUsersScreen.setLoading(screen, false);
        screen.navigator.showAlert(Lang.tr("wattpad.error"), AlertType.ERROR);
    }
}
