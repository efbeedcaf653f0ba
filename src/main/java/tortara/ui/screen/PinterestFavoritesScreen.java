/*
 * Shows one list that merges three kinds of locally saved Pinterest items: folders first, then
 * loose pins, then saved boards. Each item is wrapped as a {type, payload} pair, so the list row
 * at index i is always entries element i. Whenever the screen is built or shown again, it rebuilds
 * that vector from the favorites manager, re-renders the list, adjusts which commands are visible
 * and requests thumbnails. Each command branches on the selected row's type. Dialogs,
 * confirmations and downloads finish in separate callback classes, which reach back into this
 * screen through the static reload and setLoading bridges.
 */
package tortara.ui.screen;

import java.util.Vector;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import tortara.TortaRa;
import tortara.net.PinterestApi;
import tortara.net.PinterestImageDownloadOperation;
import tortara.store.Configuration;
import tortara.store.PinterestFavoritesManager;
import tortara.ui.BaseList;
import tortara.ui.Commands;
import tortara.ui.Navigator;
import tortara.ui.Sharing;
import tortara.util.Lang;

import unnamed.FavoritesSelectionCallback;
import unnamed.NewFolderCommandListener;
import unnamed.RenameFolderCommandListener;
import unnamed.DeleteFolderConfirmListener;
import unnamed.RemoveFavoriteConfirmListener;
import unnamed.DownloadCancelListener;
import unnamed.DownloadCompleteCallback;

/** Local Pinterest folders, loose saved pins and saved boards. */
public final class PinterestFavoritesScreen extends BaseList {
    private final Command newFolderCommand = new Command(Lang.tr("pinterest.new_folder"), Command.SCREEN, 1);
    private final Command selectCommand = new Command(Lang.tr("pinterest.select"), Command.SCREEN, 2);
    private final Command openCommand = new Command(Lang.tr("pinterest.open"), Command.SCREEN, 3);
    private final Command renameFolderCommand = new Command(Lang.tr("pinterest.rename_folder"), Command.SCREEN, 4);
    private final Command deleteFolderCommand = new Command(Lang.tr("pinterest.delete_folder"), Command.SCREEN, 5);
    private final Command removeCommand = new Command(Lang.tr("pinterest.remove_saved"), Command.SCREEN, 6);
    private final Command shareCommand = new Command(Lang.tr("pinterest.share"), Command.SCREEN, 7);
    private final Command downloadCommand = new Command(Lang.tr("pinterest.download"), Command.SCREEN, 8);

    /**
     * Each element is an Object[2]: the type string "folder", "pin" or "board", then the manager's
     * String[] record. The order of elements defines which row maps to which item.
     */
    private Vector entries = new Vector(); // {type, payload}
    /**
     * True while one image download is running; downloadSelected refuses to start a second.
     * Nothing in this class clears it, but the cancel listener and completion callback receive
     * this screen and can reset it through setLoading.
     */
    private boolean loading;

    /**
     * The rename and delete folder commands are not added here; updateCommands adds them only when
     * the selected row is a folder.
     */
    public PinterestFavoritesScreen(Navigator navigator) {
        super(Lang.tr("pinterest.favorites"), navigator);
        addCommand(newFolderCommand);
        addCommand(selectCommand);
        addCommand(openCommand);
        addCommand(removeCommand);
        addCommand(shareCommand);
        addCommand(downloadCommand);
        reload();
    }

    /**
     * Reloading on every show means that folders created, renamed or deleted and pins moved or
     * removed on other screens or dialogs appear when the user returns.
     */
    public void showNotify() {
        super.showNotify();
        reload();
    }

    private void reload() {
        // The field gets a new Vector instead of being cleared, so a multi-select screen given the
        // previous vector by selectMultiple keeps the contents it was opened with.
        entries = new Vector();
        Vector f = PinterestFavoritesManager.getInstance().getFolders();
        for (int i = 0; i < f.size(); i++) entries.addElement(new Object[]{"folder", f.elementAt(i)});
        Vector p = PinterestFavoritesManager.getInstance().getLoosePins();
        for (int i = 0; i < p.size(); i++) entries.addElement(new Object[]{"pin", p.elementAt(i)});
        Vector b = PinterestFavoritesManager.getInstance().getBoards();
        for (int i = 0; i < b.size(); i++) entries.addElement(new Object[]{"board", b.elementAt(i)});
        // refresh only queues the rebuild, so updateCommands is queued after it: isFolderSelected
        // reads the selected row of the rebuilt list.
        refresh();
        navigator.callSerially(new Runnable() {
            public void run() {
                updateCommands();
            }
        });
        loadThumbnails();
    }

