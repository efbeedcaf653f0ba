/*
 * Lists saved Wattpad reading-progress entries, either the active library or the archive, and
 * offers synopsis, sharing, multi-select, removal, archiving, clearing and sorting. Each entry is
 * a String array read by the WattpadProgressManager ENTRY_ index constants. The entries Vector is
 * fetched again, sorted, redrawn and its commands re-synced on construction, on every showNotify
 * and after changes made here. Opening a story prefers locally downloaded parts and otherwise
 * fetches the story page over HTTP. The callbacks hold this screen and come back through the
 * static accessors to resume reading or show the chapter list.
 */
package tortara.ui.screen;

import java.util.Vector;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import tortara.TortaRa;
import tortara.net.HttpTextOperation;
import tortara.net.WattpadApi;
import tortara.store.WattpadDownloadManager;
import tortara.store.WattpadProgressManager;
import tortara.ui.BaseList;
import tortara.ui.Commands;
import tortara.ui.Navigator;
import tortara.ui.Sharing;
import tortara.util.Lang;

import unnamed.EntryArchiveConfirm;
import unnamed.EntryRemoveConfirm;
import unnamed.LibraryClearConfirm;
import unnamed.LibrarySelectionCallback;
import unnamed.LibrarySortMenuListener;
import unnamed.LoadingCancelRunnable;
import unnamed.StoryOpenLoaded;
import unnamed.SynopsisLoaded;

public final class WattpadLibraryScreen extends BaseList {
    /**
     * Byte limit passed to the HTTP fetch when opening a story that has no local copy: 409,600
     * bytes.
     */
    private static final int MAX_STORY_BYTES = 400 * 1024;
    /**
     * These values double as row indexes in the sort menu (recent, title, progress), since
     * showSortMenu preselects row sortMode.
     */
    private static final int SORT_RECENT = 0;
    private static final int SORT_TITLE = 1;
    private static final int SORT_PROGRESS = 2;
    private final boolean archived;
    private final Command synopsisCommand;
    private final Command shareCommand;
    private final Command selectCommand;
    private final Command removeCommand;
    private final Command clearCommand;
    private final Command archiveCommand;
    private final Command unarchiveCommand;
    private final Command viewArchivedCommand;
    private final Command sortCommand;
    /**
     * Replaced by each reload. Its order matches the list rows, so a selected index picks an entry
     * directly.
     */
    private Vector entries;
    /**
     * True while a synopsis or story fetch is pending. Selection is ignored until a callback
     * resets it through setLoading.
     */
    private boolean loading;
    /**
     * Kept for the life of this screen, so each reload re-applies the chosen order to the freshly
     * fetched entries.
     */
    private int sortMode = SORT_RECENT;

    public WattpadLibraryScreen(Navigator navigator) {
        this(navigator, false);
    }

    public WattpadLibraryScreen(Navigator navigator, boolean archived) {
        super(Lang.tr(archived ? "wattpad.archived" : "wattpad.library"), navigator);
        this.archived = archived;
        this.synopsisCommand = new Command(Lang.tr("wattpad.synopsis"), Command.SCREEN, 1);
        this.shareCommand = new Command(Lang.tr("wattpad.share"), Command.SCREEN, 2);
        this.selectCommand = new Command(Lang.tr("wattpad.select"), Command.SCREEN, 3);
        this.removeCommand = new Command(Lang.tr("wattpad.remove"), Command.SCREEN, 4);
        this.archiveCommand = new Command(Lang.tr("wattpad.archive"), Command.SCREEN, 5);
        // Shares priority 5 with archiveCommand; updateCommands only ever shows one of the two.
        this.unarchiveCommand = new Command(Lang.tr("wattpad.unarchive"), Command.SCREEN, 5);
        this.viewArchivedCommand = new Command(Lang.tr("wattpad.view_archived"), Command.SCREEN, 6);
        this.clearCommand = new Command(Lang.tr(archived ? "wattpad.clear_archive" : "wattpad.clear_library"), Command.SCREEN, 7);
        this.sortCommand = new Command(Lang.tr("wattpad.sort"), Command.SCREEN, 8);
        this.entries = WattpadProgressManager.getInstance().getEntries(archived);
        // sortMode starts as SORT_RECENT, so this leaves the fetched order unchanged at
        // construction.
        sortEntries();
        refresh();
        updateCommands();
    }

    public void showNotify() {
        super.showNotify();
        reload();
    }

    public void reload() {
        entries = WattpadProgressManager.getInstance().getEntries(archived);
        sortEntries();
        refresh();
        updateCommands();
    }

