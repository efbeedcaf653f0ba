/*
 * Shows the notes held by the NotesManager singleton as an implicit list, optionally narrowed by a
 * search query, with pinned notes prefixed by a marker. populateItems rebuilds the visible rows
 * and the parallel notes array together, so row i always shows notes[i], and selected() depends on
 * that mapping. Every change path ends in refresh(): search, pin, custom title, delete, the move
 * to the vault, and child screens through refreshOnClose. refresh() queues populateItems through
 * the navigator's callSerially. commandAction dispatches every command and turns any exception
 * into an error alert.
 */
package tortara.ui.screen;

import java.util.Vector;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import tortara.store.NotesManager;
import tortara.ui.Commands;
import tortara.ui.Navigator;
import tortara.ui.PlayerNavHelper;
import tortara.util.Lang;
import tortara.util.Utils;

public final class NotesScreen extends List implements CommandListener, Navigator.Notified {
	private final Navigator navigator;
	private final Command newCommand;
	private final Command searchCommand;
	private final Command clearSearchCommand;
	private final Command customTitleCommand;
	private final Command pinCommand;
	private final Command deleteCommand;
	private final Command selectMultipleCommand;
	private final Command vaultCommand;
	private final Command protectCommand;
	/**
	 * Parallel to the list rows: row i shows notes[i]. When nothing matches, one message row sits
	 * at index 0 while the array is empty.
	 */
	private NotesManager.Note[] notes;
	/**
	 * An empty query means no filter, so matches() accepts every note.
	 */
	private String searchQuery = "";

	public NotesScreen(Navigator navigator) {
		super(Lang.tr("note.title"), List.IMPLICIT);
		this.navigator = navigator;
		this.newCommand = new Command(Lang.tr("note.new"), Command.SCREEN, 1);
		this.vaultCommand = new Command(Lang.tr("vault.open"), Command.SCREEN, 2);
		this.searchCommand = new Command(Lang.tr("note.search"), Command.SCREEN, 5);
		this.clearSearchCommand = new Command(Lang.tr("note.clear_search"), Command.SCREEN, 6);
		this.customTitleCommand = new Command(Lang.tr("note.custom_title"), Command.SCREEN, 7);
		this.pinCommand = new Command(Lang.tr("note.toggle_pin"), Command.SCREEN, 8);
		this.deleteCommand = new Command(Lang.tr("note.delete"), Command.SCREEN, 9);
		this.selectMultipleCommand = new Command(Lang.tr("action.select"), Command.SCREEN, 10);
		this.protectCommand = new Command(Lang.tr("vault.protect"), Command.SCREEN, 11);
		this.addCommand(this.newCommand);
		this.addCommand(this.vaultCommand);
		this.addCommand(this.searchCommand);
		this.addCommand(this.clearSearchCommand);
		this.addCommand(this.customTitleCommand);
		this.addCommand(this.pinCommand);
		this.addCommand(this.deleteCommand);
		this.addCommand(this.selectMultipleCommand);
		this.addCommand(this.protectCommand);
		this.addCommand(Commands.back());
		this.addCommand(Commands.playerNowPlaying());
		this.setCommandListener(this);
		// The list is filled once directly here; showNotify queues another rebuild each time the
		// screen is shown.
		this.populateItems();
	}

	/**
	 * deleteAll runs first so the rows and the notes array are rebuilt from scratch and never
	 * drift apart. Notes keep the order getNotes returns them in; filtering only drops notes.
	 */
	private void populateItems() {
		this.deleteAll();
		NotesManager.Note[] allNotes = NotesManager.getInstance().getNotes();
		Vector filtered = new Vector();
		for (int i = 0; i < allNotes.length; ++i) {
			if (this.matches(allNotes[i])) {
				filtered.addElement(allNotes[i]);
			}
		}
		this.notes = new NotesManager.Note[filtered.size()];
		for (int i = 0; i < this.notes.length; ++i) {
			this.notes[i] = (NotesManager.Note) filtered.elementAt(i);
			this.append((this.notes[i].pinned ? "[PIN] " : "") + this.notes[i].title, null);
		}
		// The one message row added here has index 0, which is not below notes.length (0).
		// selected() therefore returns null for it, and actions taken on it do nothing.
		if (this.notes.length == 0) {
			this.append(this.searchQuery.length() == 0 ? Lang.tr("note.empty") : Lang.tr("note.no_search_results"), null);
		}
	}

