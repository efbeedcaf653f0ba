/*
 * Builds the Reddit search form, where the user types a query, picks subreddits, users or posts,
 * and can reuse or clear past queries in a popup list. On OK, a non-empty trimmed query is
 * recorded in the history, the popup is rebuilt, and the query is sent to one of three search
 * methods by the selected type. Each search method shows a cancellable loading alert and starts an
 * HTTP text operation whose listener receives this screen. A shared loading flag blocks a second
 * request until it is reset through setLoading.
 */
package tortara.ui.screen;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

import tortara.TortaRa;
import tortara.net.HttpTextOperation;
import tortara.net.RedditApi;
import tortara.store.RedditSearchHistoryManager;
import tortara.ui.BaseForm;
import tortara.ui.Commands;
import tortara.ui.Navigator;
import tortara.ui.PlayerNavHelper;
import tortara.util.Lang;

import unnamed.LoadingCancelPostsListener;
import unnamed.PostsResultListener;
import unnamed.LoadingCancelUsersListener;
import unnamed.UsersResultListener;
import unnamed.LoadingCancelSubredditsListener;
import unnamed.SubredditsResultListener;

public final class RedditScreen extends BaseForm {
  /**
   * Indexes match the order in which the three options are appended to searchTypeGroup, so
   * reordering those appends changes which search runs.
   */
  private static final int TYPE_SUBREDDITS = 0;
  private static final int TYPE_USERS = 1;
  private static final int TYPE_POSTS = 2;

  private final TextField queryField = new TextField(Lang.tr("reddit.search_field"), "", 120, TextField.ANY);

  private final ChoiceGroup searchTypeGroup;
  private final ChoiceGroup history;
  private final Command favoritesCommand;
  private final Command followingCommand;
  private final Command settingsCommand;
  private final Command useHistory;
  private final Command clearHistory;

  /**
   * Set by each search method before its request starts; in this class it is cleared only through
   * setLoading.
   */
  private boolean loading;

  public RedditScreen(Navigator navigator) {
    super(Lang.tr("reddit.title"), navigator);

    append(queryField);

    searchTypeGroup = new ChoiceGroup(Lang.tr("search.type"), ChoiceGroup.EXCLUSIVE);
    searchTypeGroup.append(Lang.tr("reddit.search_subreddits"), null);
    searchTypeGroup.append(Lang.tr("reddit.search_user"), null);
    searchTypeGroup.append(Lang.tr("reddit.search_posts"), null);
    searchTypeGroup.setSelectedIndex(TYPE_SUBREDDITS, true);
    append(searchTypeGroup);

    history = new ChoiceGroup(Lang.tr("open_uri.history"), ChoiceGroup.POPUP,
        RedditSearchHistoryManager.getInstance().getItems(), null);
    append(history);

    favoritesCommand = new Command(Lang.tr("reddit.favorites"), Command.SCREEN, 4);
    followingCommand = new Command(Lang.tr("reddit.following"), Command.SCREEN, 4);
    settingsCommand = new Command(Lang.tr("reddit.settings_title"), Command.SCREEN, 5);
    useHistory = new Command(Lang.tr("open_uri.use"), Command.SCREEN, 6);
    clearHistory = new Command(Lang.tr("open_uri.clear"), Command.SCREEN, 7);

    addCommand(Commands.ok());
    addCommand(favoritesCommand);
    addCommand(followingCommand);
    addCommand(settingsCommand);
    addCommand(useHistory);
    addCommand(clearHistory);
    addCommand(Commands.playerNowPlaying());
  }

  public void handleCommand(Command cmd, Displayable displayable) {
    if (cmd == Commands.playerNowPlaying()) {
      PlayerNavHelper.showNowPlaying(navigator);
    } else if (cmd == Commands.ok()) {
      search();
    } else if (cmd == favoritesCommand) {
      navigator.forward(new RedditFavoritesScreen(navigator));
    } else if (cmd == followingCommand) {
      navigator.forward(new RedditFollowingScreen(navigator));
    } else if (cmd == settingsCommand) {
      navigator.forward(new RedditSettingsScreen(navigator));
    } else if (cmd == useHistory) {
      useSelectedHistory();
    } else if (cmd == clearHistory) {
      // The stored list is cleared first, so the rebuild below shows an empty popup.
      RedditSearchHistoryManager.getInstance().clear();
      refreshHistory();
    }
  }

  private void useSelectedHistory() {
    int index = history.getSelectedIndex();
    // An empty popup reports -1 as the selected index, so this check leaves the query field
    // unchanged in that case.
    if (index >= 0 && index < history.size()) {
      queryField.setString(history.getString(index));
    }
  }

