/*
 * Lists Wattpad stories from a search, a user, a reading list or recommendations, and lets the
 * user load more results, sort them on the device or open one. Opening a story fetches its data
 * over HTTP, limited to MAX_STORY_BYTES, then forwards to WattpadStoryScreen if any parts parse.
 * The loading flag is set here before each request and cleared by callbacks through setLoading;
 * while it is set, selections and further loads are ignored. storyIds removes duplicates across
 * pages, and offset tracks how many results the server has returned, to build the next page URL.
 */
package tortara.ui.screen;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import tortara.TortaRa;
import tortara.net.HttpTextOperation;
import tortara.net.WattpadApi;
import tortara.store.SettingsManager;
import tortara.ui.BaseList;
import tortara.ui.Commands;
import tortara.ui.Navigator;
import tortara.util.Lang;

import unnamed.StoryTextCallback;
import unnamed.MoreResultsCallback;
import unnamed.CancelLoadingAction;
import unnamed.ResultsSortMenuListener;

public final class WattpadResultsScreen extends BaseList {
	public static final int SOURCE_SEARCH = 0;
	public static final int SOURCE_USER = 1;
	public static final int SOURCE_LIST = 2;
	/**
	 * Recommendations never offer "more": the constructor forces hasMore to false for this source.
	 */
	public static final int SOURCE_RECOMMENDATIONS = 4;
	private static final int MAX_STORY_BYTES = 400 * 1024;
	/**
	 * The sort mode values equal the positions of the sort menu entries, which showSortMenu relies
	 * on when preselecting the current mode.
	 */
	private static final int SORT_RELEVANCE = 0;
	private static final int SORT_TITLE = 1;
	private static final int SORT_AUTHOR = 2;
	private static final int SORT_CHAPTERS = 3;

	private final int source;
	private final String sourceId;
	private final Vector stories;
	private final Command moreCommand;
	private final Command sortCommand;
	/**
	 * Used as a set, with each ID mapped to itself, to drop stories already listed when pages
	 * overlap.
	 */
	private final Hashtable storyIds = new Hashtable();
	private boolean hasMore;
	private boolean loading;
	/**
	 * Counts what the server returned, including duplicates later dropped, so the next request
	 * continues after the raw results.
	 */
	private int offset;
	private int sortMode = SORT_RELEVANCE;

	public WattpadResultsScreen(Navigator navigator, int source, String sourceId,
			String title, Vector stories) {
		// Assumes more results may exist and starts paging after the initial stories.
		this(navigator, source, sourceId, title, stories, true, stories.size());
	}

	public WattpadResultsScreen(Navigator navigator, String query, Vector stories) {
		this(navigator, SOURCE_SEARCH, query, Lang.tr("wattpad.results"),
				stories, true, stories.size());
	}

	public WattpadResultsScreen(Navigator navigator, int source, String sourceId,
			String title, Vector stories, boolean hasMore) {
		this(navigator, source, sourceId, title, stories, hasMore, stories.size());
	}

	public WattpadResultsScreen(Navigator navigator, int source, String sourceId,
			String title, Vector stories, boolean hasMore, int offset) {
		super(title, navigator);
		this.source = source;
		this.sourceId = sourceId;
		this.stories = stories;
		this.hasMore = source != SOURCE_RECOMMENDATIONS && hasMore;
		this.offset = offset;
		moreCommand = new Command(Lang.tr("wattpad.more"), Command.SCREEN, 1);
		sortCommand = new Command(Lang.tr("wattpad.sort"), Command.SCREEN, 2);
		for (int i = 0; i < stories.size(); i++) {
			// Seeds the duplicate set with the initial results so later pages can't repeat them.
			String id = ((String[]) stories.elementAt(i))[WattpadApi.STORY_ID];
			storyIds.put(id, id);
		}
		if (this.hasMore) {
			addCommand(moreCommand);
		}
		// Sorting is offered only when there are at least two stories at construction.
		if (stories.size() > 1) {
			addCommand(sortCommand);
		}
		refresh();
	}

