/*
 * Download-manager listener for a story screen. When a download ends for the story this screen
 * shows, it refreshes the screen and rebuilds its header; downloads of other stories are ignored.
 */
package unnamed;

import tortara.store.WattpadDownloadManager;
import tortara.ui.screen.WattpadStoryScreen;

/**
 * End of a story download: the chapter markers and commands are rebuilt.
 */
public final class StoryDownloadListener implements WattpadDownloadManager.Listener {
    private final WattpadStoryScreen screen;

    public StoryDownloadListener(WattpadStoryScreen screen) {
        this.screen = screen;
    }

    public void onDownloadFinished(String storyId, int done, int failed) {
        // A null story id matches nothing, and the done and failed counts are not used here.
        if (storyId != null && storyId.equals(WattpadStoryScreen.storyIdOf(screen))) {
            screen.refresh();
            WattpadStoryScreen.updateHeader(screen);
        }
    }
}
