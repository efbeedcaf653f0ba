/*
 * Handles the posts request started from a RedditProfileScreen. Loading is cleared first, and an
 * API error or a failed request ends in an alert. Otherwise a RedditResultsScreen opens for the
 * profile's name with the stored source, sort and title.
 */
package unnamed;

import javax.microedition.lcdui.AlertType;

import tortara.net.HttpTextOperation;
import tortara.net.RedditApi;
import tortara.ui.Navigator;
import tortara.ui.screen.RedditProfileScreen;
import tortara.ui.screen.RedditResultsScreen;
import tortara.util.Lang;

/**
 * Opens the posts of a user (SOURCE_USER_POSTS) or subreddit (SOURCE_SUBPOSTS) from its profile.
 */
public final class ProfilePostsResultHandler implements HttpTextOperation.Listener {
    private final RedditProfileScreen screen;
    private final int source;
    private final String sort;
    private final String title;

    public ProfilePostsResultHandler(RedditProfileScreen screen, int source, String sort, String title) {
        this.screen = screen;
        this.source = source;
        this.sort = sort;
        this.title = title;
    }

    public void onText(String text) {
        RedditProfileScreen.setLoading(screen, false);
        Navigator navigator = screen.navigator;
        String error = RedditApi.parseError(text);
        if (error.length() > 0) {
            navigator.showAlert(error, AlertType.ERROR);
            return;
        }
        // No check for an empty list is made here, so zero parsed posts still open the results
        // screen. The search query is passed as an empty string.
        navigator.forward(new RedditResultsScreen(navigator, source, RedditProfileScreen.nameOf(screen), "",
                sort, title, RedditApi.parsePosts(text), RedditApi.parseBookmark(text)));
    }

    public void onError(Exception e) {
        RedditProfileScreen.setLoading(screen, false);
        screen.navigator.showAlert(Lang.tr("reddit.error_posts"), AlertType.ERROR);
    }
}
