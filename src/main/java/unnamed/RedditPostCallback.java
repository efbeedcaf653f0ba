/*
 * Handles the response of a request for a single Reddit post named by a link. A parsed error, an
 * empty list or a failed request each go to a RedditLinks error path; otherwise the first post
 * opens.
 */
package unnamed;

import java.util.Vector;

import tortara.net.HttpTextOperation;
import tortara.net.RedditApi;
import tortara.ui.Navigator;
import tortara.ui.RedditLinks;
import tortara.ui.screen.RedditPostScreen;

/**
 * Opens the post a Reddit link names, once the API has returned it.
 */
public final class RedditPostCallback implements HttpTextOperation.Listener {
    private final Navigator navigator;

    public RedditPostCallback(Navigator navigator) {
        this.navigator = navigator;
    }

    public void onText(String text) {
        Vector posts = RedditApi.parsePosts(text);
        if (RedditApi.parseError(text).length() > 0 || posts.size() == 0) {
            RedditLinks.showLinkError(navigator);
            return;
        }
        // Only the first parsed post is used; any further posts in the response are ignored.
        navigator.forward(new RedditPostScreen(navigator, (String[]) posts.elementAt(0)));
    }

    public void onError(Exception e) {
        RedditLinks.showFailure(navigator);
    }
}
