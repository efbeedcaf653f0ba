/*
 * Receives the board lookup reply for a pinterest.com link and opens a PinterestBoardScreen on the
 * parsed board. If parseBoard returns null, the current alert is dismissed and a link error is
 * reported. A failed request goes to PinterestLinks.reportFailure instead.
 */
package unnamed;

import tortara.net.HttpTextOperation;
import tortara.net.PinterestApi;
import tortara.ui.Navigator;
import tortara.ui.PinterestLinks;
import tortara.ui.screen.PinterestBoardScreen;

/** Opens the board a pinterest.com link names, once its lookup arrives. */
public final class BoardLookupCallback implements HttpTextOperation.Listener {
    private final Navigator navigator;

    public BoardLookupCallback(Navigator navigator) {
        this.navigator = navigator;
    }

    public void onText(String text) {
        String[] board = PinterestApi.parseBoard(text);
        if (board == null) {
            navigator.dismissAlert();
            PinterestLinks.reportLinkError(navigator);
            return;
        }
        // The board is passed as the String[] from parseBoard.
        navigator.forward(new PinterestBoardScreen(navigator, board));
    }

    public void onError(Exception e) {
        PinterestLinks.reportFailure(navigator);
    }
}
