/*
 * Shows a list of pins or boards from one of five Pinterest sources and extends it page by page.
 * The constructor takes a first page that was already fetched, plus its bookmark. More builds the
 * next-page URL from the source fields and the bookmark, appends items whose id is not yet in ids,
 * and stops once the bookmark no longer advances. Selecting a board fetches its first pin page and
 * opens a nested instance of this screen in board-pins mode, while commands save, share, download
 * or bulk-select the current items. Thumbnails load in the background into a cache keyed by URL,
 * and a token makes callbacks from a cancelled run do nothing.
 */
package tortara.ui.screen;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import tortara.TortaRa;
import tortara.net.HttpTextOperation;
import tortara.net.PinterestApi;
import tortara.net.PinterestImageDownloadOperation;
import tortara.net.PinterestThumbnailOperation;
import tortara.store.PinterestFavoritesManager;
import tortara.store.SettingsManager;
import tortara.ui.BaseList;
import tortara.ui.Navigator;
import tortara.ui.Sharing;
import tortara.util.Lang;

/** List of Pinterest pins or boards with paginated loading. */
public final class PinterestResultsScreen extends BaseList {

  /**
   * Source codes choose the URL builder in nextPageUrl and, through isBoards, whether items are
   * parsed and labelled as boards (codes 1 and 3) or as pins.
   */
  public static final int SOURCE_SEARCH_PINS = 0;
  public static final int SOURCE_SEARCH_BOARDS = 1;
  public static final int SOURCE_USER_PINS = 2;
  public static final int SOURCE_USER_BOARDS = 3;
  public static final int SOURCE_BOARD_PINS = 4;

  private final int source;
  /**
   * Passed as the first argument to each PinterestApi URL builder; sourceSlug and sourceBoardId
   * are used only for SOURCE_BOARD_PINS paging and by saveWholeBoard.
   */
  private final String sourceId;
  private final String sourceSlug;
  private final String sourceBoardId;
  private final Vector items;
  /**
   * Set of item ids already in items, with the id as both key and value, used to drop duplicates
   * when a later page overlaps earlier ones.
   */
  private final Hashtable ids = new Hashtable();
  /**
   * Thumbnail images keyed by image URL; nothing in this class removes entries.
   */
  private final Hashtable thumbCache = new Hashtable();
  private final Command moreCommand;
  private final Command saveCommand;
  private final Command shareCommand;
  private final Command downloadCommand;
  private final Command selectCommand;
  private final Command saveAllCommand;
  /**
   * Pagination cursor returned by the API; an empty string means no further page.
   */
  private String bookmark;
  private boolean hasMore;
  /**
   * Re-entry guards: loading blocks More and opening a board, downloading blocks a second
   * download; each is cleared on success, on error or when the loading alert is dismissed.
   */
  private boolean loading;
  private boolean downloading;
  private boolean thumbsInFlight;
  /**
   * Incremented by every cancel and by every new thumbnail run; a listener acts only while its
   * captured token still equals this value.
   */
  private int thumbToken;
  private PinterestThumbnailOperation thumbOperation;

  /**
   * Constructor for sources without a board id; it passes an empty board id.
   */
  public PinterestResultsScreen(Navigator navigator, int source, String sourceId, String sourceSlug,
      String title, Vector items, String bookmark) {
    this(navigator, source, sourceId, sourceSlug, "", title, items, bookmark);
  }

