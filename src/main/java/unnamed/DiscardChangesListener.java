package unnamed;

import tortara.ui.screen.RedditSettingsScreen;

/**
 * OK of "discard changes": leaves the Reddit settings without saving.
 */
public final class DiscardChangesListener implements Runnable {
    private final RedditSettingsScreen screen;

    public DiscardChangesListener(RedditSettingsScreen screen) {
        this.screen = screen;
    }

    public void run() {
        screen.navigator.back();
    }
}