	public void showNotify() {
		this.refresh();
	}

	public void commandAction(Command command, Displayable displayable) {
		try {
			if (command == List.SELECT_COMMAND) {
				NotesManager.Note note = this.selected();
				if (note != null) {
					// The reader gets the refreshOnClose Runnable so it can rebuild this list
					// after changing the note.
					this.navigator.forward(new NoteReaderScreen(note, this.navigator, this.refreshOnClose()));
				}
			} else if (command == Commands.back()) {
				this.navigator.back();
			} else if (command == Commands.playerNowPlaying()) {
				PlayerNavHelper.showNowPlaying(this.navigator);
			} else if (command == this.newCommand) {
				this.createNote();
			} else if (command == this.searchCommand) {
				this.searchNotes();
			} else if (command == this.clearSearchCommand) {
				// Clearing the query and rebuilding shows every note again.
				this.searchQuery = "";
				this.refresh();
			} else if (command == this.customTitleCommand) {
				this.setCustomTitle();
			} else if (command == this.pinCommand) {
				this.togglePin();
			} else if (command == this.deleteCommand) {
				this.deleteSelected();
			} else if (command == this.selectMultipleCommand) {
				this.selectMultiple();
			} else if (command == this.vaultCommand) {
				this.openVault();
			} else if (command == this.protectCommand) {
				this.protectSelected();
			}
		} catch (Exception e) {
			// Any exception thrown by a handler ends here as an error alert instead of leaving
			// commandAction.
			this.navigator.showAlert(e.toString(), AlertType.ERROR);
		}
	}

	private boolean matches(NotesManager.Note note) {
		if (this.searchQuery.length() == 0) {
			return true;
		}
		// A note matches when Utils.indexOfIgnoreCase finds the query in either its title or its
		// text.
		return Utils.indexOfIgnoreCase(note.title, this.searchQuery) >= 0 || Utils.indexOfIgnoreCase(note.text, this.searchQuery) >= 0;
	}

	private void searchNotes() {
		// The prompt starts out holding the current query so it can be edited, and input is capped
		// at 100 characters.
		final TextBox prompt = new TextBox(Lang.tr("note.search"), this.searchQuery, 100, TextField.ANY);
		prompt.addCommand(Commands.ok());
		prompt.addCommand(Commands.cancel());
		prompt.setCommandListener(new CommandListener() {
			public void commandAction(Command command, Displayable displayable) {
				if (command == Commands.ok()) {
					NotesScreen.this.searchQuery = prompt.getString();
					// The prompt is left via backTo before the rebuild is queued. Cancel keeps the
					// old query.
					NotesScreen.this.navigator.backTo(NotesScreen.this);
					NotesScreen.this.refresh();
				} else if (command == Commands.cancel()) {
					NotesScreen.this.navigator.backTo(NotesScreen.this);
				}
			}
		});
		this.navigator.forward(prompt);
	}

	/**
	 * Acts on the note under the selection, by its id. It does nothing on the message row.
	 */
	private void togglePin() {
		NotesManager.Note note = this.selected();
		if (note == null) {
			return;
		}
		try {
			NotesManager.getInstance().togglePinned(note.id);
			this.refresh();
		} catch (Exception e) {
			this.navigator.showAlert(e.toString(), AlertType.ERROR);
		}
	}