  public PinterestResultsScreen(Navigator navigator, int source, String sourceId, String sourceSlug,
      String sourceBoardId, String title, Vector items, String bookmark) {
    super(title, navigator);
    this.source = source;
    this.sourceId = sourceId == null ? "" : sourceId;
    this.sourceSlug = sourceSlug == null ? "" : sourceSlug;
    this.sourceBoardId = sourceBoardId == null ? "" : sourceBoardId;
    // The given Vector is kept, not copied, and later pages are appended to it.
    this.items = items == null ? new Vector() : items;
    this.bookmark = bookmark == null ? "" : bookmark;
    // For example, a null or empty first-page bookmark gives hasMore false, so the More command is
    // never added.
    this.hasMore = this.bookmark.length() > 0;
    moreCommand = new Command(Lang.tr("pinterest.more"), Command.SCREEN, 1);
    saveCommand = new Command(Lang.tr("pinterest.save"), Command.SCREEN, 2);
    shareCommand = new Command(Lang.tr("pinterest.share"), Command.SCREEN, 3);
    downloadCommand = new Command(Lang.tr("pinterest.download"), Command.SCREEN, 4);
    selectCommand = new Command(Lang.tr("pinterest.select"), Command.SCREEN, 5);
    saveAllCommand = new Command(Lang.tr("pinterest.save_whole_board"), Command.SCREEN, 6);

    // Seeds the duplicate set with the first page so that appendMore skips those ids.
    for (int i = 0; i < this.items.size(); i++) {
      String id = idOf((String[]) this.items.elementAt(i));
      ids.put(id, id);
    }
    // Item commands appear only when the first page has at least one item.
    if (this.items.size() > 0) {
      addCommand(saveCommand);
      addCommand(shareCommand);
      addCommand(downloadCommand);
      addCommand(selectCommand);
    }
    // Saving a whole board needs a board: either the one selected in a boards list or the board
    // this pin list came from.
    if (isBoards() || source == SOURCE_BOARD_PINS) {
      addCommand(saveAllCommand);
    }
    if (hasMore) {
      addCommand(moreCommand);
    }
    refresh();
    loadThumbnails();
  }

  /**
   * Builds one row per item, in order, showing the cached thumbnail, or no image when the URL is
   * empty or not yet fetched.
   */
  public void populateItems() {
    for (int i = 0; i < items.size(); i++) {
      String[] item = (String[]) items.elementAt(i);
      String url = thumbnailUrl(item);
      Image image = url == null || url.length() == 0 ? null : (Image) thumbCache.get(url);
      String label = isBoards() ? PinterestApi.boardLabel(item) : PinterestApi.pinLabel(item);
      append(label, image);
    }
  }

  public void handleSelection() {
    int index = getSelectedIndex();
    // Selections are ignored while a board is loading, so a second tap cannot start a parallel
    // request.
    if (index < 0 || index >= items.size() || loading) {
      return;
    }
    String[] item = (String[]) items.elementAt(index);
    if (isBoards()) {
      loadBoard(item);
    } else {
      navigator.forward(new PinterestPinScreen(navigator, item));
    }
  }

  public void handleCommand(Command command, Displayable displayable) {
    if (command == moreCommand) {
      loadMore();
    } else if (command == saveCommand) {
      saveSelected();
    } else if (command == shareCommand) {
      shareSelected();
    } else if (command == downloadCommand) {
      downloadSelected();
    } else if (command == selectCommand) {
      selectMultiple();
    } else if (command == saveAllCommand) {
      saveWholeBoard();
    }
  }

  /** Opens a multi-select list over the current results. */
  private void selectMultiple() {
    if (items.size() == 0) {
      return;
    }
    // Each row pairs a kind tag with the raw item array for the multi-select screen.
    Vector rows = new Vector();
    String kind = isBoards() ? "board" : "pin";
    for (int i = 0; i < items.size(); i++) {
      Object[] row = new Object[2];
      row[0] = kind;
      row[1] = items.elementAt(i);
      rows.addElement(row);
    }
    navigator.forward(new PinterestMultiSelectScreen(navigator, PinterestMultiSelectScreen.MODE_RESULTS,
        Lang.tr("pinterest.select"), rows, null));
  }

