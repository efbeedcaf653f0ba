/*
 * Lets the user search Wattpad for stories or users and resume the most recently read story. A
 * search trims the query, records it in the history popup, shows a loading alert and starts an
 * HTTP operation. The operation's callback object calls back through the public static accessors
 * to parse the response and forward to a results or users screen. Continue reading uses locally
 * downloaded parts when there are any and fetches the story only otherwise. Both routes end in the
 * three-argument openLatest, which checks the stored position and records progress before opening
 * the reader.
 */
package tortara.ui.screen;

import java.util.Vector;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

import tortara.TortaRa;
import tortara.net.HttpTextOperation;
import tortara.net.WattpadApi;
import tortara.store.SettingsManager;
import tortara.store.WattpadDownloadManager;
import tortara.store.WattpadProgressManager;
import tortara.store.WattpadSearchHistoryManager;
import tortara.ui.BaseForm;
import tortara.ui.Commands;
import tortara.ui.Navigator;
import tortara.ui.PlayerNavHelper;
import tortara.util.Lang;

import unnamed.LatestStoryCallback;
import unnamed.StorySearchCallback;
import unnamed.UserSearchCallback;

public final class WattpadScreen extends BaseForm {
	/**
	 * Indices into searchTypeGroup, in the constructor's append order; search treats any index
	 * other than TYPE_USERS, including -1, as a story search.
	 */
	private static final int TYPE_STORIES = 0;
	private static final int TYPE_USERS = 1;
	// Upper bound on the size of a downloaded story response.
	private static final int MAX_STORY_BYTES = 400 * 1024;

	private final TextField queryField = new TextField(Lang.tr("wattpad.search_field"), "", 120, TextField.ANY);
	private final ChoiceGroup searchTypeGroup;
	/**
	 * Filled from the history manager here and rebuilt by refreshHistory after every record or
	 * clear, so it mirrors the manager's item order.
	 */
	private final ChoiceGroup history;

	private final Command continueCommand;
	private final Command libraryCommand;
	private final Command settingsCommand;
	private final Command useHistory;
	private final Command clearHistory;

	public WattpadScreen(Navigator navigator) {
		super(Lang.tr("wattpad.title"), navigator);

		append(queryField);

		searchTypeGroup = new ChoiceGroup(Lang.tr("search.type"), ChoiceGroup.EXCLUSIVE);
		searchTypeGroup.append(Lang.tr("wattpad.stories"), null);
		searchTypeGroup.append(Lang.tr("wattpad.users"), null);
		searchTypeGroup.setSelectedIndex(TYPE_STORIES, true);
		append(searchTypeGroup);

		history = new ChoiceGroup(
				Lang.tr("open_uri.history"),
				ChoiceGroup.POPUP,
				WattpadSearchHistoryManager.getInstance().getItems(),
				null);
		append(history);

		// In MIDP a lower priority number marks a more important command, so continue (0) ranks
		// ahead of library, settings and the two history commands.
		continueCommand = new Command(Lang.tr("wattpad.continue"), Command.SCREEN, 0);
		libraryCommand = new Command(Lang.tr("wattpad.library"), Command.SCREEN, 3);
		settingsCommand = new Command(Lang.tr("wattpad.settings_title"), Command.SCREEN, 4);
		useHistory = new Command(Lang.tr("open_uri.use"), Command.SCREEN, 5);
		clearHistory = new Command(Lang.tr("open_uri.clear"), Command.SCREEN, 6);

		addCommand(Commands.ok());
		addCommand(continueCommand);
		addCommand(libraryCommand);
		addCommand(settingsCommand);
		addCommand(useHistory);
		addCommand(clearHistory);
		addCommand(Commands.playerNowPlaying());
	}

