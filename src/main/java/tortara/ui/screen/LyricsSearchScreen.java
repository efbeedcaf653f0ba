/*
 * Lets the user type a free-text lyrics query, prefilled from artist and title, and pick earlier
 * queries from a popup history list. Searching records the query, refreshes the history list,
 * shows a loading alert and starts an HTTP request whose callback gets this screen and the query.
 * The screen keeps the origin key so that callback can read it back.
 */
package tortara.ui.screen;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import tortara.TortaRa;
import tortara.net.HttpTextOperation;
import tortara.net.LyricsApi;
import tortara.store.LyricsSearchHistoryManager;
import tortara.ui.BaseForm;
import tortara.ui.Commands;
import tortara.ui.Navigator;
import tortara.util.Lang;

import unnamed.LyricsSearchCallback;

public final class LyricsSearchScreen extends BaseForm {

    /**
     * The initial artist and title query is cut to this length, because TextField rejects
     * initial text longer than its maximum size.
     */
    private static final int MAX_QUERY_LENGTH = 150;

    private final TextField queryField;
    /**
     * Cache key of the lookup that led here, read back through originKeyOf.
     */
    private final String originKey;
    private final ChoiceGroup history;
    private final Command useHistory;
    private final Command clearHistory;

    public LyricsSearchScreen(Navigator nav, String artist, String title,
                               boolean fallbackMessage, String originKey) {
        super(Lang.tr("lyrics.search_title"), nav);
        this.originKey = originKey;
        // Set by LyricsScreen.open when the cache holds a missing marker for the track.
        if (fallbackMessage) {
            append(new StringItem(null, Lang.tr("lyrics.not_found_hint") + "\n"));
        }
        String query = initialQuery(artist, title);
        // The prefill is cut to MAX_QUERY_LENGTH characters, so a 180-character artist-and-title
        // query keeps only its first 150.
        queryField = new TextField(Lang.tr("lyrics.search_placeholder"),
                query.length() > MAX_QUERY_LENGTH ? query.substring(0, MAX_QUERY_LENGTH) : query,
                MAX_QUERY_LENGTH, TextField.ANY);
        append(queryField);
        history = new ChoiceGroup(Lang.tr("open_uri.history"), ChoiceGroup.POPUP,
                LyricsSearchHistoryManager.getInstance().getItems(), null);
        append(history);
        useHistory = new Command(Lang.tr("open_uri.use"), Command.SCREEN, 1);
        clearHistory = new Command(Lang.tr("open_uri.clear"), Command.SCREEN, 2);
        addCommand(Commands.ok());
        addCommand(useHistory);
        addCommand(clearHistory);
    }

    private static String initialQuery(String artist, String title) {
        artist = artist == null ? "" : artist.trim();
        title = title == null ? "" : title.trim();
        if (artist.length() == 0) return title;
        if (title.length() == 0) return artist;
        // Blank parts are dropped, so only when both are present is the result "artist title" with
        // one space.
        return artist + " " + title;
    }

    public void handleCommand(Command c, Displayable d) {
        // This matches only if Commands.ok() returns the same instance that was added in the
        // constructor.
        if (c == Commands.ok()) {
            search();
        } else if (c == useHistory) {
            useSelectedHistory();
        } else if (c == clearHistory) {
            LyricsSearchHistoryManager.getInstance().clear();
            refreshHistory();
        }
    }

    private void useSelectedHistory() {
        int i = history.getSelectedIndex();
        // The bounds check covers an empty history, where no entry is selected.
        if (i >= 0 && i < history.size()) queryField.setString(history.getString(i));
    }

    private void refreshHistory() {
        // The list is emptied and refilled from the manager, so it shows the stored history after
        // a record or clear.
        history.deleteAll();
        String[] items = LyricsSearchHistoryManager.getInstance().getItems();
        for (int i = 0; i < items.length; i++) history.append(items[i], null);
    }

    private void search() {
        String query = queryField.getString().trim();
        // An empty or all-space query stops here with an error alert; only a non-blank query is
        // stored and sent.
        if (query.length() == 0) {
            navigator.showAlert(Lang.tr("lyrics.search_empty"), AlertType.ERROR);
            return;
        }
        LyricsSearchHistoryManager.getInstance().record(query);
        refreshHistory();
        navigator.showLoadingAlert(Lang.tr("lyrics.searching"));
        TortaRa.startOperation(new HttpTextOperation(LyricsApi.searchUrl(query), new LyricsSearchCallback(this, query)));
    }

    // Entry point used by the search callback in unnamed.
    public static String originKeyOf(LyricsSearchScreen screen) {
        return screen.originKey;
    }
}
