/*
 * Lists every saved note by title and, when one is chosen, passes its text and the API mode given
 * at construction to GitHubTokenImporter; Back cancels the import instead.
 */
package tortara;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import tortara.store.NotesManager;
import tortara.store.NotesManager.Note;
import tortara.ui.Commands;
import tortara.util.Lang;

import unnamed.GitHubTokenImporter;

public final class GitHubTokenNotePicker extends List implements CommandListener
{
	private final int apiMode;
	/**
	 * Snapshot taken at construction, so list positions map one-to-one to this array.
	 */
	private final Note[] notes;

	public GitHubTokenNotePicker(int apiMode)
	{
		super(Lang.tr("github.import_token_note"), List.IMPLICIT);
		this.apiMode = apiMode;
		this.notes = NotesManager.getInstance().getNotes();
		for (int i = 0; i < notes.length; i++)
			append(notes[i].title, null);
		addCommand(Commands.back());
		setCommandListener(this);
	}

	public void commandAction(Command c, Displayable d)
	{
		if (c == List.SELECT_COMMAND) {
			int idx = getSelectedIndex();
			// Guards against -1 when nothing is selected or the list is empty.
			if (idx >= 0 && idx < notes.length)
				GitHubTokenImporter.importToken(apiMode, notes[idx].text);
		} else if (c == Commands.back()) {
			GitHubTokenImporter.cancel();
		}
	}
}
