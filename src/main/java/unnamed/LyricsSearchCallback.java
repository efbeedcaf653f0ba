/*
 * Turns a lyrics search reply into a results screen. The reply is parsed into rows and the wait
 * alert is closed. A null parse shows a no-results notice. Otherwise a results screen is pushed
 * with the query, the rows and the search screen's origin key.
 */
package unnamed;

import javax.microedition.lcdui.AlertType;

import tortara.net.HttpTextOperation;
import tortara.net.LyricsApi;
import tortara.ui.screen.LyricsResultsScreen;
import tortara.ui.screen.LyricsSearchScreen;
import tortara.util.Lang;

/** Shows the search's results list, or an alert when nothing was found. */
public class LyricsSearchCallback implements HttpTextOperation.Listener {
    private final LyricsSearchScreen screen;
    private final String query;

    public LyricsSearchCallback(LyricsSearchScreen screen, String query) {
        this.screen = screen;
        this.query = query;
    }

    public void onText(String text) {
        String[][] rows = LyricsApi.parseSearch(text);
        screen.navigator.dismissAlert();
        // Only null counts as no results here; an empty array would still open the results screen.
        if (rows == null) {
            screen.navigator.showAlert(Lang.tr("lyrics.no_results"), AlertType.INFO);
            return;
        }
        screen.navigator.forward(new LyricsResultsScreen(screen.navigator, query, rows,
                LyricsSearchScreen.originKeyOf(screen)));
    }

    public void onError(Exception e) {
        screen.navigator.dismissAlert();
        screen.navigator.showAlert(Lang.tr("lyrics.search_error"), AlertType.ERROR);
    }
}
