/*
 * Edits a note's text in a full-screen TextBox and writes it through NotesManager: Save creates or
 * updates the note, runs onClose and returns with a confirmation, while Back compares the text
 * with what the editor started from and asks before discarding a difference.
 */
package tortara.ui.screen;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import tortara.store.NotesManager;
import tortara.ui.Commands;
import tortara.ui.Navigator;
import tortara.util.Lang;

/**
 * Edits a note's text; a null note makes a new one (in the vault when asked). Blank text is not
 * saved. Back with unsaved changes asks first.
 */
public final class NoteEditorScreen extends TextBox implements CommandListener {
    private static final int MAX_SIZE = 20000;

    private final NotesManager.Note note;
    private final Navigator navigator;
    private final Runnable onClose;
    private final boolean vault;
    private final Command clearCommand;

    public NoteEditorScreen(NotesManager.Note note, Navigator navigator, Runnable onClose) {
        this(note, navigator, onClose, false);
    }

    public NoteEditorScreen(NotesManager.Note note, Navigator navigator, Runnable onClose, boolean vault) {
        // An existing note longer than MAX_SIZE raises the limit to its length, since a TextBox
        // rejects initial text longer than its maximum size.
        super(Lang.tr(note == null ? "note.new" : "note.edit"), note == null ? "" : note.text,
                note == null ? MAX_SIZE : Math.max(MAX_SIZE, note.text.length()), TextField.ANY);
        this.note = note;
        this.navigator = navigator;
        this.onClose = onClose;
        this.vault = vault;
        clearCommand = new Command(Lang.tr("note.clear"), Command.SCREEN, 2);
        addCommand(Commands.formSave());
        addCommand(clearCommand);
        addCommand(Commands.back());
        setCommandListener(this);
    }

    public void commandAction(Command c, Displayable d) {
        if (c == Commands.formSave()) {
            save();
        } else if (c == clearCommand) {
            setString("");
        } else if (c == Commands.back()) {
            // A new note starts from the empty string, so Back on an untouched new note leaves
            // without asking.
            String original = note == null ? "" : note.text;
            if (getString().equals(original)) {
                navigator.back();
            } else {
                navigator.showConfirmationAlert(Lang.tr("confirm.discard_changes"), new Runnable() {
                    public void run() {
                        navigator.back();
                    }
                });
            }
        }
    }

    private void save() {
        String text = getString();
        // Whitespace-only text just leaves: nothing is created, and an existing note keeps its
        // stored text.
        if (text.trim().length() == 0) {
            navigator.back();
            return;
        }
        try {
            NotesManager manager = NotesManager.getInstance();
            if (note == null) {
                NotesManager.Note created = manager.create(text);
                if (vault) {
                    // The vault flag is set by id after creation, so a failure here comes after
                    // the note already exists.
                    manager.setVault(created.id, true);
                }
            } else {
                // Title and custom-title flag are passed back unchanged; only the text is new.
                manager.update(note.id, note.title, text, note.customTitle);
            }
        } catch (Exception e) {
            // The editor stays up, so the typed text is not lost.
            navigator.showAlert(e.toString(), AlertType.ERROR);
            return;
        }
        // onClose runs only after a successful save, before the navigator goes back.
        if (onClose != null) {
            onClose.run();
        }
        navigator.backAndShowAlert(Lang.tr("note.saved"), AlertType.CONFIRMATION);
    }
}
