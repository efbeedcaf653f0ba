/*
 * Handles the HTTP response of a subreddit post listing or an in-subreddit search on a
 * RedditScreen. Loading is cleared first on every path. An API error message, an empty post list
 * and a failed request each end in an alert, and only a non-empty parse opens a
 * RedditResultsScreen carrying the posts and the paging bookmark.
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
 * Result of a subreddit listing (SOURCE_SUBPOSTS) or a search inside a subreddit
 * (SOURCE_SEARCH_POSTS): opens the post list.
 */
public final class PostsResultListener implements HttpTextOperation.Listener {
    private final RedditScreen screen;
    private final int resultsType;
    private final String sub;
    private final String searchQuery;
    private final String title;

    public PostsResultListener(RedditScreen screen, int resultsType, String sub, String searchQuery, String title) {
        this.screen = screen;
        this.resultsType = resultsType;
        this.sub = sub;
        this.searchQuery = searchQuery;
        this.title = title;
    }

    public void onText(String text) {
        RedditScreen.setLoading(screen, false);
        Navigator navigator = screen.navigator;
        // An error reported in the response wins even if posts could also be parsed from it.
        String error = RedditApi.parseError(text);
        if (error.length() > 0) {
            navigator.showAlert(error, AlertType.ERROR);
            return;
        }
        Vector posts = RedditApi.parsePosts(text);
        if (posts.size() == 0) {
            navigator.showAlert(Lang.tr("reddit.empty"), AlertType.INFO);
            return;
        }
        // Only the subreddit listing passes a sort of "new"; any other results type gets an empty
        // sort string.
        navigator.forward(new RedditResultsScreen(navigator, resultsType, sub, searchQuery,
                resultsType == RedditResultsScreen.SOURCE_SUBPOSTS ? "new" : "", title, posts,
                RedditApi.parseBookmark(text)));
    }

    public void onError(Exception e) {
        RedditScreen.setLoading(screen, false);
        screen.navigator.showAlert(Lang.tr("reddit.error_posts"), AlertType.ERROR);
    }
}
