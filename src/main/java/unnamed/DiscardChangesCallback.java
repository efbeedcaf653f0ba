package unnamed;

import tortara.ui.screen.WattpadSettingsScreen;

/**
 * Confirmed "discard changes": leaves the settings without saving.
 */
public final class DiscardChangesCallback implements Runnable {
    private final WattpadSettingsScreen screen;

    public DiscardChangesCallback(WattpadSettingsScreen screen) {
        this.screen = screen;
    }

    public void run() {
        screen.navigator.back();
    }
}
