package unnamed;

import tortara.ui.screen.FileBrowserScreen;
import tortara.ui.screen.MultiFileSelectScreen;

/** Copies or moves the chosen files into the folder picked in the browser. */
public class FileTransferTarget implements FileBrowserScreen.Target {
    private final MultiFileSelectScreen screen;
    private final String[] paths;
    private final boolean move;

    public FileTransferTarget(MultiFileSelectScreen screen, String[] paths, boolean move) {
        this.screen = screen;
        this.paths = paths;
        this.move = move;
    }

    public void onDirectoryPicked(String directoryUrl) {
        MultiFileSelectScreen.startTransferOf(screen, paths, directoryUrl, move);
    }
}