	private void setCustomTitle() {
		final NotesManager.Note note = this.selected();
		if (note == null) {
			return;
		}
		final Form form = new Form(Lang.tr("note.custom_title"));
		// The field is prefilled with the note's current customTitle and is capped at 60
		// characters.
		final TextField titleField = new TextField(Lang.tr("note.custom_title_field"), note.customTitle, 60, TextField.ANY);
		form.append(titleField);
		form.addCommand(Commands.ok());
		form.addCommand(Commands.cancel());
		form.setCommandListener(new CommandListener() {
			public void commandAction(Command command, Displayable displayable) {
				if (command == Commands.ok()) {
					try {
						// Title and text are passed back unchanged, so only the custom title
						// changes. Surrounding spaces are trimmed, so an all-blank entry is stored
						// as an empty string.
						NotesManager.getInstance().update(note.id, note.title, note.text,
								titleField.getString().trim());
						NotesScreen.this.navigator.backTo(NotesScreen.this);
						NotesScreen.this.refresh();
					} catch (Exception ex) {
						NotesScreen.this.navigator.showAlert(ex.toString(), AlertType.ERROR);
					}
				} else if (command == Commands.cancel()) {
					NotesScreen.this.navigator.backTo(NotesScreen.this);
				}
			}
		});
		this.navigator.forward(form);
	}

	/**
	 * Maps the list focus to the notes array. It returns null when nothing is focused (index -1),
	 * when the focus is on the message row, or when the array does not exist yet.
	 */
	private NotesManager.Note selected() {
		int index = this.getSelectedIndex();
		if (this.notes == null || index < 0 || index >= this.notes.length) {
			return null;
		}
		return this.notes[index];
	}

	private void createNote() {
		this.navigator.forward(new NoteEditorScreen(null, this.navigator, this.refreshOnClose()));
	}

	/**
	 * Each call makes a new Runnable that only queues a rebuild, so child screens can call it
	 * whenever their data changes.
	 */
	private Runnable refreshOnClose() {
		return new Runnable() {
			public void run() {
				NotesScreen.this.refresh();
			}
		};
	}

	private void deleteSelected() {
		final NotesManager.Note note = this.selected();
		if (note == null) {
			return;
		}
		// Deletion waits for the confirmation. The note is captured now, so this note is the one
		// deleted even if the selection moves in the meantime.
		this.navigator.showConfirmationAlert(Lang.tr("note.delete_confirm", note.title), new Runnable() {
			public void run() {
				try {
					NotesManager.getInstance().delete(note.id);
					NotesScreen.this.refresh();
				} catch (Exception e) {
					NotesScreen.this.navigator.showAlert(e.toString(), AlertType.ERROR);
				}
			}
		});
	}

	private void selectMultiple() {
		// Multi-select opens only when at least one note is listed. The screen is handed the
		// current filtered array.
		if (this.notes == null || this.notes.length == 0) {
			return;
		}
		this.navigator.forward(new NotesMultiSelectScreen(this.navigator, this.notes, this.refreshOnClose()));
	}

	private void openVault() {
		// The vault screen is built only inside the callback passed to VaultAuth.authenticate. Its
		// data-change listener rebuilds this list.
		VaultAuth.authenticate(this.navigator, new Runnable() {
			public void run() {
				VaultScreen vaultScreen = new VaultScreen(NotesScreen.this.navigator);
				vaultScreen.setDataChangeListener(NotesScreen.this.refreshOnClose());
				NotesScreen.this.navigator.forward(vaultScreen);
			}
		});
	}

	private void protectSelected() {
		final NotesManager.Note note = this.selected();
		if (note == null) {
			return;
		}
		// The move to the vault runs inside the VaultAuth.authenticate callback and is followed by
		// a rebuild. The note is captured before authentication starts.
		VaultAuth.authenticate(this.navigator, new Runnable() {
			public void run() {
				try {
					NotesManager.getInstance().moveToVault(note.id);
					NotesScreen.this.refresh();
				} catch (Exception e) {
					NotesScreen.this.navigator.showAlert(e.toString(), AlertType.ERROR);
				}
			}
		});
	}

	private void refresh() {
		// On the display's event thread, like BaseList.refresh.
		this.navigator.callSerially(new Runnable() {
			public void run() {
				NotesScreen.this.populateItems();
			}
		});
	}
}
