/*
 * Runs on a confirmed discard: goes back from the Pinterest settings form, leaving its edits
 * unsaved.
 */
package unnamed;

import tortara.ui.screen.PinterestSettingsScreen;

/** Leaves the settings form without saving. */
public final class ConfirmDiscardCallback implements Runnable {
    private final PinterestSettingsScreen screen;

    public ConfirmDiscardCallback(PinterestSettingsScreen screen) {
        this.screen = screen;
    }

    public void run() {
        screen.navigator.back();
    }
}
