/*
 * Lists rows of pins, boards and folders with check selection, and acts on the checked ones. List
 * row i is described by element i of rows, an Object[] of a type string and a String[] record, so
 * the Vector must stay in step with the list; selectedEntries maps the base class's flags back to
 * those entries. Results mode offers save and download. Favorites mode offers download and remove,
 * plus move when a pin is present. Saving pins and moving go through a folder picker, removing
 * goes through a confirmation alert, and each listener receives this screen; downloads run one at
 * a time, and each callback is given what it needs to continue through the static downloadNext.
 */
package tortara.ui.screen;

import java.util.Vector;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import tortara.TortaRa;
import tortara.net.PinterestApi;
import tortara.net.PinterestImageDownloadOperation;
import tortara.store.Configuration;
import tortara.store.PinterestFavoritesManager;
import tortara.ui.BulkSelectList;
import tortara.ui.Commands;
import tortara.ui.Navigator;
import tortara.ui.PlayerNavHelper;
import tortara.util.Lang;

import unnamed.SaveToFolderListener;
import unnamed.BulkDownloadCancelListener;
import unnamed.BulkDownloadNextCallback;
import unnamed.MovePinsToFolderListener;
import unnamed.RemoveConfirmListener;

/**
 * Multi-select screen over a set of mixed rows (pins, boards, folders), built
 * on {@link BulkSelectList}. In {@link #MODE_RESULTS} the selection can be
 * saved or downloaded; in {@link #MODE_FAVORITES} it can be downloaded, moved
 * to a folder or removed.
 */
public final class PinterestMultiSelectScreen extends BulkSelectList {

    /** Which collection the rows come from. */
    public static final int MODE_RESULTS = 0;
    /**
     * Any value other than MODE_RESULTS gets the favorites commands in the constructor.
     */
    public static final int MODE_FAVORITES = 1;

    // Row types
    public static final String TYPE_PIN = "pin";
    public static final String TYPE_BOARD = "board";
    public static final String TYPE_FOLDER = "folder";

    private final int mode;
    /** Parallel to the list rows: Object[]{type, record} (see TYPE_* above). */
    private final Vector rows;
    /**
     * Stored as passed, even if null, and handed out only through onChangedOf.
     */
    private final Runnable onChanged;

    /**
     * Both modes add the same downloadCommand object. saveCommand appears only in results mode;
     * move and remove appear only in favorites mode.
     */
    private final Command saveCommand = new Command(Lang.tr("pinterest.save_selected"), Command.SCREEN, 3);
    private final Command downloadCommand = new Command(Lang.tr("pinterest.download_selected"), Command.SCREEN, 3);
    private final Command moveCommand = new Command(Lang.tr("pinterest.move_to_folder"), Command.SCREEN, 4);
    private final Command removeCommand = new Command(Lang.tr("pinterest.remove_selected"), Command.SCREEN, 5);

    /**
     * True from the start of a bulk download until downloadNext passes the last item or
     * setDownloading clears it; while it is true, Download does nothing.
     */
    private boolean downloading;

    public PinterestMultiSelectScreen(Navigator navigator, int mode, String title,
                                      Vector rows, Runnable onChanged) {
        super(navigator, title == null ? Lang.tr("pinterest.select") : title,
                "pinterest.select_all", "pinterest.deselect_all");
        this.mode = mode;
        // A null vector becomes an empty one, which gives an empty list.
        this.rows = rows == null ? new Vector() : rows;
        this.onChanged = onChanged;
        for (int i = 0; i < this.rows.size(); i++) {
            Object[] entry = (Object[]) this.rows.elementAt(i);
            // Only folder rows get an icon. entry[0] must be a TYPE_* string and entry[1] a
            // String[] record, or the casts in labelFor fail.
            append(labelFor(entry), TYPE_FOLDER.equals(entry[0]) ? Configuration.folderIcon : null);
        }
        installBulkCommands();
        if (mode == MODE_RESULTS) {
            addCommand(saveCommand);
            addCommand(downloadCommand);
        } else {
            addCommand(downloadCommand);
            // Move is added only if a pin row exists at construction, because moveSelected acts on
            // pins alone.
            if (hasPins()) {
                addCommand(moveCommand);
            }
            addCommand(removeCommand);
        }
        addCommand(Commands.back());
        addCommand(Commands.playerNowPlaying());
        setCommandListener(this);
    }

    public void commandAction(Command c, Displayable s) {
        // Back and the base class's bulk commands are checked first, and each returns true when it
        // has handled the command.
        if (handleBack(c)) return;
        if (handleBulkCommand(c)) return;
        if (c == Commands.playerNowPlaying()) {
            PlayerNavHelper.showNowPlaying(navigator);
        } else if (c == saveCommand) {
            saveSelected();
        } else if (c == downloadCommand) {
            downloadSelected();
        } else if (c == moveCommand) {
            moveSelected();
        } else if (c == removeCommand) {
            removeSelected();
        }
    }

