/*
 * Base for forms that adds the shared back command and handles commands itself. Back goes first to
 * onBackPressed and then to the navigator; other commands go to handleCommand. Any exception is
 * shown as an error alert.
 */
package tortara.ui;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public abstract class BaseForm extends Form implements CommandListener {
	public final Navigator navigator;

	public BaseForm(String title, Navigator navigator) {
		super(title);
		this.navigator = navigator;
		setupCommands();
		setCommandListener(this);
	}

	private void setupCommands() {
		addCommand(Commands.back());
	}

	public void commandAction(Command command, Displayable screen) {
		try {
			// Matches by identity, so Commands.back() must return the same Command object that
			// setupCommands added.
			if (command == Commands.back()) {
				if (!onBackPressed()) navigator.back();
				return;
			}
			handleCommand(command, screen);
		} catch (Exception e) {
			navigator.showAlert(e.toString(), AlertType.ERROR);
		}
	}

	public void showNotify() {}

	/**
	 * Override and return true to handle back yourself and skip navigator.back().
	 */
	protected boolean onBackPressed() {
		return false;
	}

	protected abstract void handleCommand(Command command, Displayable screen);
}
