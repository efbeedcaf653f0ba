/*
 * Collects a query and a search type, then either fetches the first page of pin or board search
 * results and opens them in PinterestResultsScreen, or, for the user type, opens a user screen
 * with no network call here. Past queries come from PinterestSearchHistoryManager and fill a
 * popup, which can copy an entry back into the text field or be cleared. A pin or board search is
 * recorded in history once its response arrives, even when that response carries an API error.
 */
package tortara.ui.screen;

import java.util.Vector;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

import tortara.TortaRa;
import tortara.net.HttpTextOperation;
import tortara.net.PinterestApi;
import tortara.store.PinterestSearchHistoryManager;
import tortara.ui.BaseForm;
import tortara.ui.Commands;
import tortara.ui.Navigator;
import tortara.ui.PlayerNavHelper;
import tortara.util.Lang;

/** Pinterest entry screen: search pins, boards or one user's pins and boards. */
public final class PinterestScreen extends BaseForm {

  /**
   * Indices of the entries appended to searchTypeGroup, in the order they were appended.
   */
  private static final int TYPE_PINS = 0;
  private static final int TYPE_BOARDS = 1;
  private static final int TYPE_USER = 2;

  private final TextField queryField;
  private final ChoiceGroup searchTypeGroup;
  private final ChoiceGroup history;
  private final Command favoritesCommand;
  private final Command settingsCommand;
  private final Command useHistory;
  private final Command clearHistory;
  /**
   * Set while a search request runs, so a repeated OK is ignored; cleared on success, on error or
   * when the loading alert is dismissed.
   */
  private boolean loading;

  public PinterestScreen(Navigator navigator) {
    super(Lang.tr("pinterest.title"), navigator);
    queryField = new TextField(Lang.tr("pinterest.search_field"), "", 120, TextField.ANY);
    append(queryField);

    searchTypeGroup = new ChoiceGroup(Lang.tr("search.type"), Choice.EXCLUSIVE);
    searchTypeGroup.append(Lang.tr("pinterest.pins"), null);
    searchTypeGroup.append(Lang.tr("pinterest.boards"), null);
    searchTypeGroup.append(Lang.tr("pinterest.search_user"), null);
    searchTypeGroup.setSelectedIndex(TYPE_PINS, true);
    append(searchTypeGroup);

    // The popup is filled from stored history at creation and rebuilt by refreshHistory after each
    // change.
    history = new ChoiceGroup(Lang.tr("open_uri.history"), Choice.POPUP,
        PinterestSearchHistoryManager.getInstance().getItems(), null);
    append(history);

    favoritesCommand = new Command(Lang.tr("pinterest.favorites"), Command.SCREEN, 4);
    settingsCommand = new Command(Lang.tr("pinterest.settings_title"), Command.SCREEN, 5);
    useHistory = new Command(Lang.tr("open_uri.use"), Command.SCREEN, 6);
    clearHistory = new Command(Lang.tr("open_uri.clear"), Command.SCREEN, 7);
    addCommand(Commands.ok());
    addCommand(favoritesCommand);
    addCommand(settingsCommand);
    addCommand(useHistory);
    addCommand(clearHistory);
    addCommand(Commands.playerNowPlaying());
  }

  public void handleCommand(Command command, Displayable displayable) {
    if (command == Commands.playerNowPlaying()) {
      PlayerNavHelper.showNowPlaying(navigator);
    } else if (command == Commands.ok()) {
      search();
    } else if (command == favoritesCommand) {
      navigator.forward(new PinterestFavoritesScreen(navigator));
    } else if (command == settingsCommand) {
      navigator.forward(new PinterestSettingsScreen(navigator));
    } else if (command == useHistory) {
      useSelectedHistory();
    } else if (command == clearHistory) {
      PinterestSearchHistoryManager.getInstance().clear();
      refreshHistory();
    }
  }

  /**
   * Copies the chosen history entry into the query field without searching; nothing happens when
   * the popup is empty.
   */
  private void useSelectedHistory() {
    int index = history.getSelectedIndex();
    if (index >= 0 && index < history.size()) {
      queryField.setString(history.getString(index));
    }
  }