    /**
     * Entry commands appear only when there is at least one entry, and sort only when there are
     * two or more. The archived view hides archive and view-archived. The active view shows
     * view-archived only when a separate fetch of the archive finds entries. Adding a command that
     * is already present, or removing one that is absent, does nothing in MIDP, so this can run on
     * every reload.
     */
    private void updateCommands() {
        int size = entries.size();
        setCommandVisible(synopsisCommand, size > 0);
        setCommandVisible(shareCommand, size > 0);
        setCommandVisible(selectCommand, size > 0);
        setCommandVisible(removeCommand, size > 0);
        setCommandVisible(clearCommand, size > 0);
        setCommandVisible(sortCommand, size > 1);
        if (archived) {
            setCommandVisible(archiveCommand, false);
            setCommandVisible(viewArchivedCommand, false);
            setCommandVisible(unarchiveCommand, size > 0);
        } else {
            setCommandVisible(unarchiveCommand, false);
            setCommandVisible(archiveCommand, size > 0);
            setCommandVisible(viewArchivedCommand,
                    WattpadProgressManager.getInstance().getEntries(true).size() > 0);
        }
    }

    private void setCommandVisible(Command cmd, boolean visible) {
        if (visible) {
            addCommand(cmd);
        } else {
            removeCommand(cmd);
        }
    }

    /**
     * With no entries it appends a single placeholder row. Otherwise it appends one row per entry
     * in Vector order, keeping row index equal to entry index.
     */
    public void populateItems() {
        if (entries.size() == 0) {
            append(Lang.tr(archived ? "wattpad.archived_empty" : "wattpad.library_empty"), null);
            return;
        }
        for (int i = 0; i < entries.size(); i++) {
            append(labelFor((String[])entries.elementAt(i)), null);
        }
    }

    /**
     * Stored indexes are zero-based, so 1 is added for display. For title "Tide", index "2", total
     * "10", chapter "Storm", page "4" it gives "Tide", a newline, then chapter 3/10 - Storm - page
     * 5. The "/total" part appears only when the total is above 0, and the page part only when the
     * page is above 0.
     */
    static String labelFor(String[] entry) {
        String title = displayTitle(entry);
        int chapterIndex = parseInt(entry[WattpadProgressManager.ENTRY_INDEX]);
        int parts = parseInt(entry[WattpadProgressManager.ENTRY_TOTAL]);
        StringBuffer label = new StringBuffer(title);
        label.append('\n').append(Lang.tr("wattpad.chapter")).append(' ').append(chapterIndex + 1);
        if (parts > 0) {
            label.append('/').append(parts);
        }
        String partTitle = entry[WattpadProgressManager.ENTRY_CHAPTER];
        if (partTitle.length() > 0) {
            label.append(" - ").append(partTitle);
        }
        int page = parseInt(entry[WattpadProgressManager.ENTRY_PAGE]);
        if (page > 0) {
            label.append(" - ").append(Lang.tr("wattpad.page")).append(' ').append(page + 1);
        }
        return label.toString();
    }

    /**
     * Falls back to the story ID when the stored title is empty.
     */
    private static String displayTitle(String[] entry) {
        String title = entry[WattpadProgressManager.ENTRY_TITLE];
        return title.length() == 0 ? entry[WattpadProgressManager.ENTRY_ID] : title;
    }

    private static String storyUrl(String[] entry) {
        return "https://www.wattpad.com/story/" + entry[WattpadProgressManager.ENTRY_ID];
    }

    /**
     * Ignored while a fetch is pending. The range check also skips the placeholder row, because
     * entries is then empty.
     */
    public void handleSelection() {
        if (loading) {
            return;
        }
        int index = getSelectedIndex();
        if (index >= 0 && index < entries.size()) {
            open((String[])entries.elementAt(index));
        }
    }

    /**
     * View-archived, sort and select work without a selected entry. Every other command, clear
     * included, needs the selection to be a real entry row.
     */
    public void handleCommand(Command cmd, Displayable d) {
        int index = getSelectedIndex();
        if (cmd == viewArchivedCommand) {
            navigator.forward(new WattpadLibraryScreen(navigator, true));
        } else if (cmd == sortCommand) {
            showSortMenu();
        } else if (cmd == selectCommand) {
            if (entries.size() > 0) {
                navigator.forward(new WattpadLibrarySelectScreen(navigator, entries,
                        new LibrarySelectionCallback(this), archived));
            }
        } else if (index >= 0 && index < entries.size()) {
            String[] entry = (String[])entries.elementAt(index);
            if (cmd == synopsisCommand) {
                loadSynopsis(entry);
            } else if (cmd == shareCommand) {
                share(entry);
            } else if (cmd == removeCommand) {
                confirmRemove(entry);
            } else if (cmd == archiveCommand) {
                confirmArchive(entry);
            } else if (cmd == unarchiveCommand) {
                unarchive(entry);
            } else if (cmd == clearCommand) {
                confirmClear();
            }
        }
    }

