/*
 * Listener for the story request made from a story link. A reply with no parts gives an info
 * alert; otherwise the raw reply text goes to a new story screen pushed on the navigator.
 */
package unnamed;

import javax.microedition.lcdui.AlertType;

import tortara.net.HttpTextOperation;
import tortara.net.WattpadApi;
import tortara.ui.Navigator;
import tortara.ui.WattpadLinks;
import tortara.ui.screen.WattpadStoryScreen;
import tortara.util.Lang;

/**
 * Story reply for a story link: opens its chapter list.
 */
public final class StoryLoadCallback implements HttpTextOperation.Listener {
    private final Navigator navigator;
    private final String storyId;

    public StoryLoadCallback(Navigator navigator, String storyId) {
        this.navigator = navigator;
        this.storyId = storyId;
    }

    public void onText(String text) {
        // The text is parsed here only to test for parts; the screen is handed the unparsed text.
        if (WattpadApi.parseParts(text).size() == 0) {
            navigator.showAlert(Lang.tr("wattpad.empty"), AlertType.INFO);
            return;
        }
        navigator.forward(new WattpadStoryScreen(navigator, storyId, text));
    }

    public void onError(Exception e) {
        // Errors go to the shared link failure path instead of a local alert.
        WattpadLinks.showFailure(navigator);
    }
}