	/**
	 * Commands are matched by reference, so this relies on Commands.ok() and
	 * Commands.playerNowPlaying() returning the same objects that the constructor added.
	 */
	public void handleCommand(Command command, Displayable source) {
		if (command == Commands.playerNowPlaying()) {
			PlayerNavHelper.showNowPlaying(navigator);
		} else if (command == Commands.ok()) {
			search();
		} else if (command == continueCommand) {
			continueReading();
		} else if (command == libraryCommand) {
			navigator.forward(new WattpadLibraryScreen(navigator));
		} else if (command == settingsCommand) {
			navigator.forward(new WattpadSettingsScreen(navigator));
		} else if (command == useHistory) {
			useSelectedHistory();
		} else if (command == clearHistory) {
			// The popup is rebuilt right after clearing so it does not keep showing the removed
			// queries.
			WattpadSearchHistoryManager.getInstance().clear();
			refreshHistory();
		}
	}

	private void continueReading() {
		String[] latest = WattpadProgressManager.getInstance().getLatestEntry();
		// A null entry means no reading progress has been recorded yet.
		if (latest == null) {
			navigator.showAlert(Lang.tr("wattpad.library_empty"), AlertType.INFO);
			return;
		}

		String storyId = latest[WattpadProgressManager.ENTRY_ID];
		Vector cachedParts = WattpadDownloadManager.getInstance().getLocalParts(storyId);
		// Locally downloaded parts are opened without any network request; the HTTP route runs
		// only when the story has no cached parts.
		if (cachedParts != null && cachedParts.size() > 0) {
			String cachedTitle = WattpadDownloadManager.getInstance().getLocalTitle(storyId);
			// An empty cached title falls back to the title stored with the progress entry.
			if (cachedTitle.length() == 0) {
				cachedTitle = latest[WattpadProgressManager.ENTRY_TITLE];
			}
			openLatest(latest, cachedParts, cachedTitle);
			return;
		}

		navigator.showLoadingAlert(Lang.tr("wattpad.loading"));
		// The response is capped at MAX_STORY_BYTES, and the callback keeps the entry so it can
		// call openLatest(screen, entry, result) with the fetched text.
		TortaRa.startOperation(new HttpTextOperation(WattpadApi.storyUrl(latest[WattpadProgressManager.ENTRY_ID]), new LatestStoryCallback(this, latest), MAX_STORY_BYTES));
	}

	private void openLatest(String[] entry, String result) {
		Vector parts = WattpadApi.parseParts(result);
		// Both callers of the three-argument openLatest pass a non-empty part list: this check
		// covers fetched parts, and the size check in continueReading covers cached ones.
		if (parts.size() == 0) {
			navigator.showAlert(Lang.tr("wattpad.empty"), AlertType.INFO);
			return;
		}

		String title = WattpadApi.parseTitle(result);
		if (title.length() == 0) {
			title = entry[WattpadProgressManager.ENTRY_TITLE];
		}
		openLatest(entry, parts, title);
	}

	/**
	 * A part index that does not parse, or lies past the part list, restarts at part 0; for
	 * example, a stored "7" with 5 parts opens part 0, at its start.
	 */
	private void openLatest(String[] entry, Vector parts, String title) {
		// parseInt turns an unparsable index into 0, which is in range for a non-empty list, so
		// restart stays false and the stored offset is kept.
		int partIndex = parseInt(entry[WattpadProgressManager.ENTRY_INDEX]);
		boolean restart = partIndex < 0 || partIndex >= parts.size();
		if (restart) {
			partIndex = 0;
		}
		String storyId = entry[WattpadProgressManager.ENTRY_ID];
		// Each element of parts is a String array read by WattpadApi field indices.
		String partTitle = ((String[]) parts.elementAt(partIndex))[WattpadApi.PART_TITLE];
		// A negative stored offset is clamped to 0; the offset of a part no longer listed is
		// dropped.
		int charOffset = WattpadProgressManager.getInstance().getPage(storyId);
		if (charOffset < 0 || restart) {
			charOffset = 0;
		}
		// Progress is recorded before the reader opens, so a reset position (part 0, offset 0) is
		// already stored when the reader starts.
		WattpadProgressManager.getInstance().record(storyId, title, partIndex, parts.size(), partTitle, charOffset);
		navigator.forward(new WattpadReaderScreen(navigator, storyId, title, parts, partIndex, charOffset));
	}

	/**
	 * Catching Exception covers both a null value and a NumberFormatException, and either gives 0.
	 */
	private static int parseInt(String value) {
		try {
			return Integer.parseInt(value);
		} catch (Exception e) {
			return 0;
		}
	}