    /**
     * Runs only from the queued task in reload, so rename and delete reflect the row selected at
     * reload time. Moving the selection later does not change them. With nothing saved, the
     * per-item commands are hidden.
     */
    private void updateCommands() {
        boolean any = entries.size() > 0;
        setCommandVisible(selectCommand, any);
        setCommandVisible(openCommand, any);
        setCommandVisible(removeCommand, any);
        setCommandVisible(shareCommand, any);
        setCommandVisible(downloadCommand, any);
        boolean folderSelected = isFolderSelected();
        setCommandVisible(renameFolderCommand, folderSelected);
        setCommandVisible(deleteFolderCommand, folderSelected);
    }

    private boolean isFolderSelected() {
        Object[] entry = selectedEntry();
        return entry != null && "folder".equals(entry[0]);
    }

    /**
     * Under MIDP, adding a command that is already present and removing one that is absent both
     * have no effect, so this can be called on every reload.
     */
    private void setCommandVisible(Command command, boolean visible) {
        if (visible) addCommand(command);
        else removeCommand(command);
    }

    /**
     * With nothing saved, a single placeholder row is appended. selectedEntry rejects it because
     * index 0 is not below size 0. Folder rows show data[1] with the folder icon, and board rows
     * get a translated prefix.
     */
    public void populateItems() {
        if (entries.size() == 0) {
            append(Lang.tr("pinterest.favorites_empty"), null);
            return;
        }
        for (int i = 0; i < entries.size(); i++) {
            Object[] e = (Object[]) entries.elementAt(i);
            String type = (String) e[0];
            String[] data = (String[]) e[1];
            if ("folder".equals(type)) append(data[1], Configuration.folderIcon);
            else if ("board".equals(type)) append(Lang.tr("pinterest.saved_boards") + ": " + PinterestApi.boardLabel(data), null);
            else append(PinterestApi.pinLabel(data), null);
        }
    }

    /**
     * Builds a URL array parallel to the rows and leaves folder slots null. For entries [folder,
     * pin, board] the result is [null, pin[3] or pin[4] if pin[3] is empty, board[3]].
     */
    private void loadThumbnails() {
        String[] urls = new String[entries.size()];
        for (int i = 0; i < entries.size(); i++) {
            Object[] e = (Object[]) entries.elementAt(i);
            String type = (String) e[0];
            if ("folder".equals(type)) continue;
            String[] data = (String[]) e[1];
            if ("board".equals(type)) {
                urls[i] = data[3];
            } else {
                urls[i] = data[3];
                if (urls[i] == null || urls[i].length() == 0) urls[i] = data[4];
            }
        }
        loadArt(urls);
    }

    public void handleSelection() {
        openSelected();
    }

    public void handleCommand(Command c, Displayable d) {
        if (c == newFolderCommand) createFolder();
        else if (c == selectCommand) selectMultiple();
        else if (c == openCommand) openSelected();
        else if (c == renameFolderCommand) renameFolder();
        else if (c == deleteFolderCommand) deleteFolder();
        else if (c == removeCommand) removeSelected();
        else if (c == shareCommand) shareSelected();
        else if (c == downloadCommand) downloadSelected();
    }

    /**
     * Returns null when there is no selection or when the only row is the empty placeholder.
     */
    private Object[] selectedEntry() {
        int index = getSelectedIndex();
        if (index < 0 || index >= entries.size()) return null;
        return (Object[]) entries.elementAt(index);
    }

    private void openSelected() {
        Object[] entry = selectedEntry();
        if (entry == null) return;
        String type = (String) entry[0];
        String[] data = (String[]) entry[1];
        // A folder screen needs the folder id data[0] and the name data[1], which becomes its
        // title.
        if ("folder".equals(type)) navigator.forward(new PinterestFolderScreen(navigator, data[0], data[1]));
        else if ("board".equals(type)) navigator.forward(new PinterestBoardScreen(navigator, data));
        else navigator.forward(new PinterestPinScreen(navigator, data));
    }

    /**
     * Passes the live entries vector with its type tags, so the multi-select screen receives
     * folders, pins and boards as typed pairs.
     */
    private void selectMultiple() {
        if (entries.size() == 0) return;
        navigator.forward(new PinterestMultiSelectScreen(navigator, PinterestMultiSelectScreen.MODE_FAVORITES,
                Lang.tr("pinterest.select"), entries, new FavoritesSelectionCallback(this)));
    }

