package tortara.ui;

import javax.microedition.lcdui.Command;

import tortara.util.Lang;

/**
 * Shared commands. Screens compare them by identity, so each exists once; they are created on first
 * use, after the language is set, because a command's label is fixed when it is built.
 */
public final class Commands {
	private static Command back;
	private static Command cancel;
	private static Command ok;
	private static Command formSave;
	private static Command playerNowPlaying;

	private Commands() {}

	public static synchronized Command back() {
		if (back == null) back = new Command(Lang.tr("action.back"), Command.BACK, 1);
		return back;
	}

	public static synchronized Command cancel() {
		if (cancel == null) cancel = new Command(Lang.tr("action.cancel"), Command.CANCEL, 1);
		return cancel;
	}

	public static synchronized Command ok() {
		if (ok == null) ok = new Command(Lang.tr("action.ok"), Command.OK, 1);
		return ok;
	}

	public static synchronized Command formSave() {
		if (formSave == null) formSave = new Command(Lang.tr("action.save"), Command.OK, 1);
		return formSave;
	}

	public static synchronized Command playerNowPlaying() {
		if (playerNowPlaying == null) playerNowPlaying = new Command(Lang.tr("menu.now_playing"), Command.SCREEN, 8);
		return playerNowPlaying;
	}
}
