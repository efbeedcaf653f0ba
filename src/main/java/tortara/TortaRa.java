/*
 * Runs the app as a MIDlet. The first startApp builds an implicit List of main-menu rows from
 * MENU_KEYS and pushes it on a Navigator. A selected row's index is mapped back to its key, which
 * openMenuItem turns into a pushed screen or a start call into another module. A static instance
 * and static accessors let other classes reach the MIDlet and one tracked NetworkOperation, whose
 * field is guarded by the TortaRa.class lock. destroyApp cancels that operation, saves the player
 * session and flushes record stores; it runs on a confirmed exit and when the platform destroys
 * the app.
 */
package tortara;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

import tortara.model.Playlists;
import tortara.net.MusicApi;
import tortara.net.NetworkOperation;
import tortara.opentty.OpenTTY;
import tortara.store.JsonRecordStore;
import tortara.store.SettingsManager;
import tortara.ui.Navigator;
import tortara.ui.PlayerNavHelper;
import tortara.ui.PlaylistsListForwarder;
import tortara.ui.screen.AboutScreen;
import tortara.ui.screen.FileBrowserScreen;
import tortara.ui.screen.LanguageScreen;
import tortara.ui.screen.MenuReorderScreen;
import tortara.ui.screen.NotesScreen;
import tortara.ui.screen.PinterestScreen;
import tortara.ui.screen.PlaylistListScreen;
import tortara.ui.screen.RedditScreen;
import tortara.ui.screen.OpenUriScreen;
import tortara.ui.screen.SpeedTestScreen;
import tortara.ui.screen.StorageScreen;
import tortara.ui.screen.TaskViewerScreen;
import tortara.ui.screen.TasksScreen;
import tortara.ui.screen.TrackListScreen;
import tortara.ui.screen.WattpadScreen;
import tortara.util.Lang;

import unnamed.DiscordChatForm;
import unnamed.GitHubTokenImporter;
import unnamed.MPGramShare;

public final class TortaRa extends MIDlet implements CommandListener {
	/**
	 * Set by the constructor, so getInstance returns null until the platform has created the
	 * MIDlet.
	 */
	private static TortaRa instance;
	/**
	 * Holds only the operation passed last to startOperation. It is guarded by the TortaRa.class
	 * lock, the same lock the static synchronized getRunningOperationName takes.
	 */
	private static NetworkOperation currentOperation;

	/** Main menu rows, by Lang key, in their default order. */
	static final String[] MENU_KEYS = {
		"menu.now_playing", "menu.discover_playlists", "menu.favorites", "menu.downloads", "menu.files",
		"menu.notes", "menu.tasks",
		"menu.open_uri",
		"menu.wattpad",
		"menu.pinterest",
		"menu.reddit",
		"menu.mpgram", "menu.github", "menu.opentty", "menu.discord",
		"task_viewer.title", "speedtest.title", "storage.title",
		"menu.settings", "menu.reorder", "menu.about",
	};

	/**
	 * Created once in the first startApp; non-null afterwards marks the menu as already built.
	 */
	private Navigator navigator;
	private List menu;
	private Command exitCommand;

	public TortaRa() {
		instance = this;
	}

	public static TortaRa getInstance() {
		return instance;
	}

	public Navigator getNavigator() {
		return navigator;
	}

	/** Runs op on its own thread; an operation started earlier keeps running. */
	public static void startOperation(NetworkOperation op) {
		synchronized (TortaRa.class) {
			currentOperation = op;
		}
		op.start();
	}

	public static void cancelOperation() {
		NetworkOperation op;
		synchronized (TortaRa.class) {
			// Taking and clearing the field under the lock means a second call finds null and
			// stops nothing; stop itself runs outside the lock.
			op = currentOperation;
			currentOperation = null;
		}
		if (op != null) op.stop();
	}

	public static synchronized String getRunningOperationName() {
		NetworkOperation op = currentOperation;
		// Null when nothing was started, or when the last operation has finished or been stopped.
		return (op != null && op.isRunning()) ? op.getName() : null;
	}

