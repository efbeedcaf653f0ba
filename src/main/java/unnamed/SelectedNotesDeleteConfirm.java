/*
 * Runnable run once deleting several notes is accepted. It deletes each given note by id through
 * the note store, runs the screen's optional done hook, then goes back and shows the count.
 */
package unnamed;

import javax.microedition.lcdui.AlertType;

import tortara.store.NotesManager;
import tortara.ui.screen.NotesMultiSelectScreen;
import tortara.util.Lang;

/** Deletes the ticked notes, refreshes the list below and leaves the select screen. */
public final class SelectedNotesDeleteConfirm implements Runnable {
    private final NotesMultiSelectScreen screen;
    private final NotesManager.Note[] selected;

    public SelectedNotesDeleteConfirm(NotesMultiSelectScreen screen, NotesManager.Note[] selected) {
        this.screen = screen;
        this.selected = selected;
    }

    public void run() {
        try {
            // Notes are deleted one at a time. If one delete throws, the notes before it stay
            // deleted, and the catch shows the error in place of the count.
            for (int i = 0; i < selected.length; i++) {
                NotesManager.getInstance().delete(selected[i].id);
            }
            Runnable onDone = NotesMultiSelectScreen.onDoneOf(screen);
            if (onDone != null) {
                onDone.run();
            }
            // The number shown is the length of the array that was passed in.
            screen.navigator.backAndShowAlert(Lang.tr("bulk.notes_deleted", String.valueOf(selected.length)), AlertType.CONFIRMATION);
        } catch (Exception e) {
            // On failure the select screen is not left, since only an alert is shown.
            screen.navigator.showAlert(e.toString(), AlertType.ERROR);
        }
    }
}