  /** Saves every pin of the selected board, or of the board being shown. */
  private void saveWholeBoard() {
    // In a boards list, the selected board supplies the owner (index 4), the slug (index 5) and
    // the board id (index 0); with no selection nothing happens.
    if (isBoards()) {
      String[] board = selectedItem();
      if (board != null) {
        PinterestBoardImportHelper.saveWholeBoard(navigator, board[4], board[5], board[0]);
      }
      return;
    }
    // Otherwise this is a board's pin list, and the screen's own source fields identify the board.
    PinterestBoardImportHelper.saveWholeBoard(navigator, sourceId, sourceSlug, sourceBoardId);
  }

  private String[] selectedItem() {
    int index = getSelectedIndex();
    return (index < 0 || index >= items.size()) ? null : (String[]) items.elementAt(index);
  }

  /** Saves the selected pin or board to the local favorites list. */
  private void saveSelected() {
    String[] item = selectedItem();
    if (item == null) {
      return;
    }
    // The favorites manager returns a status code; any value other than ALREADY_EXISTS or SUCCESS
    // is shown as a save error.
    int result = isBoards() ? PinterestFavoritesManager.getInstance().saveBoard(item)
        : PinterestFavoritesManager.getInstance().savePin(item);
    if (result == PinterestFavoritesManager.ALREADY_EXISTS) {
      navigator.showAlert(Lang.tr("pinterest.already_saved"), AlertType.INFO);
    } else if (result == PinterestFavoritesManager.SUCCESS) {
      navigator.showAlert(Lang.tr(isBoards() ? "pinterest.saved_board" : "pinterest.saved_pin"),
          AlertType.CONFIRMATION);
    } else {
      navigator.showAlert(Lang.tr("pinterest.save_error"), AlertType.ERROR);
    }
  }

  /** Sends the selected pin or board link with MPGram. */
  private void shareSelected() {
    String[] item = selectedItem();
    if (item == null) {
      return;
    }
    // The message body is the item label, a newline, then its web link; for boards the link is
    // built from the owner and the slug.
    String body = isBoards() ? PinterestApi.boardLabel(item) + "\n" + PinterestApi.boardWebUrl(item[4], item[5])
        : PinterestApi.pinLabel(item) + "\n" + PinterestApi.pinShareUrl(item);
    Sharing.toMPGram(this, body);
  }

  /** Downloads the selected pin or board image. */
  private void downloadSelected() {
    String[] item = selectedItem();
    if (item == null || downloading) {
      return;
    }
    String url;
    String name;
    if (isBoards()) {
      url = item[3];
      name = "board_" + item[0] + ".jpg";
    } else {
      // Pins use the URL at index 4 and fall back to index 3 when it is empty; boards always use
      // index 3. The file name comes from the item id, so id 123 gives pin_123.jpg.
      url = item[4].length() > 0 ? item[4] : item[3];
      name = "pin_" + item[0] + ".jpg";
    }
    if (url == null || url.length() == 0) {
      navigator.showAlert(Lang.tr("pinterest.download_error"), AlertType.ERROR);
      return;
    }
    // Set before starting, so a second Download is ignored until success, an error or dismissing
    // the loading alert clears it.
    downloading = true;
    navigator.showLoadingAlert(Lang.tr("pinterest.downloading"), new LoadingAlertAction() {
      protected void execute(Displayable d) {
        downloading = false;
      }
    });
    TortaRa.startOperation(new PinterestImageDownloadOperation(url, name, new OperationCallback() {
      public void onSuccess(String text) {
        downloading = false;
        navigator.showAlert(Lang.tr("pinterest.downloaded_to", text), AlertType.CONFIRMATION);
      }

      public void onError(String message) {
        downloading = false;
        navigator.showAlert(message, AlertType.ERROR);
      }
    }));
  }

  /**
   * Resumes thumbnail loading when the screen becomes visible again; hideNotify cancels it while
   * hidden.
   */
  public void showNotify() {
    super.showNotify();
    loadThumbnails();
  }

  public void hideNotify() {
    cancelThumbnails();
    super.hideNotify();
  }

