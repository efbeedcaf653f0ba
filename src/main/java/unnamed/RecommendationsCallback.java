/*
 * Handles the response of a Wattpad recommendations request for a story screen. The stories are
 * parsed, and an empty list or a failed request gives an alert. Otherwise a results screen opens,
 * keyed by the story's id and passed false as its last argument.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.AlertType;

import tortara.net.HttpTextOperation;
import tortara.net.WattpadApi;
import tortara.store.SettingsManager;
import tortara.ui.Navigator;
import tortara.ui.screen.WattpadResultsScreen;
import tortara.ui.screen.WattpadStoryScreen;
import tortara.util.Lang;

/**
 * Recommendations of a story, shown as a story list without paging.
 */
public final class RecommendationsCallback implements HttpTextOperation.Listener {
    private final WattpadStoryScreen screen;

    public RecommendationsCallback(WattpadStoryScreen screen) {
        this.screen = screen;
    }

    public void onText(String text) {
        // The flag given to the parser is true only when the current Wattpad mature setting equals
        // 1.
        Vector stories = WattpadApi.parseRecommendations(text,
                SettingsManager.getInstance().getCurrentWattpadMature() == 1);
        // An empty list shows an informational alert instead of opening a screen with no rows.
        if (stories.size() == 0) {
            screen.navigator.showAlert(Lang.tr("wattpad.recommendations_empty"), AlertType.INFO);
            return;
        }
        Navigator navigator = screen.navigator;
        navigator.forward(new WattpadResultsScreen(navigator, WattpadResultsScreen.SOURCE_RECOMMENDATIONS,
                WattpadStoryScreen.storyIdOf(screen), Lang.tr("wattpad.recommendations_title"), stories, false));
    }

    public void onError(Exception e) {
        screen.navigator.showAlert(Lang.tr("wattpad.error"), AlertType.ERROR);
    }
}
