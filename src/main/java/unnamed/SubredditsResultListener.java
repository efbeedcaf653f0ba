/*
 * Listener for a subreddit search. On a reply it clears the search screen's loading state and
 * shows any error message the reply carries. It shows an info alert when no subreddits are parsed;
 * otherwise it pushes a results screen holding the parsed list. A failed request clears loading
 * and shows a generic error alert.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.AlertType;

import tortara.net.HttpTextOperation;
import tortara.net.RedditApi;
import tortara.ui.Navigator;
import tortara.ui.screen.RedditResultsScreen;
import tortara.ui.screen.RedditScreen;
import tortara.util.Lang;

/**
 * Result of a subreddit search: opens the list of subreddits found.
 */
public final class SubredditsResultListener implements HttpTextOperation.Listener {
    private final RedditScreen screen;
    private final String query;

    public SubredditsResultListener(RedditScreen screen, String query) {
        this.screen = screen;
        this.query = query;
    }

    public void onText(String text) {
        RedditScreen.setLoading(screen, false);
        Navigator navigator = screen.navigator;
        // A non-empty string from parseError is shown as it is and ends the handling before any
        // items are parsed, so an error reply never shows as an empty result.
        String error = RedditApi.parseError(text);
        if (error.length() > 0) {
            navigator.showAlert(error, AlertType.ERROR);
            return;
        }
        Vector items = RedditApi.parseSubreddits(text);
        // An empty parsed list gives the translated empty message instead of an empty results
        // screen.
        if (items.size() == 0) {
            navigator.showAlert(Lang.tr("reddit.empty"), AlertType.INFO);
            return;
        }
        // Subreddit lists have no further pages, so no bookmark is passed on.
        navigator.forward(new RedditResultsScreen(navigator, RedditResultsScreen.SOURCE_SEARCH_SUBREDDITS,
                query, query, "", Lang.tr("reddit.results_subreddits", query), items, ""));
    }

    /**
     * Loading is cleared here as well, so the search screen is not left busy after a failed
     * request; the exception's text is not shown.
     */
    public void onError(Exception e) {
        RedditScreen.setLoading(screen, false);
        screen.navigator.showAlert(Lang.tr("status.error"), AlertType.ERROR);
    }
}