  /**
   * Only the two board sources list boards; SOURCE_BOARD_PINS lists pins.
   */
  private boolean isBoards() {
    return source == SOURCE_SEARCH_BOARDS || source == SOURCE_USER_BOARDS;
  }

  /** Opens one board by loading its first page of pins. */
  private void loadBoard(final String[] item) {
    String ownerId = item[4];
    String boardSlug = item[5];
    // Both the owner id and the slug are needed to build the board URL; if either is empty, the
    // empty notice is shown instead.
    if (ownerId.length() == 0 || boardSlug.length() == 0) {
      navigator.showAlert(Lang.tr("pinterest.empty"), AlertType.INFO);
      return;
    }
    // Dismissing this alert also cancels the running operation.
    loading = true;
    navigator.showLoadingAlert(Lang.tr("pinterest.loading"), new LoadingAlertAction() {
      protected void execute(Displayable d) {
        loading = false;
        TortaRa.cancelOperation();
      }
    });
    // An empty bookmark requests the first page of the board.
    String url = PinterestApi.boardPinsUrl(ownerId, boardSlug, item[0], "");
    TortaRa.startOperation(new HttpTextOperation(url, new OperationCallback() {
      public void onSuccess(String data) {
        loading = false;
        String error = PinterestApi.parseError(data);
        if (error.length() > 0) {
          navigator.showAlert(error, AlertType.ERROR);
          return;
        }
        Vector pins = PinterestApi.parsePins(data);
        // The nested screen stores the owner, slug and board id so that its own More and
        // save-whole-board commands address the same board.
        navigator.forward(new PinterestResultsScreen(navigator, SOURCE_BOARD_PINS, ownerId,
            boardSlug, item[0], Lang.tr("pinterest.results_pins", item[1]), pins,
            PinterestApi.parseBookmark(data)));
      }

      public void onError(String message) {
        loading = false;
        navigator.showAlert(message, AlertType.ERROR);
      }
    }));
  }

  /**
   * Requests one more page with the current bookmark; does nothing while a request runs or after
   * the last page.
   */
  private void loadMore() {
    if (loading || !hasMore) {
      return;
    }
    loading = true;
    navigator.showLoadingAlert(Lang.tr("status.loading"), new LoadingAlertAction() {
      protected void execute(Displayable d) {
        loading = false;
      }
    });
    String url = nextPageUrl();
    TortaRa.startOperation(new HttpTextOperation(url, new OperationCallback() {
      public void onSuccess(String data) {
        loading = false;
        // The loading alert is dismissed here; appendMore may then show an error alert or an
        // end-of-list alert.
        navigator.dismissAlert();
        appendMore(data);
      }

      public void onError(String message) {
        loading = false;
        navigator.showAlert(message, AlertType.ERROR);
      }
    }));
  }

  /**
   * Picks the URL builder for the source; any code not matched, including SOURCE_SEARCH_PINS,
   * falls through to pin search.
   */
  private String nextPageUrl() {
    if (source == SOURCE_SEARCH_BOARDS) {
      return PinterestApi.searchBoardsUrl(sourceId, bookmark);
    }
    if (source == SOURCE_USER_PINS) {
      return PinterestApi.userPinsUrl(sourceId, bookmark);
    }
    if (source == SOURCE_USER_BOARDS) {
      return PinterestApi.userBoardsUrl(sourceId, bookmark);
    }
    if (source == SOURCE_BOARD_PINS) {
      return PinterestApi.boardPinsUrl(sourceId, sourceSlug, sourceBoardId, bookmark);
    }
    return PinterestApi.searchPinsUrl(sourceId, bookmark);
  }

