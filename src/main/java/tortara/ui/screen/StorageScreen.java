/*
 * Builds a form of two text items: RMS usage summed by feature group, and free and total space at
 * the configured download path. The constructor and the refresh command both call rebuild(), which
 * lists the record stores, opens each one read-only, files its size and record count under a group
 * chosen by groupOf(), and then formats the totals. The clear command opens a confirmation alert
 * that holds a ClearHistoryConfirm for this screen. clearHistoryOf() then empties every history
 * manager and rebuilds, so the summary shows the new sizes.
 */
package tortara.ui.screen;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.StringItem;
import javax.microedition.rms.RecordStore;

import tortara.net.LyricsApi;
import tortara.store.JsonRecordStore;
import tortara.store.LyricsSearchHistoryManager;
import tortara.store.MusicSearchHistoryManager;
import tortara.store.PinterestSearchHistoryManager;
import tortara.store.RecentManager;
import tortara.store.RedditSearchHistoryManager;
import tortara.store.SettingsManager;
import tortara.store.UriHistoryManager;
import tortara.store.WattpadSearchHistoryManager;
import tortara.ui.BaseForm;
import tortara.ui.Navigator;
import tortara.util.Lang;
import tortara.util.Utils;

import unnamed.ClearHistoryConfirm;

/**
 * Storage usage summary. Every RMS record store found is sized and counted by
 * the feature group it belongs to, and the history stores can be cleared via
 * the "Clear history" command. A second field shows the free and total space
 * at the configured download path, if it exists.
 */
public final class StorageScreen extends BaseForm {
    // store groups, in display order
    private static final int GROUP_PLAYLISTS = 0;
    private static final int GROUP_NOTES = 1;
    private static final int GROUP_TASKS = 2;
    private static final int GROUP_DOWNLOADS = 3;
    private static final int GROUP_SETTINGS = 4;
    private static final int GROUP_HISTORY = 5;
    private static final int GROUP_WATTPAD = 6;
    private static final int GROUP_PINTEREST = 7;
    private static final int GROUP_REDDIT = 8;
    private static final int GROUP_OTHER = 9;
    /**
     * GROUP_COUNT sizes the per-group arrays in rebuild(), and the GROUP_* values index both those
     * arrays and GROUP_NAMES, so the three must stay in step: ten groups, with names listed in
     * constant order.
     */
    private static final int GROUP_COUNT = 10;
    private static final String[] GROUP_NAMES = {
        "storage.group_playlists", "storage.group_notes", "storage.group_tasks",
        "storage.group_downloads", "storage.group_settings", "storage.group_history",
        "storage.group_wattpad", "storage.group_pinterest", "storage.group_reddit",
        "storage.group_other"
    };

    // Used when listRecordStores() fails or returns no stores.
    private static final String[] KNOWN_STORES = {
        "storage.favorites", "storage.tracks", "storage.notes", "storage.tasks",
        "storage.downloads", "storage.downloads.bak", "storage.settings", "storage.menu",
        "storage.recent", "storage.last_session", "open_uri_history", "music_search_history",
        "lyrics_search_history", "wattpad_search_history", "pinterest_search_history",
        "reddit_search_history", "wattpad_progress", "pinterest_fav_pins",
        "pinterest_fav_boards", "pinterest_fav_folders", "reddit_fav_posts",
        "reddit_fav_subs", "reddit_fav_users"
    };

    /**
     * A lower command priority ranks higher, so refresh is listed before clear history in the
     * menu.
     */
    private final Command refreshCommand = new Command(Lang.tr("storage.refresh"), Command.SCREEN, 1);
    private final Command clearHistoryCommand = new Command(Lang.tr("storage.clear_history"), Command.SCREEN, 2);

    public StorageScreen(final Navigator navigator) {
        super(Lang.tr("storage.title"), navigator);
        addCommand(refreshCommand);
        addCommand(clearHistoryCommand);
        // rebuild() runs once here so the form is filled before it is first shown.
        rebuild();
    }

    public void handleCommand(final Command cmd, final Displayable displayable) {
        if (cmd == refreshCommand) {
            rebuild();
        } else if (cmd == clearHistoryCommand) {
            promptClearHistory();
        }
    }

