/*
 * Handles the reply to a request for a user's pins or boards, chosen by the boards flag fixed at
 * construction. Each reply clears the screen's loading flag, then either shows an alert or opens a
 * results screen built from the parsed items, the user name and the paging bookmark parsed from
 * the same text.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.AlertType;

import tortara.net.HttpTextOperation;
import tortara.net.PinterestApi;
import tortara.ui.Navigator;
import tortara.ui.screen.PinterestResultsScreen;
import tortara.ui.screen.PinterestUserScreen;
import tortara.util.Lang;

/** Opens a user's pins or boards. */
public final class ItemsLoadCallback implements HttpTextOperation.Listener {
    private final PinterestUserScreen screen;
    private final boolean boards;

    public ItemsLoadCallback(PinterestUserScreen screen, boolean boards) {
        this.screen = screen;
        this.boards = boards;
    }

    public void onText(String text) {
        PinterestUserScreen.setLoading(screen, false);
        Navigator navigator = screen.navigator;
        // The reply is parsed for both an error and items; a non-empty error wins as an ERROR
        // alert, and no error with zero items gives the INFO alert for empty results.
        String error = PinterestApi.parseError(text);
        Vector items = boards ? PinterestApi.parseBoards(text) : PinterestApi.parsePins(text);
        if (error.length() > 0 || items.size() == 0) {
            navigator.dismissAlert();
            navigator.showAlert(error.length() > 0 ? error : Lang.tr("pinterest.empty"),
                    error.length() > 0 ? AlertType.ERROR : AlertType.INFO);
            return;
        }
        // Only reached with no error and at least one item.
        String username = PinterestUserScreen.usernameOf(screen);
        navigator.forward(new PinterestResultsScreen(navigator,
                boards ? PinterestResultsScreen.SOURCE_USER_BOARDS : PinterestResultsScreen.SOURCE_USER_PINS,
                username, "", Lang.tr(boards ? "pinterest.user_boards" : "pinterest.user_pins", username),
                items, PinterestApi.parseBookmark(text)));
    }

    public void onError(Exception e) {
        PinterestUserScreen.setLoading(screen, false);
        // A failed request shows one generic translated error, whatever the exception was.
        screen.navigator.dismissAlert();
        screen.navigator.showAlert(Lang.tr("pinterest.error"), AlertType.ERROR);
    }
}
