/*
 * Lists the notes held in the vault and lets the user open, create, move out of the vault, or
 * delete them, or change the vault password. The rows are rebuilt from NotesManager when the
 * screen is built and every time it is shown. The notes array is kept index-aligned with the rows,
 * so a selected row maps straight to a note. Reader, editor and delete-confirm screens get
 * callback objects holding this screen, which reload it through reloadItems. Any exception raised
 * by a command is turned into an error alert.
 */
package tortara.ui.screen;

import java.util.Vector;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import tortara.store.NotesManager;
import tortara.store.NotesManager.Note;
import tortara.ui.Commands;
import tortara.ui.Navigator;
import tortara.ui.PlayerNavHelper;
import tortara.util.Lang;

import unnamed.VaultNoteDeleteConfirm;
import unnamed.VaultRefreshOnClose;

public final class VaultScreen extends List implements CommandListener, Navigator.Notified {
    private final Navigator navigator;
    private final Command newCommand;
    private final Command removeCommand;
    private final Command deleteCommand;
    private final Command passwordCommand;
    /**
     * Same order as the list rows. When the vault is empty it has length zero while the list still
     * shows one placeholder row, so that row never maps to a note.
     */
    private Note[] notes;
    /**
     * Null until setDataChangeListener is called; notifyDataChanged does nothing while it is null.
     */
    private Runnable dataChangeListener;

    public VaultScreen(Navigator navigator) {
        super(Lang.tr("vault.title"), List.IMPLICIT);
        this.navigator = navigator;
        this.newCommand = new Command(Lang.tr("note.new"), Command.SCREEN, 1);
        this.removeCommand = new Command(Lang.tr("vault.remove"), Command.SCREEN, 3);
        this.deleteCommand = new Command(Lang.tr("note.delete"), Command.SCREEN, 4);
        this.passwordCommand = new Command(Lang.tr("vault.change_password"), Command.SCREEN, 5);
        addCommand(newCommand);
        addCommand(removeCommand);
        addCommand(deleteCommand);
        addCommand(passwordCommand);
        addCommand(Commands.back());
        addCommand(Commands.playerNowPlaying());
        setCommandListener(this);
        // Filled here so the list has rows before the first showNotify.
        populateItems();
    }

    /**
     * Rebuilds on every show, so edits made in the reader or editor appear when the user comes
     * back.
     */
    public void showNotify() {
        populateItems();
    }

    /**
     * Each branch compares against a shared or instance Command by identity. The catch keeps a
     * failing handler from propagating out of the UI callback.
     */
    public void commandAction(Command cmd, Displayable displayable) {
        try {
            if (cmd == List.SELECT_COMMAND) {
            Note note = selected();
                if (note != null) {
                    navigator.forward(new NoteReaderScreen(note, navigator, refreshOnClose()));
                }
            } else if (cmd == Commands.back()) {
                navigator.back();
            } else if (cmd == Commands.playerNowPlaying()) {
                PlayerNavHelper.showNowPlaying(navigator);
            } else if (cmd == newCommand) {
                navigator.forward(new NoteEditorScreen(null, navigator, refreshOnClose(), true));
            } else if (cmd == removeCommand) {
                removeFromVault();
            } else if (cmd == deleteCommand) {
                deleteSelected();
            } else if (cmd == passwordCommand) {
                VaultAuth.changePassword(navigator);
            }
        } catch (Exception error) {
            navigator.showAlert(error.toString(), AlertType.ERROR);
        }
    }

    /**
     * Clears all rows, then appends one per vault note in the order the manager returns them. A
     * pinned note titled "Keys" shows as "[PIN] Keys"; an unpinned one shows only its title.
     */
    private void populateItems() {
        deleteAll();
        Note[] loaded = NotesManager.getInstance().getVaultNotes();
        Vector copy = new Vector();
        for (int i = 0; i < loaded.length; i++) {
            copy.addElement(loaded[i]);
        }
        notes = new Note[copy.size()];
        for (int i = 0; i < notes.length; i++) {
            notes[i] = (Note)copy.elementAt(i);
            append((notes[i].pinned ? "[PIN] " : "") + notes[i].title, null);
        }
        if (notes.length == 0) {
            append(Lang.tr("vault.empty"), null);
        }
    }

    /**
     * Returns null when nothing is selected (index -1) or when the placeholder row is selected,
     * since notes is then empty.
     */
    private Note selected() {
        int index = getSelectedIndex();
        return notes == null || index < 0 || index >= notes.length ? null : notes[index];
    }

    /**
     * Clears the note's vault flag, reloads so the note leaves this list, tells the listener, then
     * confirms and returns here. On failure the error alert also returns here and the list is left
     * as it was.
     */
    private void removeFromVault() {
        Note note = selected();
        if (note == null) {
            return;
        }
        try {
            NotesManager.getInstance().setVault(note.id, false);
            populateItems();
            notifyDataChanged(this);
            navigator.showAlert(Lang.tr("vault.removed"), AlertType.CONFIRMATION, this);
        } catch (Exception error) {
            navigator.showAlert(error.toString(), AlertType.ERROR, this);
        }
    }

    /**
     * Only asks for confirmation; the deletion itself is left to the confirm callback, which is
     * given this screen and the note.
     */
    private void deleteSelected() {
    final Note note = selected();
    if (note == null) {
        return;
    }

    navigator.showConfirmationAlert(
        Lang.tr("note.delete_confirm", note.title),
        new VaultNoteDeleteConfirm(this, note)
    );
    }

    /**
     * Builds a fresh callback bound to this screen for each reader or editor opened.
     */
    private Runnable refreshOnClose() {
        return new VaultRefreshOnClose(this);
    }

    // Accessors used by the callback classes in the unnamed package.
    public static void reloadItems(VaultScreen screen) {
        screen.populateItems();
    }

    public static Navigator navigatorOf(VaultScreen screen) {
        return screen.navigator;
    }

    /** Runs after the vault contents change, e.g. so the notes list can refresh. */
    public void setDataChangeListener(Runnable listener) {
        dataChangeListener = listener;
    }

    public static void notifyDataChanged(VaultScreen screen) {
        if (screen.dataChangeListener != null) {
            screen.dataChangeListener.run();
        }
    }

}