    /**
     * Board labels get a translated prefix, and folder labels are rec[1] as stored; any other type
     * is labelled as a pin.
     */
    private static String labelFor(Object[] entry) {
        String type = (String) entry[0];
        String[] rec = (String[]) entry[1];
        if (TYPE_BOARD.equals(type)) {
            return Lang.tr("pinterest.saved_boards") + ": " + PinterestApi.boardLabel(rec);
        }
        if (TYPE_FOLDER.equals(type)) {
            return rec[1];
        }
        return PinterestApi.pinLabel(rec);
    }

    private boolean hasPins() {
        for (int i = 0; i < rows.size(); i++) {
            if (TYPE_PIN.equals(((Object[]) rows.elementAt(i))[0])) return true;
        }
        return false;
    }

    // ------------------------------------------------------------------
    // Selection helpers
    // ------------------------------------------------------------------

    private Vector selectedEntries() {
        // Relies on selectedFlags having one flag per row, since the constructor appends exactly
        // one list item for each element of rows.
        boolean[] selected = selectedFlags();
        Vector out = new Vector();
        for (int i = 0; i < selected.length; i++) {
            if (selected[i]) out.addElement(rows.elementAt(i));
        }
        return out;
    }

    /**
     * Returns the records, not the whole entries, for every entry whose type matches, in list
     * order; type must not be null.
     */
    public static Vector collect(Vector entries, String type) {
        Vector out = new Vector();
        for (int i = 0; i < entries.size(); i++) {
            Object[] entry = (Object[]) entries.elementAt(i);
            if (type.equals(entry[0])) out.addElement(entry[1]);
        }
        return out;
    }

    // ------------------------------------------------------------------
    // Results mode: save (folder picker for pins, direct save for boards)
    // ------------------------------------------------------------------

    private void saveSelected() {
        Vector entries = selectedEntries();
        if (entries.size() == 0) {
            navigator.showAlert(Lang.tr("bulk.select_empty"), AlertType.INFO);
            return;
        }
        Vector pins = collect(entries, TYPE_PIN);
        Vector boards = collect(entries, TYPE_BOARD);
        // With no pins selected, boards are saved at once and folders are ignored. The count in
        // the alert covers only boards that saved successfully.
        if (pins.size() == 0) {
            // Boards are saved directly, without a folder
            int saved = saveBoards(boards);
            navigator.showAlert(Lang.tr("pinterest.saved_many",
                    String.valueOf(saved)), AlertType.CONFIRMATION);
            return;
        }
        // With at least one pin selected, both the pins and the boards are handed to the picker's
        // listener.
        PinterestFolderPickerScreen picker = new PinterestFolderPickerScreen(
                navigator, Lang.tr("pinterest.save_to_folder"),
                new SaveToFolderListener(this, pins, boards));
        navigator.forward(picker);
    }

    /** Saves each board and returns how many were saved successfully. */
    public static int saveBoards(Vector boards) {
        int saved = 0;
        for (int i = 0; i < boards.size(); i++) {
            // Only a SUCCESS result is counted; any other result is skipped without stopping the
            // loop.
            if (PinterestFavoritesManager.getInstance().saveBoard((String[]) boards.elementAt(i)) == PinterestFavoritesManager.SUCCESS) {
                saved++;
            }
        }
        return saved;
    }

    // ------------------------------------------------------------------
    // Download
    // ------------------------------------------------------------------

    private void downloadSelected() {
        if (downloading) return;
        Vector entries = selectedEntries();
        Vector items = new Vector(); // String[]{url, fileName}
        for (int i = 0; i < entries.size(); i++) {
            Object[] entry = (Object[]) entries.elementAt(i);
            String type = (String) entry[0];
            String[] rec = (String[]) entry[1];
            if (TYPE_PIN.equals(type)) {
                // Pins use the field 4, then field 3 fallback of imageUrl, and pins with neither
                // are skipped without notice.
                String url = imageUrl(rec);
                if (url.length() > 0) {
                    items.addElement(new String[]{url, pinFileName(rec)});
                }
            } else if (TYPE_BOARD.equals(type)) {
                // Boards take their download URL from rec[3]; folder rows never produce an item.
                String url = rec[3];
                if (url != null && url.length() > 0) {
                    items.addElement(new String[]{url, boardFileName(rec)});
                }
            }
        }
        // If nothing downloadable is selected, including an empty selection, an error alert is
        // shown and downloading stays false.
        if (items.size() == 0) {
            navigator.showAlert(Lang.tr("pinterest.download_error"), AlertType.ERROR);
            return;
        }
        // total equals items.size() and is passed unchanged through every step.
        final int total = items.size();
        downloading = true;
        navigator.showLoadingAlert(Lang.tr("pinterest.downloading"),
                new BulkDownloadCancelListener(this));
        // Starts the first download. Each step starts only one item, and its callback receives
        // index, ok and total so it can continue the chain through downloadNext.
        downloadNext(items, 0, 0, total);
    }

