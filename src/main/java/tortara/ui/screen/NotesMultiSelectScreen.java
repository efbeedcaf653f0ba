/*
 * Lists notes by title in a BulkSelectList and offers delete, export and vault actions on the
 * checked ones. Each action first collects the checked notes in row order and shows an info alert
 * instead when none are checked. Delete raises a confirmation, and vault first goes through
 * VaultAuth. Export opens a FileBrowserScreen whose target later calls the static promptFileName
 * to ask for a file name. onDoneOf hands the onDone callback to those callback classes.
 */
package tortara.ui.screen;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import tortara.store.NotesManager;
import tortara.ui.BulkSelectList;
import tortara.ui.Commands;
import tortara.ui.Navigator;
import tortara.util.Lang;

import unnamed.SelectedNotesDeleteConfirm;
import unnamed.NoteVaultConfirm;
import unnamed.NoteExportTarget;
import unnamed.NoteExportNameListener;

/** Multiple selection screen for local notes. */
public final class NotesMultiSelectScreen extends BulkSelectList {
    private final NotesManager.Note[] notes;

    /**
     * Not run by this class itself; the callbacks obtain it through onDoneOf.
     */
    private final Runnable onDone;

    private final Command deleteCommand = new Command(Lang.tr("note.delete_selected"), Command.SCREEN, 3);
    private final Command exportCommand = new Command(Lang.tr("note.export_selected"), Command.SCREEN, 4);
    private final Command vaultCommand = new Command(Lang.tr("vault.protect"), Command.SCREEN, 5);

    public NotesMultiSelectScreen(Navigator navigator, NotesManager.Note[] notes, Runnable onDone) {
        super(navigator, Lang.tr("note.select_multiple"), "note.select_all", "note.deselect_all");
        this.notes = notes;
        this.onDone = onDone;

        // One row per note in array order with no icon, so flag i always refers to notes[i].
        for (int i = 0; i < notes.length; i++) {
            append(notes[i].title, null);
        }

        // The base class supplies the select-all and deselect-all commands built from the keys
        // passed to super.
        installBulkCommands();
        addCommand(deleteCommand);
        addCommand(exportCommand);
        addCommand(vaultCommand);
        addCommand(Commands.back());
        setCommandListener(this);
    }

    public void commandAction(Command c, Displayable d) {
        // Back is checked first, then the base class's bulk commands, and only unhandled commands
        // reach this screen's own actions.
        if (handleBack(c)) {
            // already handled
        } else if (handleBulkCommand(c)) {
            // handled
        } else if (c == deleteCommand) {
            deleteSelected();
        } else if (c == exportCommand) {
            exportSelected();
        } else if (c == vaultCommand) {
            moveSelectedToVault();
        }
    }

    private NotesManager.Note[] getSelectedNotes() {
        boolean[] selected = selectedFlags();
        int count = 0;
        // Counting first lets the result array be sized exactly before it is filled in row order.
        for (int i = 0; i < selected.length; i++) {
            if (selected[i]) count++;
        }
        NotesManager.Note[] result = new NotesManager.Note[count];
        int index = 0;
        for (int i = 0; i < selected.length; i++) {
            if (selected[i]) {
                result[index++] = notes[i];
            }
        }
        return result;
    }

    private void deleteSelected() {
        final NotesManager.Note[] selected = getSelectedNotes();
        if (selected.length == 0) {
            navigator.showAlert(Lang.tr("bulk.select_empty"), AlertType.INFO);
            return;
        }
        navigator.showConfirmationAlert(Lang.tr("note.delete_selected_confirm"),
                new SelectedNotesDeleteConfirm(this, selected), AlertType.WARNING);
    }

    private void moveSelectedToVault() {
        final NotesManager.Note[] selected = getSelectedNotes();
        if (selected.length == 0) {
            navigator.showAlert(Lang.tr("bulk.select_empty"), AlertType.INFO);
            return;
        }
        // The screen before this one is captured before authentication pushes new screens, so the
        // vault callback can return there afterwards.
        final Displayable returnTo = navigator.getPrevious();
        VaultAuth.authenticate(navigator,
                new NoteVaultConfirm(this, selected, returnTo));
    }

    private void exportSelected() {
        final NotesManager.Note[] selected = getSelectedNotes();
        if (selected.length == 0) {
            navigator.showAlert(Lang.tr("bulk.select_empty"), AlertType.INFO);
            return;
        }
        navigator.forward(new FileBrowserScreen(navigator,
                new NoteExportTarget(this, selected)));
    }

    private void promptFileName(final String directoryUrl, final NotesManager.Note[] selected) {
        Form form = new Form(Lang.tr("note.export_filename"));
        // Pre-filled with "TortaRa.vnt"; input is limited to 100 characters of any kind.
        final TextField name = new TextField(Lang.tr("note.file_name"), "TortaRa.vnt", 100, TextField.ANY);
        form.append(name);
        form.addCommand(Commands.ok());
        form.addCommand(Commands.cancel());
        // The listener gets the directory, the notes and the text field, so it can read the typed
        // name when OK or Cancel is chosen.
        form.setCommandListener(new NoteExportNameListener(this, directoryUrl, selected, name));
        navigator.forward(form);
    }

    // Accessors used by the callback classes in the unnamed package.
    public static Runnable onDoneOf(NotesMultiSelectScreen screen) {
        return screen.onDone;
    }

    public static void promptFileName(NotesMultiSelectScreen screen, String directoryUrl, NotesManager.Note[] selected) {
        // Lets the export target open the file-name form on the given screen once a directory has
        // been chosen.
        screen.promptFileName(directoryUrl, selected);
    }
}
