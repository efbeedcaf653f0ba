/*
 * Shows the stored notes' titles as an implicit list and, when one is chosen, passes that note's
 * text to MPGramShare.sendNote together with the peer and top message ids given at construction;
 * the back command calls MPGramShare.closeNotePicker instead. The notes are read once in the
 * constructor, so list row i always matches notes[i], even if the store changes later.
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
 * MPGram-only picker for choosing a stored note to send to a chat.
 */
public final class MPGramNotePicker extends List implements CommandListener {
    private final String peerId;
    private final String topMessageId;
    private final NotesManager.Note[] notes;

    public MPGramNotePicker(final String peerId, final String topMessageId) {
        super(Lang.tr("mpgram.send_note"), List.IMPLICIT);
        this.peerId = peerId;
        this.topMessageId = topMessageId;
        this.notes = NotesManager.getInstance().getNotes();
        for (int i = 0; i < notes.length; i++) {
            append(notes[i].title, null);
        }
        addCommand(tortara.ui.Commands.back());
        setCommandListener(this);
    }

    public void commandAction(final Command c, final Displayable d) {
        if (c == List.SELECT_COMMAND) {
            final int idx = getSelectedIndex();
            // Skips the send when nothing is selected (-1), which happens on an empty list.
            if (idx >= 0 && idx < notes.length) {
                MPGramShare.sendNote(peerId, topMessageId, notes[idx].text);
            }
        } else if (c == tortara.ui.Commands.back()) {
            MPGramShare.closeNotePicker();
        }
    }
}
