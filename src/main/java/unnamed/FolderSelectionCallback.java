package unnamed;

import tortara.ui.screen.PinterestFolderScreen;

/** Rebuilds the folder list after a multi-select change. */
public final class FolderSelectionCallback implements Runnable {
    private final PinterestFolderScreen screen;

    public FolderSelectionCallback(PinterestFolderScreen screen) {
        this.screen = screen;
    }

    public void run() {
        PinterestFolderScreen.reload(screen);
    }
}
