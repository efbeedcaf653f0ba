/*
 * Runnable for an accepted vault delete. It removes the note by id, reloads the vault list and
 * signals that its data changed, or shows the exception text if any step throws.
 */
package unnamed;

import javax.microedition.lcdui.AlertType;

import tortara.store.NotesManager;
import tortara.ui.screen.VaultScreen;

/** Deletes a vault note once the confirmation is accepted. */
public final class VaultNoteDeleteConfirm implements Runnable {
    private final VaultScreen screen;
    private final NotesManager.Note note;

    public VaultNoteDeleteConfirm(VaultScreen screen, NotesManager.Note note) {
        this.screen = screen;
        this.note = note;
    }

    public void run() {
        try {
            NotesManager.getInstance().delete(note.id);
            // The reload and the change signal come after the delete, so they run only when the
            // delete returned normally.
            VaultScreen.reloadItems(screen);
            VaultScreen.notifyDataChanged(screen);
        } catch (Exception e) {
            VaultScreen.navigatorOf(screen).showAlert(e.toString(), AlertType.ERROR);
        }
    }
}