	public void populateItems() {
		for (int i = 0; i < stories.size(); i++) {
			append(labelFor((String[]) stories.elementAt(i)), null);
		}
	}

	/**
	 * Example: title "Tide", author "Ann", parts "12", mature "1" gives "Tide - Ann (12
	 * <chapters>) [<mature>]". An empty author, or a parts value that is zero or not a number,
	 * leaves that piece out.
	 */
	private static String labelFor(String[] story) {
		StringBuffer label = new StringBuffer();
		label.append(story[WattpadApi.STORY_TITLE]);
		String author = story[WattpadApi.STORY_AUTHOR];
		if (author.length() > 0) {
			label.append(" - ").append(author);
		}
		int parts = 0;
		try {
			parts = Integer.parseInt(story[WattpadApi.STORY_PARTS]);
		} catch (Exception ignored) {
		}
		if (parts > 0) {
			label.append(" (").append(parts).append(' ')
					.append(Lang.tr("wattpad.chapters_short")).append(')');
		}
		if ("1".equals(story[WattpadApi.STORY_MATURE])) {
			label.append(" [").append(Lang.tr("wattpad.mature")).append(']');
		}
		return label.toString();
	}

	public void handleSelection() {
		int index = getSelectedIndex();
		// Selections are ignored while a story or page request is still running.
		if (index < 0 || index >= stories.size() || loading) {
			return;
		}
		openStory((String[]) stories.elementAt(index));
	}

	public void handleCommand(Command command, Displayable displayable) {
		if (command == sortCommand) {
			showSortMenu();
		} else if (command == moreCommand) {
			loadMore();
		}
	}

	private void openStory(final String[] story) {
		// Set before the request so repeated selections can't start a second fetch; the cancel
		// action is given to the loading alert.
		loading = true;
		navigator.showLoadingAlert(Lang.tr("wattpad.loading"), cancelLoading());
		TortaRa.startOperation(new HttpTextOperation(WattpadApi.storyUrl(story[WattpadApi.STORY_ID]),
				new StoryTextCallback(this, story), MAX_STORY_BYTES));
	}

	private void showStory(String[] story, String text) {
		// The parts are parsed only to reject stories without chapters; the story screen receives
		// the raw text and the ID.
		Vector parts = WattpadApi.parseParts(text);
		if (parts.size() == 0) {
			navigator.showAlert(Lang.tr("wattpad.empty"), AlertType.INFO);
			return;
		}
		navigator.forward(new WattpadStoryScreen(navigator, story[WattpadApi.STORY_ID], text));
	}

	private void loadMore() {
		if (loading || !hasMore) {
			return;
		}
		loading = true;
		navigator.showLoadingAlert(Lang.tr("status.loading"), cancelLoading());
		TortaRa.startOperation(new HttpTextOperation(nextPageUrl(),
				new MoreResultsCallback(this)));
	}

	/**
	 * Recommendations ignore offset; SOURCE_SEARCH, and any other source value, uses search with
	 * the language setting.
	 */
	private String nextPageUrl() {
		if (source == SOURCE_USER) {
			return WattpadApi.userStoriesUrl(sourceId, offset);
		}
		if (source == SOURCE_LIST) {
			return WattpadApi.listStoriesUrl(sourceId, offset);
		}
		if (source == SOURCE_RECOMMENDATIONS) {
			return WattpadApi.recommendationsUrl(sourceId);
		}
		return WattpadApi.searchUrl(sourceId, offset,
				SettingsManager.getInstance().getWattpadLanguage());
	}

	private Runnable cancelLoading() {
		return new CancelLoadingAction(this);
	}

