/*
 * Shows library entries as a multi-select list and asks for confirmation before removing or
 * archiving the checked ones. Each row's label comes from WattpadLibraryScreen.labelFor, and row i
 * stands for entries.elementAt(i). The selected count goes into the confirmation text and into the
 * action object handed to the alert. The entries Vector and the onChanged callback are kept
 * unchanged and read back through the static accessors.
 */
package tortara.ui.screen;

import java.util.Vector;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import tortara.ui.BulkSelectList;
import tortara.ui.Commands;
import tortara.ui.Navigator;
import tortara.ui.PlayerNavHelper;
import tortara.util.Lang;

import unnamed.RemoveSelectedAction;
import unnamed.ArchiveSelectedAction;

public final class WattpadLibrarySelectScreen extends BulkSelectList {
	private final Vector entries;
	private final Runnable onChanged;
	private final Command removeCommand =
			new Command(Lang.tr("wattpad.remove_selected"), Command.SCREEN, 4);
	private final Command archiveCommand =
			new Command(Lang.tr("wattpad.archive_selected"), Command.SCREEN, 3);

	/**
	 * Defaults to non-archived mode, so the archive command is offered.
	 */
	public WattpadLibrarySelectScreen(Navigator navigator, Vector entries, Runnable onChanged) {
		this(navigator, entries, onChanged, false);
	}

	public WattpadLibrarySelectScreen(Navigator navigator, Vector entries, Runnable onChanged, boolean archivedMode) {
		super(navigator, Lang.tr("wattpad.select_multiple"), "note.select_all", "note.deselect_all");
		this.entries = entries;
		this.onChanged = onChanged;
		// Each element must be a String[], or the cast throws ClassCastException while the list is
		// being built.
		for (int i = 0; i < entries.size(); i++) {
				append(WattpadLibraryScreen.labelFor((String[]) entries.elementAt(i)), null);
		}
		installBulkCommands();
		// In archived mode the archive command is never added, so the archive branch of
		// commandAction cannot fire.
		if (!archivedMode) {
			addCommand(archiveCommand);
		}
		addCommand(removeCommand);
		addCommand(Commands.back());
		addCommand(Commands.playerNowPlaying());
		setCommandListener(this);
	}

	public void commandAction(Command cmd, Displayable s) {
		// The base class gets the first chance at back and select-all/deselect-all;
		// screen-specific commands are checked only when neither claims the command.
		if (handleBack(cmd) || handleBulkCommand(cmd)) {
			return;
		}
		if (cmd == Commands.playerNowPlaying()) {
			PlayerNavHelper.showNowPlaying(navigator);
		} else if (cmd == removeCommand) {
			removeSelected();
		} else if (cmd == archiveCommand) {
			archiveSelected();
		}
	}

	private void removeSelected() {
		// With nothing checked, only an info alert appears. Otherwise the count (for example 3)
		// fills the confirmation prompt and is passed to the action object.
		int count = countSelected();
		if (count == 0) {
			navigator.showAlert(Lang.tr("bulk.select_empty"), AlertType.INFO);
			return;
		}
		navigator.showConfirmationAlert(
				Lang.tr("wattpad.remove_selected_confirm", String.valueOf(count)),
				new RemoveSelectedAction(this, count),
				AlertType.WARNING);
	}

	private void archiveSelected() {
		// Same flow as removeSelected, with the archive prompt and action.
		int count = countSelected();
		if (count == 0) {
			navigator.showAlert(Lang.tr("bulk.select_empty"), AlertType.INFO);
			return;
		}
		navigator.showConfirmationAlert(
				Lang.tr("wattpad.archive_selected_confirm", String.valueOf(count)),
				new ArchiveSelectedAction(this, count),
				AlertType.WARNING);
	}

	// Accessors used by the action classes in the unnamed package.

	public static Vector entriesOf(WattpadLibrarySelectScreen screen) {
		// Returns the very Vector passed to the constructor, not a copy.
		return screen.entries;
	}

	public static Runnable onChangedOf(WattpadLibrarySelectScreen screen) {
		return screen.onChanged;
	}
}
