package unnamed;

import tortara.ui.screen.WattpadLibraryScreen;

/**
 * Run after entries were removed or archived from the select screen.
 */
public final class LibrarySelectionCallback implements Runnable {
    private final WattpadLibraryScreen screen;

    public LibrarySelectionCallback(WattpadLibraryScreen screen) {
        this.screen = screen;
    }

    public void run() {
        screen.reload();
    }
}