  /**
   * On an API error, items and bookmark stay unchanged; otherwise new items are appended, the
   * bookmark is replaced, and paging stops if the bookmark did not advance.
   */
  private void appendMore(String data) {
    String error = PinterestApi.parseError(data);
    if (error.length() > 0) {
      navigator.showAlert(error, AlertType.ERROR);
      return;
    }
    Vector parsed = isBoards() ? PinterestApi.parseBoards(data) : PinterestApi.parsePins(data);
    String newBookmark = PinterestApi.parseBookmark(data);
    // Example: with an old bookmark of abc, a response bookmark of abc or an empty one counts as
    // the last page, even if the page brought new items.
    boolean noBookmarkAdvance = (newBookmark.length() == 0 || newBookmark.equals(bookmark));
    int added = 0;
    for (int i = 0; i < parsed.size(); i++) {
      String[] item = (String[]) parsed.elementAt(i);
      String id = idOf(item);
      if (!ids.containsKey(id)) {
        ids.put(id, id);
        items.addElement(item);
        added++;
      }
    }
    bookmark = newBookmark;
    if (noBookmarkAdvance) {
      hasMore = false;
      removeCommand(moreCommand);
    }
    // The list is rebuilt and thumbnails are fetched only when something was added, so a page made
    // only of duplicates leaves the display as it was.
    if (added > 0) {
      refresh();
      loadThumbnails();
    }
    // Without a new bookmark there are no further pages; tell the user.
    if (noBookmarkAdvance) {
      navigator.showAlert(Lang.tr("pinterest.end"), AlertType.INFO);
    }
  }

  /**
   * The item id is the first field; it is used for duplicate detection and for download file
   * names.
   */
  private static String idOf(String[] item) {
    return item[0];
  }

  private String thumbnailUrl(String[] item) {
    return isBoards() ? item[3] : item[3];
  }

  /** Fetches up to 12 missing thumbnails when thumbnails are enabled. */
  private void loadThumbnails() {
    // Returns early when a run is already active or when the thumbnail setting is 0.
    if (thumbsInFlight || SettingsManager.getInstance().getCurrentThumbnails() == 0) {
      return;
    }
    // The array runs parallel to items: slot i holds the URL of item i or stays null, and the
    // listener reads urls[index] to get the cache key. At most MAX_THUMBNAILS uncached URLs are
    // picked, scanning from the top.
    String[] urls = new String[items.size()];
    int count = 0;
    for (int i = 0; i < items.size() && count < PinterestApi.MAX_THUMBNAILS; i++) {
      String[] item = (String[]) items.elementAt(i);
      String url = isBoards() ? item[3] : item[3];
      if (url == null || url.length() == 0 || thumbCache.containsKey(url)) {
        continue;
      }
      urls[i] = url;
      count++;
    }
    if (count == 0) {
      return;
    }
    // Stops any previous run and invalidates its token before this run takes a new one; for
    // example, with thumbToken 4 the cancel makes it 5 and this run captures 6.
    cancelThumbnails();
    int token = ++thumbToken;
    thumbsInFlight = true;
    thumbOperation = new PinterestThumbnailOperation(urls, 36, new PinterestThumbnailOperation.Listener() {
      public void onImage(int index, Image image) {
        // Images from a run that was cancelled or superseded are dropped.
        if (token != thumbToken) {
          return;
        }
        thumbCache.put(urls[index], image);
        refresh();
      }

      // Only the current run clears the in-flight flag, so a stale finish cannot let a second run
      // start alongside it.
      public void onDone() {
        if (token == thumbToken) {
          thumbsInFlight = false;
          refresh();
        }
      }

      // On failure the flag is cleared without a refresh; images already received stay in the
      // cache.
      public void onError(Exception exception) {
        if (token == thumbToken) {
          thumbsInFlight = false;
        }
      }
    });
    thumbOperation.start();
  }

  /**
   * Works with no active run: it still clears the flag and bumps the token, which turns any
   * listener holding the old value into a no-op.
   */
  private void cancelThumbnails() {
    if (thumbOperation != null) {
      thumbOperation.stop();
      thumbOperation = null;
    }
    thumbsInFlight = false;
    thumbToken++;
  }
}