    /**
     * The flag is set before the request starts and stays set until a callback clears it.
     */
    private void loadSynopsis(String[] entry) {
        loading = true;
        navigator.showLoadingAlert(Lang.tr("wattpad.loading"), cancelLoading());
        TortaRa.startOperation(new HttpTextOperation(WattpadApi.storyUrl(entry[WattpadProgressManager.ENTRY_ID]),
                new SynopsisLoaded(this)));
    }

    private void share(String[] entry) {
        Sharing.toMPGram(this, displayTitle(entry) + "\n" + storyUrl(entry));
    }

    private void confirmRemove(String[] entry) {
        navigator.showConfirmationAlert(Lang.tr("wattpad.remove_confirm", displayTitle(entry)),
                new EntryRemoveConfirm(this, entry), AlertType.WARNING);
    }

    /**
     * Only the ID is handed to the confirm callback, not the whole entry array.
     */
    private void confirmArchive(String[] entry) {
        final String id = entry[WattpadProgressManager.ENTRY_ID];
        navigator.showConfirmationAlert(Lang.tr("wattpad.archive_confirm", displayTitle(entry)),
                new EntryArchiveConfirm(this, id), AlertType.WARNING);
    }

    /**
     * Runs at once without confirmation; the reload drops the entry from this archived list.
     */
    private void unarchive(String[] entry) {
        WattpadProgressManager.getInstance().unarchive(entry[WattpadProgressManager.ENTRY_ID]);
        reload();
        navigator.showAlert(Lang.tr("wattpad.archived_restored"), AlertType.CONFIRMATION, this);
    }

    private void confirmClear() {
        if (entries.size() == 0) {
            return;
        }
        navigator.showConfirmationAlert(Lang.tr(archived ? "wattpad.clear_archive_confirm" : "wattpad.clear_confirm"),
                new LibraryClearConfirm(this), AlertType.WARNING);
    }

    /**
     * When the download manager has one or more local parts, no network request is made. Otherwise
     * the story page is fetched with the size cap, and the callback gets this screen and the
     * entry.
     */
    private void open(String[] entry) {
        String storyId = entry[WattpadProgressManager.ENTRY_ID];
        Vector saved = WattpadDownloadManager.getInstance().getLocalParts(storyId);
        if (saved != null && saved.size() > 0) {
            openLocal(entry, saved);
            return;
        }

        loading = true;
        navigator.showLoadingAlert(Lang.tr("wattpad.loading"), cancelLoading());
        TortaRa.startOperation(new HttpTextOperation(WattpadApi.storyUrl(entry[WattpadProgressManager.ENTRY_ID]),
                new StoryOpenLoaded(this, entry), MAX_STORY_BYTES));

    }

    /**
     * The locally stored title wins, and the entry title is used when it is empty. An archived
     * entry opens the story screen with its parts; an active one resumes at its saved position.
     */
    private void openLocal(String[] entry, Vector parts) {
        String title = WattpadDownloadManager.getInstance().getLocalTitle(entry[WattpadProgressManager.ENTRY_ID]);
        if (title.length() == 0) {
            title = entry[WattpadProgressManager.ENTRY_TITLE];
        }
        if (archived) {
            navigator.forward(new WattpadStoryScreen(navigator, entry[WattpadProgressManager.ENTRY_ID], title, parts));
        } else {
            resume(entry, parts, title);
        }
    }

    /**
     * The HTML is parsed here only to check that it has at least one part. The raw HTML is then
     * passed on to the story screen.
     */
    private void openChapters(String[] entry, String html) {
        if (WattpadApi.parseParts(html).size() == 0) {
        navigator.showAlert(Lang.tr("wattpad.empty"), AlertType.INFO);
            return;
        }
        navigator.forward(new WattpadStoryScreen(navigator, entry[WattpadProgressManager.ENTRY_ID], html));
    }

    /**
     * If the page yields no parts, it shows an info alert and opens nothing. An empty parsed title
     * falls back to the stored entry title.
     */
    private void resume(String[] entry, String html) {
        Vector parts = WattpadApi.parseParts(html);
        if (parts.size() == 0) {
            navigator.showAlert(Lang.tr("wattpad.empty"), AlertType.INFO);
            return;
        }
        String title = WattpadApi.parseTitle(html);
        if (title.length() == 0) {
            title = entry[WattpadProgressManager.ENTRY_TITLE];
        }
        resume(entry, parts, title);
    }

