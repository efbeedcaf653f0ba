package unnamed;

import tortara.store.NotesManager;
import tortara.ui.screen.FileBrowserScreen;
import tortara.ui.screen.NotesMultiSelectScreen;

/** The folder picked for a notes export: ask for the file name next. */
public final class NoteExportTarget implements FileBrowserScreen.Target {
    private final NotesMultiSelectScreen screen;
    private final NotesManager.Note[] selected;

    public NoteExportTarget(NotesMultiSelectScreen screen, NotesManager.Note[] selected) {
        this.screen = screen;
        this.selected = selected;
    }

    public void onDirectoryPicked(String directoryUrl) {
        NotesMultiSelectScreen.promptFileName(screen, directoryUrl, selected);
    }
}