    private void promptClearHistory() {
        navigator.showConfirmationAlert(
            Lang.tr("storage.clear_confirm"),
            new ClearHistoryConfirm(this),
            AlertType.WARNING);
    }

    /**
     * The steps share one try block, so a throw from any manager ends the sequence at that point
     * and is swallowed without a message. flushAll() runs last, after every clear that succeeded.
     */
    private void clearHistory() {
        try {
            RecentManager.getInstance().clear();
            UriHistoryManager.getInstance().clear();
            MusicSearchHistoryManager.getInstance().clear();
            LyricsSearchHistoryManager.getInstance().clear();
            WattpadSearchHistoryManager.getInstance().clear();
            PinterestSearchHistoryManager.getInstance().clear();
            RedditSearchHistoryManager.getInstance().clear();
            LyricsApi.clearCache();
            JsonRecordStore.flushAll();
        } catch (final Throwable ignored) {
        }
    }

    private void rebuild() {
        // Removing every item first keeps a refresh from stacking a second copy of both fields.
        deleteAll();

        final String[] names = listStoreNames();

        final long[] bytesByGroup = new long[GROUP_COUNT];
        final int[] recordsByGroup = new int[GROUP_COUNT];
        long totalBytes = 0;
        int totalRecords = 0;
        // -1 marks that no store has yet reported its free space; the line is printed only once
        // this is 0 or more.
        long available = -1;

        for (int i = 0; i < names.length; i++) {
            final String name = names[i];
            if (name == null || name.length() == 0) {
                continue;
            }
            RecordStore store = null;
            try {
                // Passing false never creates a store. A name from KNOWN_STORES that does not
                // exist makes this throw, and the catch below skips it.
                store = RecordStore.openRecordStore(name, false);
                final int size = store.getSize();
                final int records = store.getNumRecords();

                // Free space is asked of the first store that opens, and is read even if that
                // store is then skipped as empty. A failure leaves it at -1 so a later store can
                // try.
                if (available < 0) {
                    try {
                        available = store.getSizeAvailable();
                    } catch (final Throwable ignored) {
                    }
                }

                // continue still runs the finally block, so a skipped store is closed too.
                if (size <= 0 && records <= 0) {
                    continue;
                }

                final int group = groupOf(name);
                // For example, "storage.favorites" with 3000 bytes in 5 records and
                // "storage.tracks" with 1000 bytes in 2 records both land in GROUP_PLAYLISTS,
                // giving 4000 bytes and 7 records.
                bytesByGroup[group] += size;
                recordsByGroup[group] += records;
                totalBytes += size;
                totalRecords += records;
            } catch (final Throwable ignored) {
                // unreadable store - skip it rather than fail the whole summary
            } finally {
                closeStore(store);
            }
        }

        // A group counts as non-empty if it has any records or any bytes; this count fills {1} in
        // the summary.
        int nonEmptyGroups = 0;
        for (int i = 0; i < GROUP_COUNT; i++) {
            if (recordsByGroup[i] > 0 || bytesByGroup[i] > 0) {
                nonEmptyGroups++;
            }
        }

        final StringBuffer text = new StringBuffer();
        if (nonEmptyGroups == 0) {
            text.append(Lang.tr("storage.empty"));
        } else {
            // {0} takes the formatted total size, {1} the non-empty group count and {2} the total
            // records. In the playlists example, with no other stores, these are the text for 4000
            // bytes, then 1, then 7.
            text.append(Utils.replace(
                    Utils.replace(
                            Utils.replace(Lang.tr("storage.summary"), "{0}", Utils.formatDataSize(totalBytes)),
                            "{1}", Integer.toString(nonEmptyGroups)),
                    "{2}", Integer.toString(totalRecords)));
            if (available >= 0) {
                text.append('\n').append(Lang.tr("storage.available", Utils.formatDataSize(available)));
            }
            // This newline, together with the one each group line starts with, leaves a blank line
            // between the header and the group list.
            text.append('\n');
            for (int i = 0; i < GROUP_COUNT; i++) {
                if (recordsByGroup[i] == 0 && bytesByGroup[i] == 0) {
                    continue;
                }
                // Each non-empty group gives one line in the form "name: size (records)", in
                // GROUP_* order.
                text.append('\n')
                    .append(Lang.tr(GROUP_NAMES[i]))
                    .append(": ")
                    .append(Utils.formatDataSize(bytesByGroup[i]))
                    .append(" (")
                    .append(recordsByGroup[i])
                    .append(')');
            }
        }
        append(new StringItem(Lang.tr("storage.rms"), text.toString()));

        append(new StringItem(Lang.tr("storage.card"), cardText()));
    }