  private void refreshHistory() {
    // Rebuilds every entry instead of appending one, so the popup keeps whatever order and
    // deduplication the history manager returns.
    history.deleteAll();
    String[] items = RedditSearchHistoryManager.getInstance().getItems();
    for (int i = 0; i < items.length; ++i) {
      history.append(items[i], null);
    }
  }

  private void search() {
    String query = queryField.getString().trim();
    if (query.length() == 0) {
      navigator.showAlert(Lang.tr("search.error.empty_keyword"), AlertType.ERROR);
      return;
    }
    // The query is recorded before the loading check in each search method, so a query submitted
    // while a request is running still goes into the history but is not sent.
    RedditSearchHistoryManager.getInstance().record(query);
    refreshHistory();
    int selected = searchTypeGroup.getSelectedIndex();
    if (selected == TYPE_POSTS) {
      searchPosts(query);
      return;
    } else if (selected == TYPE_USERS) {
      searchUsers(query);
      return;
    }

    // Subreddit search is the fallback for any selection other than posts or users.
    searchSubreddits(query);
  }

  private void searchPosts(String query) {
    if (loading) {
      return;
    }
    String normalized = query;
    // The "r/" prefix is matched ignoring case, so "R/java" and "r/java" both become "java"; the
    // "/r/" prefix is matched with case.
    if (normalized.regionMatches(true, 0, "r/", 0, 2)) {
      normalized = normalized.substring(2);
    } else if (normalized.startsWith("/r/")) {
      normalized = normalized.substring(3);
    }
    normalized = normalized.trim();
    // First word is the subreddit, the rest (if any) is the search query
    String sub;
    String searchQuery;
    // Example: "r/java streams api" gives sub "java" and searchQuery "streams api"; "/r/java"
    // gives sub "java" with an empty searchQuery.
    int split = indexOfWhitespace(normalized);
    if (split < 0) {
      sub = normalized;
      searchQuery = "";
    } else {
      sub = normalized.substring(0, split);
      searchQuery = normalized.substring(split).trim();
    }
    // A query like "r/" passes the empty check in search but becomes empty here after the prefix
    // is stripped.
    if (sub.length() == 0) {
      navigator.showAlert(Lang.tr("reddit.subreddit_required"), AlertType.ERROR);
      return;
    }
    loading = true;
    navigator.showLoadingAlert(Lang.tr("reddit.loading"), new LoadingCancelPostsListener(this));
    // With no search words, the request lists the subreddit's "new" posts; otherwise it runs a
    // keyword search within that subreddit.
    String url = searchQuery.length() == 0
        ? RedditApi.subPostsUrl(sub, "new", "")
        : RedditApi.searchPostsUrl(sub, searchQuery, "");
    String title = searchQuery.length() == 0
        ? Lang.tr("reddit.results_posts", "r/" + sub)
        : Lang.tr("reddit.results_search", searchQuery);
    // The listener gets SOURCE_SUBPOSTS for the plain listing and SOURCE_SEARCH_POSTS for a search.
    int resultsType = searchQuery.length() == 0 ? RedditResultsScreen.SOURCE_SUBPOSTS : RedditResultsScreen.SOURCE_SEARCH_POSTS;
    TortaRa.startOperation(new HttpTextOperation(url, new PostsResultListener(this, resultsType, sub, searchQuery, title)));
  }

  private void searchUsers(String query) {
    if (loading) {
      return;
    }
    loading = true;
    navigator.showLoadingAlert(Lang.tr("reddit.loading"), new LoadingCancelUsersListener(this));
    TortaRa.startOperation(new HttpTextOperation(RedditApi.searchUsersUrl(query), new UsersResultListener(this, query)));
  }

  private void searchSubreddits(String query) {
    if (loading) {
      return;
    }
    loading = true;
    navigator.showLoadingAlert(Lang.tr("reddit.loading"), new LoadingCancelSubredditsListener(this));
    TortaRa.startOperation(new HttpTextOperation(RedditApi.searchSubredditsUrl(query), new SubredditsResultListener(this, query)));
  }

  /**
   * Only space, tab, newline and carriage return count as separators; other whitespace characters
   * stay part of the subreddit name.
   */
  private static int indexOfWhitespace(String value) {
    for (int i = 0; i < value.length(); ++i) {
      char ch = value.charAt(i);
      if (ch == ' ' || ch == '\t' || ch == '\n' || ch == '\r') {
        return i;
      }
    }
    return -1;
  }

  /**
   * Returns the value it stores, so a caller can set the flag and use the result in the same
   * expression.
   */
  public static boolean setLoading(RedditScreen screen, boolean loading) {
    screen.loading = loading;
    return loading;
  }
}