	private void appendMore(String text) {
		// The mature flag is true only when the current setting equals 1.
		Vector more = WattpadApi.parseStories(text,
				SettingsManager.getInstance().getCurrentWattpadMature() == 1);
		// offset and the end test use the raw count, not the stories kept after filtering and
		// deduplication. Example with a limit of 20: 20 returned with 5 duplicates moves offset by
		// 20, adds 15 and keeps "more". Then 7 returned ends paging, removes the command and shows
		// the end alert.
		int returned = WattpadApi.countStories(text);
		offset += returned;
		boolean done = returned < WattpadApi.getSearchLimit();
		int added = 0;
		for (int i = 0; i < more.size(); i++) {
			String[] story = (String[]) more.elementAt(i);
			String id = story[WattpadApi.STORY_ID];
			if (!storyIds.containsKey(id)) {
				storyIds.put(id, id);
				stories.addElement(story);
				added++;
			}
		}
		if (done) {
			hasMore = false;
			removeCommand(moreCommand);
		}
		// The list is rebuilt only if something new arrived. In a non-relevance mode, new items
		// are sorted into place; in relevance mode they stay appended in server order.
		if (added > 0) {
			if (sortMode != SORT_RELEVANCE) {
				sortStories();
			}
			refresh();
		}
		if (done) {
			navigator.showAlert(Lang.tr("wattpad.end_of_results"), AlertType.INFO);
		}
	}

	private void showSortMenu() {
		List menu = new List(Lang.tr("wattpad.sort"), List.IMPLICIT);
		menu.append(Lang.tr("wattpad.sort_relevance"), null);
		menu.append(Lang.tr("wattpad.sort_title"), null);
		menu.append(Lang.tr("wattpad.sort_author"), null);
		menu.append(Lang.tr("wattpad.sort_chapters"), null);
		menu.setSelectedIndex(sortMode, true);
		menu.addCommand(Commands.back());
		menu.setCommandListener(new ResultsSortMenuListener(this, menu));
		navigator.forward(menu);
	}

	/**
	 * In-place exchange sort, O(n²): each later element that compares smaller is swapped into slot
	 * i. It is not stable, and a comparison result of 0, as in relevance mode, never swaps.
	 */
	private void sortStories() {
		for (int i = 0; i < stories.size() - 1; i++) {
			for (int j = i + 1; j < stories.size(); j++) {
				String[] a = (String[]) stories.elementAt(i);
				String[] b = (String[]) stories.elementAt(j);
				if (compareStories(a, b) > 0) {
					Object tmp = stories.elementAt(i);
					stories.setElementAt(stories.elementAt(j), i);
					stories.setElementAt(tmp, j);
				}
			}
		}
	}

	/**
	 * Title and author compare case-insensitively. Chapters sort in descending order: a=5, b=12
	 * gives 7 > 0, so 12 moves ahead. Unparsable counts are treated as 0.
	 */
	private int compareStories(String[] a, String[] b) {
		if (sortMode == SORT_TITLE) {
			return lower(a[WattpadApi.STORY_TITLE]).compareTo(lower(b[WattpadApi.STORY_TITLE]));
		}
		if (sortMode == SORT_AUTHOR) {
			return lower(a[WattpadApi.STORY_AUTHOR]).compareTo(lower(b[WattpadApi.STORY_AUTHOR]));
		}
		if (sortMode == SORT_CHAPTERS) {
			return parseInt(b[WattpadApi.STORY_PARTS]) - parseInt(a[WattpadApi.STORY_PARTS]);
		}
		return 0;
	}

	private static String lower(String value) {
		return value == null ? "" : value.toLowerCase();
	}

	private static int parseInt(String value) {
		try {
			return Integer.parseInt(value);
		} catch (Exception ignored) {
			return 0;
		}
	}

	// Accessors used by the listener classes in the unnamed package.

	public static boolean setLoading(WattpadResultsScreen screen, boolean loading) {
		screen.loading = loading;
		return loading;
	}

	public static void showStory(WattpadResultsScreen screen, String[] story, String text) {
		screen.showStory(story, text);
	}

	public static void appendMore(WattpadResultsScreen screen, String text) {
		screen.appendMore(text);
	}

	public static void setSortMode(WattpadResultsScreen screen, int sortMode) {
		screen.sortMode = sortMode;
	}

	public static void sortStories(WattpadResultsScreen screen) {
		screen.sortStories();
	}
}
