/*
 * Listener for the story request made from a library row. Both outcomes first clear the library
 * screen's loading state. A reply is then routed by whether the library shows archived stories,
 * and an error shows a generic alert.
 */
package unnamed;

import javax.microedition.lcdui.AlertType;

import tortara.net.HttpTextOperation;
import tortara.ui.screen.WattpadLibraryScreen;
import tortara.util.Lang;

/**
 * Story reply for a library row: resumes reading, or lists the chapters of an archived story.
 */
public final class StoryOpenLoaded implements HttpTextOperation.Listener {
    private final WattpadLibraryScreen screen;
    private final String[] entry;

    public StoryOpenLoaded(WattpadLibraryScreen screen, String[] entry) {
        this.screen = screen;
        this.entry = entry;
    }

    public void onText(String text) {
        WattpadLibraryScreen.setLoading(screen, false);
        // The archived flag is read when the reply arrives, not when the request was made.
        if (WattpadLibraryScreen.isArchived(screen)) {
            WattpadLibraryScreen.showChapters(screen, entry, text);
        } else {
            WattpadLibraryScreen.resumeStory(screen, entry, text);
        }
    }

    public void onError(Exception e) {
        WattpadLibraryScreen.setLoading(screen, false);
        screen.navigator.showAlert(Lang.tr("wattpad.error"), AlertType.ERROR);
    }
}