    /**
     * The name field allows up to 60 characters. The listener gets both this screen and the field,
     * so it can read the name and reload.
     */
    private void createFolder() {
        Form form = new Form(Lang.tr("pinterest.new_folder"));
        final TextField field = new TextField(Lang.tr("pinterest.folder_name"), "", 60, TextField.ANY);
        form.append(field);
        form.addCommand(Commands.ok());
        form.addCommand(Commands.cancel());
        form.setCommandListener(new NewFolderCommandListener(this, field));
        navigator.showDialog(form);
    }

    private void renameFolder() {
        Object[] entry = selectedEntry();
        if (entry == null || !"folder".equals(entry[0])) return;
        final String[] data = (String[]) entry[1];
        Form form = new Form(Lang.tr("pinterest.rename_folder"));
        // The field is pre-filled with the current name, data[1], so OK with no edit resubmits the
        // same name.
        final TextField field = new TextField(Lang.tr("pinterest.folder_name"), data[1], 60, TextField.ANY);
        form.append(field);
        form.addCommand(Commands.ok());
        form.addCommand(Commands.cancel());
        form.setCommandListener(new RenameFolderCommandListener(this, data, field));
        navigator.showDialog(form);
    }

    private void deleteFolder() {
        Object[] entry = selectedEntry();
        if (entry == null || !"folder".equals(entry[0])) return;
        final String[] data = (String[]) entry[1];
        // The prompt is formatted with data[2], the same field the folder picker shows in
        // parentheses after the name.
        navigator.showConfirmationAlert(Lang.tr("pinterest.delete_folder_confirm", data[2]),
                new DeleteFolderConfirmListener(this, data), AlertType.WARNING);
    }

    private void removeSelected() {
        Object[] entry = selectedEntry();
        if (entry == null) return;
        // On a folder row, Remove goes to the folder-delete confirmation, so this one command
        // works for every row type.
        if ("folder".equals(entry[0])) {
            deleteFolder();
            return;
        }
        final String[] data = (String[]) entry[1];
        // The board flag is passed with the record so the listener can tell a board from a pin.
        final boolean board = "board".equals(entry[0]);
        navigator.showConfirmationAlert(Lang.tr("pinterest.remove_confirm"),
                new RemoveFavoriteConfirmListener(this, board, data), AlertType.WARNING);
    }

    private void shareSelected() {
        Object[] entry = selectedEntry();
        // Folders have no share text, so the command does nothing on a folder row.
        if (entry == null || "folder".equals(entry[0])) return;
        String[] data = (String[]) entry[1];
        String message;
        // The board link is built from data[4] and data[5], and the pin link is built from the
        // whole record.
        if ("board".equals(entry[0])) message = PinterestApi.boardLabel(data) + "\n" + PinterestApi.boardWebUrl(data[4], data[5]);
        else message = PinterestApi.pinLabel(data) + "\n" + PinterestApi.pinShareUrl(data);
        Sharing.toMPGram(this, message);
    }

    private void downloadSelected() {
        Object[] entry = selectedEntry();
        if (entry == null || loading || "folder".equals(entry[0])) return;
        String[] data = (String[]) entry[1];
        String url;
        String fileName;
        if ("board".equals(entry[0])) {
            // A board downloads data[3], the same field used for its thumbnail. A pin downloads
            // whatever PinterestMultiSelectScreen.imageUrl chooses.
            url = data[3];
            fileName = PinterestMultiSelectScreen.boardFileName(data);
        } else {
            url = PinterestMultiSelectScreen.imageUrl(data);
            fileName = PinterestMultiSelectScreen.pinFileName(data);
        }
        // A missing URL shows an error and returns before loading is set, so a later download is
        // not blocked.
        if (url == null || url.length() == 0) {
            navigator.showAlert(Lang.tr("pinterest.download_error"), AlertType.ERROR);
            return;
        }
        // The flag is set before the loading alert and the background operation start, so a
        // repeated command during the download is ignored.
        loading = true;
        navigator.showLoadingAlert(Lang.tr("pinterest.downloading"), new DownloadCancelListener(this));
        TortaRa.startOperation(new PinterestImageDownloadOperation(url, fileName, new DownloadCompleteCallback(this)));
    }

    /** Bridges for the callback classes. */
    public static void reload(PinterestFavoritesScreen screen) {
        screen.reload();
    }

    /**
     * Returns the value it stored, so a callback can set the flag and test it in one expression.
     */
    public static boolean setLoading(PinterestFavoritesScreen screen, boolean loading) {
        screen.loading = loading;
        return loading;
    }
}