	protected void startApp() {
		// A later startApp, as after a pause, only shows the current screen again, so the menu and
		// navigation stack are built once.
		if (navigator != null) {
			Displayable current = navigator.getCurrent();
			if (current != null) Display.getDisplay(this).setCurrent(current);
			return;
		}
		// The language is set first so every Lang.tr below uses the saved setting.
		Lang.setLang(SettingsManager.getInstance().getLanguage());
		navigator = new Navigator(Display.getDisplay(this));
		menu = new List(Lang.tr("app.name"), List.IMPLICIT);
		// Row i must name MENU_KEYS[i], since commandAction maps the selected index back through
		// the same array. Any reordering therefore has to happen on the array before the rows are
		// appended.
		MenuReorderScreen.applySavedOrder(MENU_KEYS);
		for (int i = 0; i < MENU_KEYS.length; i++) menu.append(Lang.tr(MENU_KEYS[i]), null);
		exitCommand = new Command(Lang.tr("action.exit"), Command.EXIT, 1);
		menu.addCommand(exitCommand);
		menu.setCommandListener(this);
		navigator.forward(menu);
		// Called after the menu is forwarded, so the menu is already on the navigator when a
		// resume is offered.
		PlayerNavHelper.offerResume(navigator);
	}

	public void commandAction(Command c, Displayable d) {
		if (c == exitCommand) {
			// Exit needs confirmation; destroyApp is called by hand because notifyDestroyed does
			// not call it.
			navigator.showConfirmationAlert(Lang.tr("confirm.exit"), new Runnable() {
				public void run() {
					destroyApp(true);
					notifyDestroyed();
				}
			});
		} else if (c == List.SELECT_COMMAND) {
			int i = menu.getSelectedIndex();
			if (i < 0) return;
			try {
				openMenuItem(MENU_KEYS[i]);
			} catch (Exception e) {
				navigator.showAlert(e.toString(), AlertType.ERROR);
			}
		}
	}

	/** Opens the screen of a main-menu row. */
	void openMenuItem(String key) {
		switch (key) {
		case "menu.now_playing": PlayerNavHelper.showNowPlaying(navigator); break;
		case "menu.discover_playlists":
			new PlaylistsListForwarder(navigator, Lang.tr(key), MusicApi.playlistsUrl(null, null, 0)).start(new Playlists());
			break;
		case "menu.favorites": PlaylistListScreen.openFavorites(navigator); break;
		case "menu.downloads": TrackListScreen.openDownloads(navigator); break;
		case "menu.files": navigator.forward(new FileBrowserScreen(navigator)); break;
		case "menu.notes": navigator.forward(new NotesScreen(navigator)); break;
		case "menu.tasks": navigator.forward(new TasksScreen(navigator)); break;
		case "menu.wattpad": navigator.forward(new WattpadScreen(navigator)); break;
		case "menu.pinterest": navigator.forward(new PinterestScreen(navigator)); break;
		case "menu.reddit": navigator.forward(new RedditScreen(navigator)); break;
		case "menu.mpgram": MPGramShare.start(this, null); break;
		case "menu.github": GitHubTokenImporter.start(this, null); break;
		case "menu.opentty": OpenTTY.start(this); break;
		case "menu.discord": DiscordChatForm.start(this, DiscordHostBridge.getInstance()); break;
		case "task_viewer.title": navigator.forward(new TaskViewerScreen(navigator)); break;
		case "speedtest.title": navigator.forward(new SpeedTestScreen(navigator)); break;
		case "storage.title": navigator.forward(new StorageScreen(navigator)); break;
		case "menu.open_uri": navigator.forward(new OpenUriScreen(navigator)); break;
		case "menu.settings": navigator.forward(new LanguageScreen(navigator)); break;
		// The reorder screen gets the live menu and the key array, the pair that must stay
		// aligned.
		case "menu.reorder": navigator.forward(new MenuReorderScreen(navigator, menu, MENU_KEYS)); break;
		case "menu.about": navigator.forward(new AboutScreen(navigator)); break;
		}
	}

	public void openGitHubUri(String uri) {
		GitHubTokenImporter.start(this, uri);
	}

	public void openTelegramUri(String uri) {
		MPGramShare.start(this, uri);
	}

	public void openNowPlayingFromDiscord() {
		PlayerNavHelper.showNowPlaying(navigator);
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
		// Order: stop the tracked transfer, then save the player session, then flush all record
		// stores.
		cancelOperation();
		PlayerNavHelper.saveSession();
		JsonRecordStore.flushAll();
	}
}
