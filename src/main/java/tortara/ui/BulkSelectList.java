/*
 * Abstract multiple-choice List that offers select-all and deselect-all commands plus selection
 * helpers. Subclasses call installBulkCommands, then in their command handling try handleBack and
 * handleBulkCommand, which return true when they used the command, and call requireSelection
 * before acting on checked rows.
 */
package tortara.ui;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.List;

import tortara.util.Lang;

public abstract class BulkSelectList extends List implements CommandListener {
	public final Navigator navigator;

	private final Command selectAllCommand;
	private final Command deselectAllCommand;

	public BulkSelectList(Navigator navigator, String title, String all, String none) {
		super(title, MULTIPLE);
		this.navigator = navigator;

		// all and none are language keys translated by Lang.tr; priorities 1 and 2 list select-all
		// before deselect-all.
		selectAllCommand = new Command(Lang.tr(all), Command.SCREEN, 1);
		deselectAllCommand = new Command(Lang.tr(none), Command.SCREEN, 2);
	}

	/**
	 * Not called by the constructor, so each subclass decides when the two commands appear.
	 */
	protected final void installBulkCommands() {
		addCommand(selectAllCommand);
		addCommand(deselectAllCommand);
	}

	protected final boolean handleBack(Command command) {
		if (command != Commands.back()) return false;
		navigator.back();
		return true;
	}

	protected final boolean handleBulkCommand(Command command) {
		if (command == selectAllCommand) {
			setAllSelected(true);
			return true;
		}

		if (command == deselectAllCommand) {
			setAllSelected(false);
			return true;
		}

		return false;
	}

	/**
	 * The array is sized to the current size(), so it covers every row even after rows are added
	 * or removed.
	 */
	protected final void setAllSelected(boolean selected) {
		boolean[] selection = new boolean[size()];
		for (int i = 0; i < selection.length; i++) selection[i] = selected;
		setSelectedFlags(selection);
	}

	/**
	 * Returns a new array on each call, so changing it does not change the list.
	 */
	public final boolean[] selectedFlags() {
		boolean[] selected = new boolean[size()];
		getSelectedFlags(selected);
		return selected;
	}

	protected final int countSelected() {
		boolean[] selected = selectedFlags();
		int count = 0;
		for (int i = 0; i < selected.length; i++) {
			if (selected[i]) count++;
		}
		return count;
	}

	/**
	 * When no row is checked, shows an info alert and returns false so the caller stops.
	 */
	protected final boolean requireSelection() {
		if (countSelected() != 0) return true;
		navigator.showAlert(Lang.tr("bulk.select_empty"), AlertType.INFO);
		return false;
	}
}
