/*
 * Lists the titles of the stored notes, read once when the picker is built, and on selection hands
 * the chosen note's text to MPGramShare.importSessionNote; back calls
 * MPGramShare.closeSessionNotePicker.
 */
package tortara;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import tortara.store.NotesManager;
import tortara.util.Lang;

import unnamed.MPGramShare;

/**
 * MPGram-only picker for importing a stored note as an MPGram session.
 */
public final class MPGramSessionNotePicker extends List implements CommandListener {
    /**
     * This initializer runs before the constructor's loop, so the rows appended there line up
     * one-to-one with this array.
     */
    private final NotesManager.Note[] notes = NotesManager.getInstance().getNotes();

    public MPGramSessionNotePicker() {
        super(Lang.tr("mpgram.import_session_note"), List.IMPLICIT);
        for (int i = 0; i < notes.length; i++) {
            append(notes[i].title, null);
        }
        addCommand(tortara.ui.Commands.back());
        setCommandListener(this);
    }

    public void commandAction(final Command c, final Displayable d) {
        if (c == List.SELECT_COMMAND) {
            final int idx = getSelectedIndex();
            // Skips the import when getSelectedIndex reports -1 for no selection.
            if (idx >= 0 && idx < notes.length) {
                MPGramShare.importSessionNote(notes[idx].text);
            }
        } else if (c == tortara.ui.Commands.back()) {
            MPGramShare.closeSessionNotePicker();
        }
    }
}