    /**
     * A null or zero-length listing is treated like a failed one. Both return KNOWN_STORES, whose
     * missing entries then fail to open and are skipped.
     */
    private static String[] listStoreNames() {
        try {
            final String[] names = RecordStore.listRecordStores();
            if (names != null && names.length > 0) {
                return names;
            }
        } catch (final Throwable ignored) {
            // listing failed - fall back to the known set
        }
        return KNOWN_STORES;
    }

    /**
     * The path is opened with Connector.open as a FileConnection. A null or empty path, a missing
     * target or any thrown error all give the same "unavailable" text.
     */
    private String cardText() {
        final String path = SettingsManager.getInstance().getCurrentDownloadPath();
        if (path == null || path.length() == 0) {
            return Lang.tr("storage.card_unavailable");
        }
        FileConnection connection = null;
        try {
            connection = (FileConnection) Connector.open(path, Connector.READ);
            if (!connection.exists()) {
                return Lang.tr("storage.card_unavailable");
            }
            final String line = Utils.replace(
                    Utils.replace(
                            Lang.tr("storage.card_line"),
                            "{0}", Utils.formatDataSize(connection.availableSize())),
                    "{1}", Utils.formatDataSize(connection.totalSize()));
            // The returned string is the download-path label, then the line with {0} as free space
            // and {1} as total space.
            return Lang.tr("settings.download_path") + ": " + line;
        } catch (final Throwable ignored) {
            return Lang.tr("storage.card_unavailable");
        } finally {
            // finally also runs after the early returns, so a connection that was opened is always
            // closed.
            if (connection != null) {
                try {
                    connection.close();
                } catch (final Exception ignored) {
                }
            }
        }
    }

    /**
     * The checks run top to bottom, so order decides the group. "wattpad_search_history" ends with
     * "search_history" and goes to GROUP_HISTORY before the "wattpad" prefix is tested, while
     * "wattpad_progress" reaches GROUP_WATTPAD. Any name that matches nothing falls into
     * GROUP_OTHER.
     */
    private static int groupOf(final String name) {
        if (name.equals("storage.favorites") || name.equals("storage.tracks")) {
            return GROUP_PLAYLISTS;
        }
        if (name.equals("storage.notes")) {
            return GROUP_NOTES;
        }
        if (name.equals("storage.tasks")) {
            return GROUP_TASKS;
        }
        if (name.equals("storage.downloads") || name.equals("storage.downloads.bak")) {
            return GROUP_DOWNLOADS;
        }
        if (name.equals("storage.settings") || name.equals("storage.menu")) {
            return GROUP_SETTINGS;
        }
        if (name.equals("storage.recent") || name.equals("storage.last_session")
                || name.equals("open_uri_history") || name.endsWith("search_history")) {
            return GROUP_HISTORY;
        }
        if (name.startsWith("wattpad")) {
            return GROUP_WATTPAD;
        }
        if (name.startsWith("pinterest")) {
            return GROUP_PINTEREST;
        }
        if (name.startsWith("reddit")) {
            return GROUP_REDDIT;
        }
        return GROUP_OTHER;
    }

    // Accessor used by ClearHistoryConfirm.
    public static void clearHistoryOf(final StorageScreen screen) {
        // Clearing happens before rebuilding so the new summary reads the emptied stores.
        screen.clearHistory();
        screen.rebuild();
    }

    /**
     * store is null when openRecordStore threw. Errors on close are ignored so that one store
     * cannot abort the loop.
     */
    private static void closeStore(final RecordStore store) {
        if (store != null) {
            try {
                store.closeRecordStore();
            } catch (final Exception ignored) {
            }
        }
    }
}
