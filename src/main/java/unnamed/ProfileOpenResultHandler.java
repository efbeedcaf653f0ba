/*
 * Turns the response of a Reddit profile request into a new RedditProfileScreen pushed on the
 * navigator. If parsing gives null or the request fails, an error alert is shown instead. No
 * loading state is touched here.
 */
package unnamed;

import javax.microedition.lcdui.AlertType;

import tortara.net.HttpTextOperation;
import tortara.net.RedditApi;
import tortara.ui.Navigator;
import tortara.ui.screen.RedditProfileScreen;
import tortara.util.Lang;

/**
 * Opens a user's or subreddit's profile once the API has returned it.
 */
public final class ProfileOpenResultHandler implements HttpTextOperation.Listener {
    private final Navigator navigator;
    /**
     * True for a user profile, false for a subreddit; passed on to the profile screen unchanged.
     */
    private final boolean user;
    private final String name;

    public ProfileOpenResultHandler(Navigator navigator, boolean user, String name) {
        this.navigator = navigator;
        this.user = user;
        this.name = name;
    }

    public void onText(String text) {
        String[] profile = RedditApi.parseProfile(text);
        // Falls back to the localized profile error when the response carries no error text.
        if (profile == null) {
            String error = RedditApi.parseError(text);
            navigator.showAlert(error.length() > 0 ? error : Lang.tr("reddit.profile_error"), AlertType.ERROR);
            return;
        }
        navigator.forward(RedditProfileScreen.create(navigator, user, name, profile));
    }

    public void onError(Exception e) {
        navigator.showAlert(Lang.tr("reddit.profile_error"), AlertType.ERROR);
    }
}
