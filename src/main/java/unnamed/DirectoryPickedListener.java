package unnamed;

import tortara.ui.screen.FileBrowserScreen;
import tortara.ui.screen.TextSaveScreen;

/**
 * Folder picked for "save page to a file": asks for the file name next.
 */
public final class DirectoryPickedListener implements FileBrowserScreen.Target {
    private final TextSaveScreen screen;
    private final boolean encrypt;

    public DirectoryPickedListener(TextSaveScreen screen, boolean encrypt) {
        this.screen = screen;
        this.encrypt = encrypt;
    }

    public void onDirectoryPicked(String directoryUrl) {
        TextSaveScreen.promptFileName(screen, directoryUrl, encrypt);
    }
}
