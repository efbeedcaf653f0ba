/*
 * Handles the first reply of an author's stories. The loading state is turned off first, on
 * success and on error alike. The reply is parsed using the current mature setting, and a
 * non-empty result is pushed as a user-source WattpadResultsScreen. Whether more pages exist comes
 * from the story count in the reply compared with the search limit.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.AlertType;

import tortara.net.HttpTextOperation;
import tortara.net.WattpadApi;
import tortara.store.SettingsManager;
import tortara.ui.Navigator;
import tortara.ui.screen.WattpadAuthorScreen;
import tortara.ui.screen.WattpadResultsScreen;
import tortara.util.Lang;

/**
 * First page of an author's stories, shown as a story list that pages by the user source.
 */
public final class AuthorStoriesLoaded implements HttpTextOperation.Listener {
    private final WattpadAuthorScreen screen;

    public AuthorStoriesLoaded(WattpadAuthorScreen screen) {
        this.screen = screen;
    }

    public void onText(String text) {
        WattpadAuthorScreen.setLoading(screen, false);
        Vector stories = WattpadApi.parseStories(text,
                SettingsManager.getInstance().getCurrentWattpadMature() == 1);
        if (stories.size() == 0) {
            screen.navigator.showAlert(Lang.tr("wattpad.empty"), AlertType.INFO);
            return;
        }
        // Counted on the reply text, not on the parsed vector; when it reaches getSearchLimit, for
        // example 20 with a limit of 20, the results screen is told more pages exist.
        int raw = WattpadApi.countStories(text);
        Navigator navigator = screen.navigator;
        navigator.forward(new WattpadResultsScreen(navigator, WattpadResultsScreen.SOURCE_USER,
                WattpadAuthorScreen.usernameOf(screen), Lang.tr("wattpad.user_stories"), stories,
                raw >= WattpadApi.getSearchLimit(), raw));
    }

    public void onError(Exception e) {
        WattpadAuthorScreen.setLoading(screen, false);
        screen.navigator.showAlert(Lang.tr("wattpad.error"), AlertType.ERROR);
    }
}