  /**
   * Rebuilds the popup from the manager so that it reflects new entries and clears.
   */
  private void refreshHistory() {
    history.deleteAll();
    String[] items = PinterestSearchHistoryManager.getInstance().getItems();
    for (int i = 0; i < items.length; i++) {
      history.append(items[i], null);
    }
  }

  private void search() {
    // The query is trimmed, so input made only of spaces counts as empty.
    String query = queryField.getString().trim();
    if (query.length() == 0) {
      navigator.showAlert(Lang.tr("search.error.empty_keyword"), AlertType.ERROR);
      return;
    }
    int typeIndex = searchTypeGroup.getSelectedIndex();
    // The user type is handled before the loading check and never sets the flag.
    if (typeIndex == TYPE_USER) {
      openUser(query);
      return;
    }
    if (loading) {
      return;
    }
    loading = true;
    boolean boards = typeIndex == TYPE_BOARDS;
    // Dismissing the loading alert cancels the request and re-enables search.
    navigator.showLoadingAlert(Lang.tr("pinterest.loading"), new LoadingAlertAction() {
      protected void execute(Displayable displayable) {
        loading = false;
        TortaRa.cancelOperation();
      }
    });
    // An empty bookmark asks for the first page.
    String url = boards ? PinterestApi.searchBoardsUrl(query, "") : PinterestApi.searchPinsUrl(query, "");
    TortaRa.startOperation(new HttpTextOperation(url, new OperationCallback() {
      public void onSuccess(String data) {
        loading = false;
        showResults(query, boards, data);
      }

      public void onError(String message) {
        loading = false;
        navigator.showAlert(message, AlertType.ERROR);
      }
    }));
  }

  /** Cleans the entered username and opens the user screen. */
  private void openUser(String username) {
    // Input that cleans to an empty string is rejected; only the cleaned name goes into history.
    String cleaned = PinterestApi.cleanUsername(username);
    if (cleaned.length() == 0) {
      navigator.showAlert(Lang.tr("pinterest.username_required"), AlertType.ERROR);
      return;
    }
    PinterestSearchHistoryManager.getInstance().record(cleaned);
    refreshHistory();
    navigator.forward(new PinterestUserScreen(navigator, cleaned));
  }

  private void showResults(String query, boolean boards, String data) {
    // History is updated before the error check, so searches that return an API error are
    // remembered too.
    PinterestSearchHistoryManager.getInstance().record(query);
    refreshHistory();
    String error = PinterestApi.parseError(data);
    if (error.length() > 0) {
      // The loading alert is dismissed before the error is shown.
      navigator.dismissAlert();
      navigator.showAlert(error, AlertType.ERROR);
      return;
    }
    if (boards) {
      Vector found = PinterestApi.parseBoards(data);
      // An empty first page shows the empty notice instead of opening a results screen.
      if (found.size() == 0) {
        showEmpty();
        return;
      }
      // The query becomes the source id, so the results screen can request further pages with the
      // returned bookmark.
      navigator.forward(new PinterestResultsScreen(navigator, PinterestResultsScreen.SOURCE_SEARCH_BOARDS,
          query, "", Lang.tr("pinterest.results_boards", query),
          found, PinterestApi.parseBookmark(data)));
    } else {
      Vector found = PinterestApi.parsePins(data);
      if (found.size() == 0) {
        showEmpty();
        return;
      }
      navigator.forward(new PinterestResultsScreen(navigator, PinterestResultsScreen.SOURCE_SEARCH_PINS,
          query, "", Lang.tr("pinterest.results_pins", query),
          found, PinterestApi.parseBookmark(data)));
    }
  }

  /**
   * Replaces the loading alert with the empty-results notice.
   */
  private void showEmpty() {
    navigator.dismissAlert();
    navigator.showAlert(Lang.tr("pinterest.empty"), AlertType.INFO);
  }
}