	private void useSelectedHistory() {
		int selected = history.getSelectedIndex();
		// getSelectedIndex returns -1 when the popup is empty, and the bounds check then skips the
		// copy.
		if (selected >= 0 && selected < history.size()) {
			queryField.setString(history.getString(selected));
		}
	}

	private void refreshHistory() {
		history.deleteAll();
		String[] items = WattpadSearchHistoryManager.getInstance().getItems();
		for (int i = 0; i < items.length; i++) {
			history.append(items[i], null);
		}
	}

	private boolean includeMature() {
		// The mature setting is stored as an int, and only 1 includes mature stories.
		return SettingsManager.getInstance().getCurrentWattpadMature() == 1;
	}

	private void search() {
		int type = searchTypeGroup.getSelectedIndex();
		if (type == TYPE_USERS) {
			searchUsers();
		} else {
			searchStories();
		}
	}

	private void searchStories() {
		final String query = queryField.getString().trim();
		// A blank query shows an error alert labelled with the field's name and leaves the history
		// unchanged.
		if (query.length() == 0) {
			navigator.showAlert(Lang.tr("wattpad.search_field"), AlertType.ERROR);
			return;
		}
		// The query is recorded before the request starts, so it enters history even if the search
		// later fails.
		WattpadSearchHistoryManager.getInstance().record(query);
		refreshHistory();

		navigator.showLoadingAlert(Lang.tr("status.loading"));
		// Requests result offset 0 with the language filter from settings, where 0 stands for any
		// language, as set by the settings screen.
		TortaRa.startOperation(new HttpTextOperation(
				WattpadApi.searchUrl(query, 0,
						SettingsManager.getInstance().getWattpadLanguage()),
				new StorySearchCallback(this, query)));
	}

	private void searchUsers() {
		final String query = queryField.getString().trim();
		if (query.length() == 0) {
			navigator.showAlert(Lang.tr("wattpad.search_field"), AlertType.ERROR);
			return;
		}
		WattpadSearchHistoryManager.getInstance().record(query);
		refreshHistory();

		navigator.showLoadingAlert(Lang.tr("status.loading"));
		// User searches take no language filter.
		TortaRa.startOperation(new HttpTextOperation(WattpadApi.usersUrl(query, 0), new UserSearchCallback(this, query)));
	}

	private void showUsers(String query, String result) {
		Vector users = WattpadApi.parseUsers(result);
		if (users.size() == 0) {
			// The loading alert is dismissed first so the info alert replaces it.
			navigator.dismissAlert();
			navigator.showAlert(Lang.tr("wattpad.empty"), AlertType.INFO);
			return;
		}

		int raw = WattpadApi.countUsers(result);
		// canLoadMore uses the raw count before filtering: with a limit of 20, a page of 20
		// stories shows 17 after 3 mature ones are dropped but still allows loading more, while 19
		// raw means it was the last page.
		boolean canLoadMore = raw >= WattpadApi.getSearchLimit();
		navigator.forward(new WattpadUsersScreen(navigator, query, users, canLoadMore, raw));
	}

	private void showResults(String query, String result) {
		Vector stories = WattpadApi.parseStories(result, includeMature());
		if (stories.size() == 0) {
			navigator.dismissAlert();
			navigator.showAlert(Lang.tr("wattpad.empty"), AlertType.INFO);
			return;
		}

		int raw = WattpadApi.countStories(result);
		boolean canLoadMore = raw >= WattpadApi.getSearchLimit();
		navigator.forward(new WattpadResultsScreen(navigator, WattpadResultsScreen.SOURCE_SEARCH, query,
				Lang.tr("wattpad.results"), stories, canLoadMore, raw));
	}

	// Accessors used by the listener classes in the unnamed package.

	public static void openLatest(WattpadScreen screen, String[] entry, String result) {
		screen.openLatest(entry, result);
	}

	public static void showResults(WattpadScreen screen, String query, String result) {
		screen.showResults(query, result);
	}

	public static void showUsers(WattpadScreen screen, String query, String result) {
		screen.showUsers(query, result);
	}
}