    private void downloadNext(final Vector items, final int index, final int ok, final int total) {
        // Ends the chain: the flag clears, the loading alert closes, and the confirmation reports
        // ok as passed into this call. For example, downloadNext(items, 3, 2, 3) on three items
        // ends the chain and reports 2.
        if (index >= items.size()) {
            downloading = false;
            navigator.dismissAlert();
            navigator.showAlert(Lang.tr("pinterest.downloaded_many",
                    String.valueOf(ok)), AlertType.CONFIRMATION);
            return;
        }
        String[] item = (String[]) items.elementAt(index);
        // Starts only one operation per call and returns without waiting; the callback receives
        // this screen, the items and the current index, ok and total.
        TortaRa.startOperation(new PinterestImageDownloadOperation(item[0], item[1],
                new BulkDownloadNextCallback(this, items, index, ok, total)));
    }

    // ------------------------------------------------------------------
    // Favorites mode: move / remove
    // ------------------------------------------------------------------

    private void moveSelected() {
        // Only pin records are moved, and boards and folders are dropped before the empty check,
        // so a selection of only boards shows the empty-selection alert.
        Vector pins = collect(selectedEntries(), TYPE_PIN);
        if (pins.size() == 0) {
            navigator.showAlert(Lang.tr("bulk.select_empty"), AlertType.INFO);
            return;
        }
        PinterestFolderPickerScreen picker = new PinterestFolderPickerScreen(
                navigator, Lang.tr("pinterest.move_to_folder"),
                new MovePinsToFolderListener(this, pins));
        navigator.forward(picker);
    }

    private void removeSelected() {
        // Pins, boards and folders alike go to the confirm listener, and the count in the message
        // is the size of the whole selection.
        final Vector entries = selectedEntries();
        if (entries.size() == 0) {
            navigator.showAlert(Lang.tr("bulk.select_empty"), AlertType.INFO);
            return;
        }
        navigator.showConfirmationAlert(
                Lang.tr("pinterest.remove_selected_confirm",
                        String.valueOf(entries.size())),
                new RemoveConfirmListener(this, entries),
                AlertType.WARNING);
    }

    // ------------------------------------------------------------------
    // Image URL and file name helpers
    // ------------------------------------------------------------------

    static String imageUrl(String[] rec) {
        // Prefers rec[4], falls back to rec[3] when rec[4] is null or empty, and never returns
        // null; a record with an empty rec[4] and a set rec[3] returns rec[3].
        String url = rec[4];
        if (url == null || url.length() == 0) {
            url = rec[3];
        }
        return url == null ? "" : url;
    }

    /** Pin file naming: {@code pin_<id>.jpg}. */
    static String pinFileName(String[] rec) {
        // rec[0] is the id. PinterestPinScreen reuses this name for its single download, so both
        // paths give a pin the same file name.
        return "pin_" + sanitizeId(rec[0]) + ".jpg";
    }

    /** Board file naming: {@code board_<id>.jpg}. */
    static String boardFileName(String[] rec) {
        return "board_" + sanitizeId(rec[0]) + ".jpg";
    }

    /**
     * Keeps ASCII letters, digits, '-' and '_', turns any other character into '_', and stops at
     * 40 characters; a null or blank id becomes img. For example, " ab.c/9 " trims to ab.c/9,
     * which becomes ab_c_9.
     */
    private static String sanitizeId(String id) {
        String value = id == null ? "" : id.trim();
        if (value.length() == 0) {
            value = "img";
        }
        StringBuffer buffer = new StringBuffer(value.length());
        for (int i = 0; i < value.length() && buffer.length() < 40; i++) {
            char c = value.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')
                    || (c >= '0' && c <= '9') || c == '-' || c == '_') {
                buffer.append(c);
            } else {
                buffer.append('_');
            }
        }
        return buffer.toString();
    }

    /**
     * These static members let code outside the class read onChanged, set the downloading flag and
     * continue the download chain.
     */
    public static Runnable onChangedOf(PinterestMultiSelectScreen screen) {
        return screen.onChanged;
    }

    public static boolean setDownloading(PinterestMultiSelectScreen screen, boolean downloading) {
        screen.downloading = downloading;
        return downloading;
    }

    /**
     * Continues the chain from outside the class; an index equal to items.size() finishes it.
     */
    public static void downloadNext(PinterestMultiSelectScreen screen, Vector items, int index, int ok, int total) {
        screen.downloadNext(items, index, ok, total);
    }
}