    /**
     * If the saved part index is out of range for the current part list, reading restarts at part
     * 0. For example, a stored index "7" with 5 parts gives part 0. Progress is recorded before
     * the reader opens, so the list shows the new position on return.
     */
    private void resume(String[] entry, Vector parts, String title) {
        int part = parseInt(entry[WattpadProgressManager.ENTRY_INDEX]);
        boolean restart = part < 0 || part >= parts.size();
        if (restart) {
            part = 0;
        }
        // Safe to index after the clamp above, since parts has at least one element on both paths
        // that reach here.
        String partTitle = ((String[])parts.elementAt(part))[WattpadApi.PART_TITLE];
        String storyId = entry[WattpadProgressManager.ENTRY_ID];
        // The page comes from the progress manager, not from entry[5]; a negative result is
        // clamped to 0, and the page of a chapter no longer listed is dropped.
        int page = WattpadProgressManager.getInstance().getPage(storyId);
        if (page < 0 || restart) {
            page = 0;
        }
        WattpadProgressManager.getInstance().record(storyId, title, part, parts.size(), partTitle, page);
        navigator.forward(new WattpadReaderScreen(navigator, storyId, title, parts, part, page));
    }

    /**
     * Row sortMode is preselected. The listener gets this screen and the menu, and applies the
     * choice through setSortMode, applySort and refreshList.
     */
    private void showSortMenu() {
        List menu = new List(Lang.tr("wattpad.sort"), List.IMPLICIT);
        menu.append(Lang.tr("wattpad.sort_recent"), null);
        menu.append(Lang.tr("wattpad.sort_title"), null);
        menu.append(Lang.tr("wattpad.sort_progress"), null);
        menu.setSelectedIndex(sortMode, true);
        menu.addCommand(Commands.back());
        menu.setCommandListener(new LibrarySortMenuListener(this, menu));
        navigator.forward(menu);
    }

    /**
     * In-place exchange sort, O(n²) comparisons, which swaps whenever an earlier entry compares
     * greater than a later one. SORT_RECENT returns early and keeps the order the progress manager
     * returned.
     */
    private void sortEntries() {
        if (sortMode == SORT_RECENT) {
            return;
        }
        for (int i = 0; i < entries.size() - 1; i++) {
            for (int j = i + 1; j < entries.size(); j++) {
                if (compareEntries((String[])entries.elementAt(i),
                        (String[])entries.elementAt(j)) > 0) {
                    Object temporary = entries.elementAt(i);
                    entries.setElementAt(entries.elementAt(j), i);
                    entries.setElementAt(temporary, j);
                }
            }
        }
    }

    /**
     * Titles compare case-insensitively through toLowerCase. Progress sorts highest first, and
     * entries with equal progress fall back to title order.
     */
    private int compareEntries(String[] first, String[] second) {
        if (sortMode == SORT_TITLE) {
            return displayTitle(first).toLowerCase().compareTo(displayTitle(second).toLowerCase());
        }
        if (sortMode == SORT_PROGRESS) {
            int firstProgress = progressOf(first);
            int secondProgress = progressOf(second);
            if (firstProgress != secondProgress) {
                return secondProgress - firstProgress;
            }
            return displayTitle(first).toLowerCase().compareTo(displayTitle(second).toLowerCase());
        }
        return 0;
    }

    /**
     * Gives a whole percentage of chapters passed, for example index 3 of 8 parts gives 300/8 =
     * 37. When the total is unknown (0 or less), the raw chapter index is returned instead, so
     * such entries are compared on a different scale.
     */
    private static int progressOf(String[] entry) {
        int chapterIndex = parseInt(entry[WattpadProgressManager.ENTRY_INDEX]);
        int parts = parseInt(entry[WattpadProgressManager.ENTRY_TOTAL]);
        if (parts <= 0) {
            return chapterIndex;
        }
        return (chapterIndex * 100) / parts;
    }

    private Runnable cancelLoading() {
        return new LoadingCancelRunnable(this);
    }

    /**
     * Returns 0 for null, empty or non-numeric text, so malformed entry fields read as chapter 0,
     * page 0 or an unknown total.
     */
    static int parseInt(String value) {
        try {
            return Integer.parseInt(value);
        } catch (Exception error) {
            return 0;
        }
    }

    // Accessors used by the callback classes in the unnamed package.
    public static boolean setLoading(WattpadLibraryScreen screen, boolean loading) {
        screen.loading = loading;
        return loading;
    }

    public static boolean isArchived(WattpadLibraryScreen screen) {
        return screen.archived;
    }

    public static void showChapters(WattpadLibraryScreen screen, String[] entry, String html) {
        screen.openChapters(entry, html);
    }

    public static void resumeStory(WattpadLibraryScreen screen, String[] entry, String html) {
        screen.resume(entry, html);
    }

    /**
     * Only stores the mode. The caller must then run applySort and refreshList for the list to
     * change.
     */
    public static int setSortMode(WattpadLibraryScreen screen, int sortMode) {
        screen.sortMode = sortMode;
        return sortMode;
    }

    public static void applySort(WattpadLibraryScreen screen) {
        screen.sortEntries();
    }

    public static void refreshList(WattpadLibraryScreen screen) {
        screen.refresh();
    }

}
