/*
 * Runs after the vault password is accepted and moves each selected note into the vault by id, one
 * manager call per note. It then runs the multi-select screen's done callback if set, returns to
 * returnTo and confirms. Any exception shows its text in an error alert.
 */
package unnamed;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Displayable;

import tortara.store.NotesManager;
import tortara.ui.screen.NotesMultiSelectScreen;
import tortara.util.Lang;

/** Runs after the vault password was given: moves the ticked notes into the vault. */
public final class NoteVaultConfirm implements Runnable {
    private final NotesMultiSelectScreen screen;
    private final NotesManager.Note[] selected;
    private final Displayable returnTo;

    public NoteVaultConfirm(NotesMultiSelectScreen screen, NotesManager.Note[] selected, Displayable returnTo) {
        this.screen = screen;
        this.selected = selected;
        this.returnTo = returnTo;
    }

    public void run() {
        // A failure partway leaves the notes moved before it in the vault and skips the
        // navigation.
        try {
            for (int i = 0; i < selected.length; i++) {
                NotesManager.getInstance().moveToVault(selected[i].id);
            }
            Runnable onDone = NotesMultiSelectScreen.onDoneOf(screen);
            if (onDone != null) {
                onDone.run();
            }
            screen.navigator.backTo(returnTo);
            // The count shown is selected.length, the number requested.
            screen.navigator.showAlert(Lang.tr("vault.moved_many", String.valueOf(selected.length)), AlertType.CONFIRMATION);
        } catch (Exception e) {
            screen.navigator.showAlert(e.toString(), AlertType.ERROR);
        }
    }
}
